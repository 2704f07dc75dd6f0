/*
 * Starts the update download when the user accepts the dialog built by SoftUpdateHandler: it
 * notifies the activity, stores a new DownloadTask in the activity's downloadTask field and runs
 * it with the given URL.
 */
package com.calmeto.powerstorage.ui.activity;

import android.content.DialogInterface;

class SoftUpdateClickListener implements DialogInterface.OnClickListener {
	final SoftUpdateHandler handler;
	private final String url;

	SoftUpdateClickListener(SoftUpdateHandler handler, String url) {
        this.handler = handler;
		this.url = url;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		handler.activity.onDownloadStart();
		handler.activity.downloadTask = new DownloadTask(handler.activity);
		handler.activity.downloadTask.execute(url);
	}
}
