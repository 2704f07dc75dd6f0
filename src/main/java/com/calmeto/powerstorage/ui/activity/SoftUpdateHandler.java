/*
 * Turns an update-check reply into a prompt. For a message whose what equals the hash code of
 * UPDATE_CHECK_URL, it reads ver, desc and url from the reply's "dat" object. When isVersionLower
 * reports the installed version as older, it shows a dialog whose confirm button starts the
 * download through SoftUpdateClickListener.
 */
package com.calmeto.powerstorage.ui.activity;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.calmeto.smartclient.ems.nicest.R;

import org.json.JSONObject;

class SoftUpdateHandler extends Handler {
	final AnimateBaseActivity activity;

    SoftUpdateHandler(AnimateBaseActivity activity) {
        this.activity = activity;
    }

	@Override
	public void handleMessage(Message msg) {
		String url = "";
		String desc = "";
		String ver = "";
		// Messages with any other what are ignored.
		if (msg.what == AnimateBaseActivity.UPDATE_CHECK_URL.hashCode()) {
			try {
				// msg.obj is converted to text and parsed as JSON; bad JSON or a missing "dat"
				// object throws, the exception is caught below, and no dialog appears.
				JSONObject src = new JSONObject(msg.obj.toString());
				JSONObject dat = src.optJSONObject("dat");
				ver = dat.optString("ver");
				desc = dat.optString("desc");
				url = dat.optString("url");
				String currVer = activity.getResources().getString(R.string.version);
				// Both version strings are trimmed and split on dots before comparison, so "1.2.3"
				// becomes ["1","2","3"].
				if (activity.isVersionLower(currVer.trim().split("\\."), ver.trim().split("\\."))) {
					// prepare to download.
					AlertDialog.Builder updateDialog = new AlertDialog.Builder(activity);
					updateDialog.setTitle(activity.getString(R.string.soft_update_title));
					updateDialog.setIcon(android.R.drawable.ic_dialog_info);
					// The dialog cannot be cancelled, so the user must choose now or later; the
					// later button has no listener and only closes the dialog.
					updateDialog.setCancelable(false);
					updateDialog.setMessage(desc);
					updateDialog.setPositiveButton(activity.getString(R.string.soft_update_now),
							new SoftUpdateClickListener(this, url));
					updateDialog.setNeutralButton(activity.getString(R.string.soft_update_later), null);
					updateDialog.show();
				} else {
					// When the version is not lower, a toast appears only if forceUpdate is set;
					// otherwise the check ends silently.
					if (activity.forceUpdate) {
						Toast.makeText(activity, activity.getString(R.string.soft_update_no), Toast.LENGTH_SHORT)
								.show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
