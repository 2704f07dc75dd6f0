/*
 * Follows Wi-Fi network-state broadcasts for the home screen and writes the latest state and SSID
 * into fields of the activity. On each connected state it hands the SSID, local IP and gateway to
 * the service.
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

class NicestWifiStateReceiver extends BroadcastReceiver
{
	final NicestHomeActivity activity;
	
	NicestWifiStateReceiver(NicestHomeActivity context)
	{
		activity = context;
	}
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action))
		{
			NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (null != networkInfo)
            {  
                // The state is recorded for every network-state broadcast, disconnects included,
                // before the connected check.
                activity.wifiState = networkInfo.getState();
                Log.e(NicestHomeActivity.TAG, String.format("current state = %s", activity.wifiState.name()));
                if (activity.wifiState == NetworkInfo.State.CONNECTED)
                {
                	WifiInfo info = activity.wifiController.getConnectionInfo();
                	if (null != info)
                	{
                		activity.ssid = info.getSSID();
                		// WifiManager gives both addresses as ints; ByteUtil.ipToString turns them
                		// into text for connect.
                		String address = ByteUtil.ipToString(info.getIpAddress());
                		String gateway = ByteUtil.ipToString(activity.wifiController.getGatewayAddress());
                		// If the service is not bound yet, this connect is skipped, and this
                		// receiver does not retry it.
                		if (null != activity.modbusService)
                		{
                			activity.modbusService.connect(activity.ssid, address, gateway);
                		}
                	}
                }
            }
		}
	}
}
