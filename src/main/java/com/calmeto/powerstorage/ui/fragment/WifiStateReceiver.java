/*
 * Tracks Wi-Fi network state changes for LinkFragment, storing the state in its networkState and
 * updating its status text. On CONNECTED it also reads the current connection to store the SSID,
 * show a signal icon and the unquoted name, and call saveLinkInfo. Broadcasts with any other
 * action are ignored.
 */
package com.calmeto.powerstorage.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.calmeto.smartclient.ems.nicest.R;

class WifiStateReceiver extends BroadcastReceiver {

	final LinkFragment fragment;

	WifiStateReceiver(LinkFragment fragment) {
		this.fragment = fragment;     
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
			NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (networkInfo != null) {
				// Get connection state
				fragment.networkState = networkInfo.getState();
				// Display state
				if (fragment.networkState == NetworkInfo.State.CONNECTED) {
					WifiInfo wifiInfo = fragment.wifiAdmin.getConnectionInfo();
					// When the state is CONNECTED but no connection info is returned, only
					// networkState changes.
					if (wifiInfo != null) {
						fragment.ssid = wifiInfo.getSSID();
						// With 4 levels, calculateSignalLevel returns 0 to 3, so signalIcons needs
						// at least four entries. The strongest signal picks index 3.
						int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 4);
						fragment.signalIcon.setImageResource(fragment.signalIcons[level]);
						fragment.ssidText.setText(fragment.wifiAdmin.stripQuotes(fragment.ssid));
						fragment.statusText.setText(fragment.getString(R.string.connect_wifi_connected));
						fragment.saveLinkInfo();
					}
				} else if (fragment.networkState == NetworkInfo.State.CONNECTING) {
					fragment.statusText.setText(fragment.getString(R.string.connect_wifi_connecting));
				} else if (fragment.networkState == NetworkInfo.State.DISCONNECTING) {
					fragment.statusText.setText(fragment.getString(R.string.connect_wifi_disconnecting));
				} else {
					// Every other state, including disconnected, suspended and unknown, shows the
					// disconnected text.
					fragment.statusText.setText(fragment.getString(R.string.connect_wifi_disconnected));
				}
			}
		}
	}
    
}
