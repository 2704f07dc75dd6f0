/*
 * On click, reports onWiFiListConfirmed to the dialog's listener when one is set, then dismisses
 * the dialog in either case.
 */
package com.calmeto.powerstorage.ui.fragment;

import android.view.View;

class WiFiListClickListener implements View.OnClickListener
{

	WiFiListClickListener(final WiFiListDialogFragment wiFiListDialogFragment)
	{
		fragment = wiFiListDialogFragment;
	}

	final WiFiListDialogFragment fragment;

	@Override
	public void onClick(View view)
	{
		// 回调
		if (fragment.listener != null) {
			fragment.listener.onWiFiListConfirmed(fragment);
		}

		fragment.dismiss();
	}
}
