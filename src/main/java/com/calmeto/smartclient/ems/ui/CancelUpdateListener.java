/*
 * Handles the cancel button of the download dialog. Clearing downloading stops DownloadTask's read
 * loop after its current chunk, and the dialog is dismissed.
 */
package com.calmeto.smartclient.ems.ui;

import android.content.DialogInterface;

class CancelUpdateListener implements DialogInterface.OnClickListener {
	final BaseActivity activity;

	CancelUpdateListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.downloading = false;
		activity.updateDialog.dismiss();
	}
}
