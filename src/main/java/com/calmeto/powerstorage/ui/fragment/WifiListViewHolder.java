/*
 * Caches the views of one Wi-Fi row so that WifiListAdapter can relabel a recycled row without
 * looking them up again.
 */
package com.calmeto.powerstorage.ui.fragment;

import android.widget.ImageView;
import android.widget.TextView;

class WifiListViewHolder
{
	final WifiListAdapter owner;

	WifiListViewHolder(final WifiListAdapter adapter)
	{
		owner = adapter;
	}

	ImageView icon;
	TextView ssidText;
	ImageView signalIcon;
}
