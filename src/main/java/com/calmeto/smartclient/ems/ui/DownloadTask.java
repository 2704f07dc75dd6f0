/*
 * Downloads an update APK on a worker thread into external storage, then installs it on the main
 * thread. Progress goes to the activity's dialog views, and the loop stops early when the shared
 * downloading flag is cleared. Installation is offered only when the file's package name and
 * signatures match the running app; otherwise a failure toast appears.
 */
package com.calmeto.smartclient.ems.ui;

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
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

class DownloadTask extends AsyncTask<String, Integer, File> {

	final BaseActivity activity;

	/**
	 * Writes to SmartClient/<app_name>.apk under external storage, overwriting any earlier file,
	 * and returns null on any download exception.
	 */
	protected File downloadApk(String... params) {
		((BaseActivity)activity).downloading = true;

		// create directory
		String SDCardRoot = Environment.getExternalStorageDirectory() + "/SmartClient/";
		File dir = new File(SDCardRoot);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// create apk file
		File file = new File(dir, activity.getResources().getString(R.string.app_name) + ".apk");
		// If creating the file fails, the error is only logged. The FileOutputStream below then
		// gets the chance to fail, and that failure nulls the result.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			URL url = new URL(params[0]);
			URLConnection uc = url.openConnection();
			// The length comes from this connection, while the bytes come from a second one opened
			// by openStream.
			float filesize = uc.getContentLength();
			try (InputStream is = new BufferedInputStream(url.openStream());
					OutputStream os = new FileOutputStream(file)) {

				// download and publish progress
				byte data[] = new byte[1024];
				long total = 0;
				int count = 0;
				// Cancelling leaves the loop but still returns the partly written file, so
				// onDownloadFinished runs its checks on it.
				while ((count = is.read(data)) != -1 && activity.downloading) {
					total += count;
					os.write(data, 0, count);
					// Long divided by float gives a float. Example: 51200 of 102400 bytes gives
					// 0.5 × 100, so 50 is published.
					publishProgress((int)(total / filesize * 100));
				}

				os.flush();
			}

		} catch (Exception e) {
			e.printStackTrace();
			file = null;
		}

		return file;
	}

	protected void onDownloadFinished(File result) {
		activity.updateDialog.dismiss();

		// The installer opens only for an existing regular file that passes the signature check.
		// It is skipped if the activity is already finishing, and the activity then finishes so
		// the installer takes over.
		if (result != null && result.exists() && result.isFile() && isSignedLikeApp(result)) {
			if (!activity.isFinishing()) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
				activity.startActivity(intent);
				activity.finish();
			}
			super.onPostExecute(result);
		} else {
			Toast.makeText(activity, activity.getString(R.string.soft_update_fail), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns false if the archive cannot be parsed or names another package. Otherwise it needs a
	 * non-empty signature array equal, element by element and in order, to the installed app's.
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
					&& installed.signatures != null
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	protected void updateProgress(Integer... progress) {
		// Runs on the main thread. A value of 50 sets the bar to 50 and the text to "50%".
		activity.progressBar.setProgress(progress[0]);
		activity.progressText.setText(progress[0] + "%");
		super.onProgressUpdate(progress);
	}

	DownloadTask(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	protected File doInBackground(String... params) {
		return downloadApk(params);
	}

	@Override
	protected void onPostExecute(File result) {
		onDownloadFinished(result);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		updateProgress(progress);
	}
}
