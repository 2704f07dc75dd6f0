package com.calmeto.powerstorage.ui.fragment;

/**
 * Lets the host learn when a network is confirmed in the Wi-Fi list dialog.
 */
public interface WiFiListListener {
	public void onWiFiListConfirmed(WiFiListDialogFragment dialog);
}
