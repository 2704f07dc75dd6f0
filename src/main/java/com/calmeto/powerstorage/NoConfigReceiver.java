/*
 * Shows HomeActivity's no-config dialog when a broadcast arrives while it is resumed; otherwise it
 * sets pendingNoConfig so that onResume shows the dialog later.
 */
package com.calmeto.powerstorage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NoConfigReceiver extends BroadcastReceiver {

	final HomeActivity activity;

	NoConfigReceiver(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!activity.resumed) {
			activity.pendingNoConfig = true;
		} else {
			activity.showNoConfigDialog();
		}

	}
}
