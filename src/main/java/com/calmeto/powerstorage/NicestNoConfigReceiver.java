/*
 * Shows the no-config dialog at once when the activity is resumed. Otherwise it only sets the
 * activity's pendingNoConfig flag, leaving the dialog to whatever reads that flag.
 */
package com.calmeto.powerstorage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NicestNoConfigReceiver extends BroadcastReceiver
{
	final NicestHomeActivity activity;
	
	NicestNoConfigReceiver(NicestHomeActivity context)
	{
		activity = context;
	}
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (!activity.resumed)
		{
			activity.pendingNoConfig = true;
		}
		else
		{
			activity.showNoConfigDialog();
		}
	}
}
