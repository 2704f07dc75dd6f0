/*
 * On each Wi-Fi network state change, records the new state on HomeActivity. Once connected, it
 * stores the SSID and asks the bound Modbus service to connect using the phone and gateway
 * addresses.
 */
package com.calmeto.powerstorage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.calmeto.powerstorage.link.util.ByteUtil;

class WifiStateReceiver extends BroadcastReceiver {

	final HomeActivity activity;

	WifiStateReceiver(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
			NetworkInfo info = intent
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			// Broadcasts with no NetworkInfo are ignored; states other than CONNECTED only update
			// wifiState and log it.
			if (info != null) {
				activity.wifiState = info.getState();
				Log.e(HomeActivity.TAG,
						String.format("current state = %s",
								activity.wifiState.name()));
				if (activity.wifiState == NetworkInfo.State.CONNECTED) {
					WifiInfo wifiInfo = activity.wifiController
							.getConnectionInfo();
					if (wifiInfo != null) {
						activity.ssid = wifiInfo.getSSID();
						// 获取本机ip
						String ip = ByteUtil.ipToString(wifiInfo.getIpAddress());
						// 获取网关ip
						String gateway = ByteUtil
								.ipToString(activity.wifiController
										.getGatewayAddress());
						// Checks for a bound service because a connection event may arrive before
						// binding completes.
						if (null != activity.modbusService) {
							activity.modbusService.connect(activity.ssid, ip,
									gateway);
						}
					}
				}
			}
		}
	}

}
