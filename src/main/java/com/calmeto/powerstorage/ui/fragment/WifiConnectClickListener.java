/*
 * Starts a Wi-Fi connection from a password dialog's button. It trims the typed password, records
 * the target SSID and the password on the LinkFragment, and then hands the network's map and the
 * password to its wifiConnector.
 */
package com.calmeto.powerstorage.ui.fragment;

import android.content.DialogInterface;
import android.widget.EditText;

import java.util.HashMap;

class WifiConnectClickListener implements DialogInterface.OnClickListener
{

	private final int position;
	private final EditText text;

	WifiConnectClickListener(final LinkFragment linkFragment, final EditText text, final int position)
	{
		this.linkFragment = linkFragment;
		this.text = text;
		this.position = position;
	}

	final LinkFragment linkFragment;

	@Override
	public void onClick(DialogInterface dialog, final int which)
	{
		final String password = text.getText().toString().trim();

		// The position is resolved in wifiList at click time, so the list must still hold that
		// entry when the button is pressed.
		linkFragment.connectingSsid = linkFragment.wifiList.get(position).get("SSID");
		linkFragment.connectingPassword = password;
		linkFragment.wifiConnector.connect(linkFragment.wifiList.get(position), password);
	}
}
