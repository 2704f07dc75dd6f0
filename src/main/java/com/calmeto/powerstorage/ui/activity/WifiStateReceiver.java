/*
 * Reacts to Wi-Fi network state broadcasts by storing the new state in the reconnect activity and
 * updating its status text. When connected, it also shows the current SSID and a signal icon taken
 * from the connection info. Other actions, and intents that carry no network info, are ignored.
 */
package com.calmeto.powerstorage.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.calmeto.smartclient.ems.nicest.R;

/**
 * Updates the reconnect screen's Wi-Fi status from network state broadcasts.
 */
class WifiStateReceiver extends BroadcastReceiver {

	final LinkReconnectActivity activity;

	WifiStateReceiver(LinkReconnectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
			NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (networkInfo != null) {
				activity.wifiState = networkInfo.getState();
				if (activity.wifiState == NetworkInfo.State.CONNECTED) {
					WifiInfo wifiInfo = activity.wifiHelper.getConnectionInfo();
					if (wifiInfo != null) {
						activity.currentSsid = wifiInfo.getSSID();
						// Maps the RSSI to five levels, 0 to 4, which index signalIcons, so that
						// array must hold at least five icons.
						int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
						activity.linkStatusIcon.setImageResource(activity.signalIcons[level]);
						// currentSsid keeps the raw value from WifiInfo; only the displayed text
						// goes through stripQuotes.
						activity.ssidText.setText(activity.wifiHelper.stripQuotes(activity.currentSsid));
						activity.linkStatusText.setText(activity.getString(R.string.connect_wifi_connected));
					}
				} else if (activity.wifiState == NetworkInfo.State.CONNECTING) {
					activity.linkStatusText.setText(activity.getString(R.string.connect_wifi_connecting));
				} else if (activity.wifiState == NetworkInfo.State.DISCONNECTING) {
					activity.linkStatusText.setText(activity.getString(R.string.connect_wifi_disconnecting));
				} else {
					// Any other state, such as DISCONNECTED or SUSPENDED, is shown as
					// disconnected.
					activity.linkStatusText.setText(activity.getString(R.string.connect_wifi_disconnected));
				}
			}
		}
	}
}
