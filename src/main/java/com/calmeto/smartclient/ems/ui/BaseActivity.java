/*
 * Base for the app's screens: onCreate runs a fixed setup sequence that subclasses fill in, and
 * every screen also gets a self-update flow. checkForUpdate fetches a JSON descriptor, and
 * UpdateCheckCallback hands the body to handleUpdateResponse, which compares versions and offers
 * an update. Confirming shows a progress dialog and runs a DownloadTask. That task writes to
 * progressBar and progressText and reads the volatile downloading flag, which the cancel button
 * clears.
 */
package com.calmeto.smartclient.ems.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.util.AppVersion;
import com.calmeto.smartclient.ems.view.dialog.LoadingDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;

import org.json.JSONObject;

public abstract class BaseActivity extends FragmentActivity {
	protected abstract int getLayoutId();

	public LoadingDialog loadingDialog;

	private Context context;
	private boolean unusedFlag = false;

	// ================ 软件更新 =====================
	private static final String UPDATE_CHECK_URL = "http://app.vendor.example/bin/json/SmartClient_ems_app.json";

	/**
	 * Set by each checkForUpdate call and read when its response arrives, so the most recent call
	 * decides whether an up-to-date result shows a toast.
	 */
	private boolean showNoUpdateToast = false;

	private Callback<String> updateCallback = new UpdateCheckCallback(this);

	/**
	 * Expects a body whose "dat" object holds "ver", "desc" and "url". Any of these throws inside
	 * the try, so the catch logs it and nothing is shown: a missing "dat", an empty or non-numeric
	 * version part, or fewer parts than the comparison reaches.
	 */
	void handleUpdateResponse(String response) {
		try {
			JSONObject dataObj = new JSONObject(response).optJSONObject("dat");
			String version = dataObj.optString("ver");
			String desc = dataObj.optString("desc");
			String apkUrl = dataObj.optString("url");
			String currentVersion = AppVersion.getVersionName(this);
			if (isVersionLower(currentVersion.trim().split("\\."), version.trim().split("\\."))) {
				// The dialog cannot be cancelled by back or an outside touch. The positive button
				// starts the download, and the neutral button, with a null listener, only closes
				// it.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(getString(R.string.soft_update_title));
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setCancelable(false);
				builder.setMessage(desc);
				builder.setPositiveButton(getString(R.string.soft_update_now), new UpdateConfirmListener(this, apkUrl));
				builder.setNeutralButton(getString(R.string.soft_update_later), null);
				builder.show();
			} else if (showNoUpdateToast) {
				Toast.makeText(context, getString(R.string.soft_update_no), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Volatile because DownloadTask reads it on its worker thread while CancelUpdateListener
	 * clears it on the main thread.
	 */
	volatile boolean downloading = false;
	private AlertDialog.Builder updateDialogBuilder;
	AlertDialog updateDialog;

	ProgressBar progressBar;

	TextView progressText;

	/**
	 * UpdateConfirmListener replaces this instance before each run, because an AsyncTask can be
	 * executed only once.
	 */
	AsyncTask<String, Integer, File> downloadTask = new DownloadTask(this);

	/**
	 * Must run before the download publishes progress, since DownloadTask's progress updates write
	 * to the views captured here.
	 */
	void showUpdateDialog() {
		updateDialogBuilder = new AlertDialog.Builder(context);
		updateDialogBuilder.setTitle(getString(R.string.soft_updating));
		updateDialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
		updateDialogBuilder.setCancelable(false);
		LinearLayout view = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.layout_loadapk, null);
		progressBar = (ProgressBar)view.findViewById(R.id.down_pb);
		progressBar.setProgress(0);
		progressText = (TextView)view.findViewById(R.id.tv2);
		updateDialogBuilder.setView(view);
		updateDialogBuilder.setPositiveButton(getString(R.string.soft_update_cancel), new CancelUpdateListener(this));
		updateDialog = updateDialogBuilder.create();
		updateDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(getLayoutId());
		loadingDialog = new LoadingDialog(this, getString(R.string.loading), R.anim.loading_dialog_frame);
		// Order matters: the layout is set before initViews so findViewById works, and the views
		// are bound before initData and initListeners use them.
		initViews(savedInstanceState);
		initData(savedInstanceState);
		initListeners();
	}

	protected abstract void initViews(Bundle savedInstanceState);

	protected abstract void initData(Bundle savedInstanceState);

	protected abstract void initListeners();

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * A null bundle starts the activity with no extras. afterOpenActivity runs right after
	 * startActivity and does nothing unless overridden.
	 */
	public void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(this, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
		afterOpenActivity();
	}

	public void afterOpenActivity() {
	}

	public void checkForUpdate(boolean showToast) {
		showNoUpdateToast = showToast;
		// Asynchronous: the reply reaches handleUpdateResponse through updateCallback, and a
		// failed request is dropped silently.
		OkHttpUtils.get().url(UPDATE_CHECK_URL).build().execute(updateCallback);
	}

	/**
	 * @param verA : current software version on mobile
	 * @param verB : latest software version on server
	 * @return true if verA is lest than verB
	 */
	public boolean isVersionLower(String[] verA, String[] verB) {
		// Compares at most the first three numeric parts, left to right, and stops at the first
		// part that decides. Example: 1.2.3 against 1.3.0 ties on 1, and 2 < 3 gives true. 2.0.0
		// against 1.9.9 is false at the first part. Equal versions fall through to false, and
		// parts after the third are ignored.
		if (Integer.valueOf(verA[0]) < Integer.valueOf(verB[0])) {
			return true;
		} else if (Integer.valueOf(verA[0]).intValue() == Integer.valueOf(verB[0]).intValue()
				&& Integer.valueOf(verA[1]) < Integer.valueOf(verB[1])) {
			return true;
		} else if (Integer.valueOf(verA[0]).intValue() == Integer.valueOf(verB[0]).intValue()
				&& Integer.valueOf(verA[1]).intValue() == Integer.valueOf(verB[1]).intValue()
				&& Integer.valueOf(verA[2]) < Integer.valueOf(verB[2])) {
			return true;
		}
		return false;
	}
}
