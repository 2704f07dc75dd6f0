/*
 * Starts the update when the user confirms the update dialog.
 */
package com.calmeto.smartclient.ems.ui;

import android.content.DialogInterface;

class UpdateConfirmListener implements DialogInterface.OnClickListener {
	final BaseActivity activity;
	private final String apkUrl;

	UpdateConfirmListener(BaseActivity activity, String apkUrl) {
		this.activity = activity;
		this.apkUrl = apkUrl;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showUpdateDialog();
		// The progress dialog is shown first so its views exist before progress arrives. A new
		// task is created because an AsyncTask runs only once.
		activity.downloadTask = new DownloadTask(activity);
		activity.downloadTask.execute(apkUrl);
	}
}
