package com.calmeto.powerstorage.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Link in the help text that opens the system Wi-Fi settings.
 */
class WifiSettingsSpan extends ClickableSpan
{
	final Activity activity;

	WifiSettingsSpan(Activity context)
	{
		activity = context;
	}

	@Override
	public void onClick(View widget)
	{
		// Opens the system screen. This activity stays on the back stack.
		activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}
}
