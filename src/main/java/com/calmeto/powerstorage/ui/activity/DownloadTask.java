/*
 * Downloads an APK on a background thread into a SmartClient folder on external storage and
 * reports percent progress to the activity's progress bar and text. When it finishes, it dismisses
 * the activity's dialog. It opens the package installer only when the file carries this app's
 * package name and matching signatures, and otherwise shows a failure toast. The activity's
 * downloading flag is set when work starts and is checked after each chunk, so clearing it stops
 * the loop early.
 */
package com.calmeto.powerstorage.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.calmeto.smartclient.ems.nicest.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

class DownloadTask extends AsyncTask<String, Integer, File> {

	final AnimateBaseActivity activity;

	DownloadTask(AnimateBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	protected File doInBackground(String... params) {
		activity.downloading = true;
		File dir = new File(Environment.getExternalStorageDirectory() + "/SmartClient/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The file name is the app name plus .apk, and any existing file there is overwritten.
		File file = new File(dir, activity.getResources().getString(R.string.app_name) + ".apk");
		try {
			URL url = new URL(params[0]);
			URLConnection uc = url.openConnection();
			// Kept as a float so the percent uses floating division: 512 of 2048 bytes gives 25.
			float filesize = uc.getContentLength();
			try (InputStream is = new BufferedInputStream(uc.getInputStream());
					OutputStream os = new FileOutputStream(file)) {
				byte data[] = new byte[1024];
				long total = 0;
				int count = 0;
				// The flag is tested after each read, so a cleared flag ends the loop, and the
				// file written so far is still returned.
				while ((count = is.read(data)) != -1 && activity.downloading) {
					total += count;
					os.write(data, 0, count);
					publishProgress((int) (total / filesize * 100));
				}
				os.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a bad URL or an I/O error, yields null, which onPostExecute
			// reports as a failed update.
			file = null;
		}
		return file;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		if (activity.progressBar != null) {
			activity.progressBar.setProgress(progress[0]);
			activity.progressText.setText(progress[0] + "%");
		}
	}

	@Override
	protected void onPostExecute(File result) {
		activity.dialog.dismiss();
		// Installs only a regular file that isSignedLikeApp accepts.
		if (result != null && result.isFile() && isSignedLikeApp(result)) {
			// Skips the installer if the activity is already finishing.
			if (!activity.isFinishing()) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
				activity.startActivity(intent);
				activity.finish();
			}
		} else {
			Toast.makeText(activity, activity.getString(R.string.soft_update_fail), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Accepts the archive only when its package name equals this app's and its signature array is
	 * non-empty and equal, element by element, to the installed app's.
	 */
	private boolean isSignedLikeApp(File apk) {
		try {
			PackageManager pm = activity.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || !activity.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
			return archive.signatures != null && archive.signatures.length > 0
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
