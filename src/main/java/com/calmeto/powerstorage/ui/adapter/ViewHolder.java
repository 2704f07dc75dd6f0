/*
 * Holds the icon, SSID, security and select-button views of one Wi-Fi row so a recycled row skips
 * findViewById.
 */
package com.calmeto.powerstorage.ui.adapter;

import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

class ViewHolder {
	final WifiListAdapter adapter;
	ImageView icon;
	TextView ssid;
	TextView security;
	RadioButton selectButton;

	ViewHolder(WifiListAdapter adapter) {
		this.adapter = adapter;
	}
}
