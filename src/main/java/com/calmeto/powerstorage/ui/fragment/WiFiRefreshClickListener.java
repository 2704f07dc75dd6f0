/*
 * Rescans when refresh is pressed: clears the dialog's items, refills them from the existing
 * scanner, and notifies the adapter so the rows redraw. It relies on onCreateDialog having set
 * wifiScanner and adapter.
 */
package com.calmeto.powerstorage.ui.fragment;

import android.view.View;

class WiFiRefreshClickListener implements View.OnClickListener {

	final WiFiListDialogFragment dialog;

	WiFiRefreshClickListener(WiFiListDialogFragment dialog) {
		this.dialog = dialog;     
	}

	@Override
	public void onClick(View v) {
		dialog.items.clear();
		dialog.items.addAll(dialog.wifiScanner.scan());
		dialog.adapter.notifyDataSetChanged();
	}
}
