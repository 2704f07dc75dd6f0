package com.calmeto.powerstorage.ui.fragment;

/**
 * Lets the host learn when the Wi-Fi list dialog is attached.
 */
public interface WiFiListListener {
	public void onWiFiListAttached(WiFiListDialogFragment dialog);
}
