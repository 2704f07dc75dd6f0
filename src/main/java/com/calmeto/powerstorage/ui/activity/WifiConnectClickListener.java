package com.calmeto.powerstorage.ui.activity;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Dialog button that connects to the network at the list position with the typed password.
 */
class WifiConnectClickListener implements DialogInterface.OnClickListener
{
	final LinkReconnectActivity activity;
	private final EditText text;
	private final int position;

	WifiConnectClickListener(LinkReconnectActivity context, EditText text, int position)
	{
		activity = context;
		this.text = text;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The password is trimmed, so leading and trailing spaces are lost. position must still
		// index the current scan results.
		activity.wifiHelper.connect(activity.wifiScanResults.get(position), text.getText().toString().trim());
	}
}
