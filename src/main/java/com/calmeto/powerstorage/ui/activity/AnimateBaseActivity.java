/*
 * Base activity whose onCreate calls setLayout, initViews, initData and initListeners in that
 * order, so a subclass sets its content view before it looks up views and loads data. It adds
 * slide transitions for opening and leaving screens. It also runs the update flow: checkForUpdate
 * sends the version reply to updateHandler, and onDownloadStart shows a progress dialog that
 * shares progressBar, progressText, downloading and downloadTask with DownloadTask.
 */
package com.calmeto.powerstorage.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calmeto.smartclient.ems.nicest.R;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;

public abstract class AnimateBaseActivity extends FragmentActivity {
	
	// updateHandler knows the reply by the hash code of this URL.
	static final String UPDATE_CHECK_URL = "http://updates.example/bin/json/app_version.json";

	/**
	 * Set from checkForUpdate's argument; when true, cancelling a download also sends message 1 to
	 * updateHandler.
	 */
	boolean forceUpdate = false;

	private boolean animationEnabled = true;

	@SuppressLint("HandlerLeak")
	Handler updateHandler = new SoftUpdateHandler(this);
	private AlertDialog.Builder builder;
	AlertDialog dialog;
	/**
	 * volatile so the cancel button's write is seen at once by other threads.
	 */
	volatile boolean downloading = false;
	ProgressBar progressBar;
	AsyncTask<String, Integer, File> downloadTask = new DownloadTask(this);
	TextView progressText;

	protected abstract void setLayout();

	protected abstract void initData();

	protected abstract void initViews(Bundle savedInstanceState);

	protected abstract void initListeners();

	public void openActivity(Class<? extends Object> cls, Bundle extras) {
		Intent intent = new Intent(this, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
		// overridePendingTransition only affects the transition just started, so it must follow
		// startActivity.
		this.enterWithAnimation();
	}

	/**
	 * Compares major, minor and patch numerically in that order. For ["1","2","9"] against
	 * ["1","3","0"], minor 2 < 3 gives true, and equal versions give false. Each array needs three
	 * numeric parts, or parsing throws.
	 */
	public boolean isVersionLower(String[] appVersion, String[] newVersion) {
		boolean result = false;
		Integer currentFirst = Integer.valueOf(appVersion[0]);
		Integer currentSecond = Integer.valueOf(appVersion[1]);
		Integer currentThird = Integer.valueOf(appVersion[2]);
		
		Integer latestFirst = Integer.valueOf(newVersion[0]);
		Integer latestSecond = Integer.valueOf(newVersion[1]);
		Integer latestThird = Integer.valueOf(newVersion[2]);
		
		// equals is used for the ties because == on Integer compares references, which differ
		// above the small-value cache.
		result = ((currentFirst < latestFirst)
				|| (currentFirst.equals(latestFirst) && currentSecond < latestSecond)
				|| (currentFirst.equals(latestFirst) && currentSecond.equals(latestSecond) && currentThird < latestThird));
		
		return result;
	}
	
	/**
	 * Fetches the update JSON; the reply goes to updateHandler, which offers a newer version.
	 * showToast also reports when there is none.
	 */
	public void checkForUpdate(boolean showToast) {
		forceUpdate = showToast;
		OkHttpUtils.get().url(UPDATE_CHECK_URL).build().execute(new UpdateCheckCallback(this));
	}

	public void exitWithAnimation() {
		// finish comes first so the pending transition applies to this activity's exit.
		this.finish();
		if (animationEnabled) {
			overridePendingTransition(R.anim.view_push_right_in, R.anim.view_push_right_out);
		}
	}

	public void enterWithAnimation() {
		if (animationEnabled) {
			overridePendingTransition(R.anim.view_push_left_in, R.anim.view_push_left_out);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout();
		initViews(savedInstanceState);
		initData();
		initListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued update messages so none reach the handler after destruction.
		updateHandler.removeCallbacksAndMessages(null);
	}

	void onDownloadStart() {
		builder = new AlertDialog.Builder(AnimateBaseActivity.this);
		builder.setTitle(getString(R.string.soft_updating));
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setCancelable(false);
		LinearLayout loadlayout = (LinearLayout) LayoutInflater.from(AnimateBaseActivity.this).inflate(R.layout.layout_loadapk_local, null);
		progressBar = ((ProgressBar) loadlayout.findViewById(R.id.down_pb));
		progressBar.setProgress(0);
		progressText = ((TextView) loadlayout.findViewById(R.id.tv2));
		builder.setView(loadlayout);
		// setup cancel button 
		builder.setPositiveButton(getString(R.string.soft_update_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The shared flag and views are cleared before cancelling. cancel(true)
						// also interrupts the running background work, and downloadTask is then
						// nulled so later code sees no task.
						if(downloadTask != null){
							try {
								downloading = false;
								progressBar = null;
								progressText = null;
								downloadTask.cancel(true);
								downloadTask = null;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						if (forceUpdate) {
							Message closeMsg = new Message();
							closeMsg.what = 1;
							updateHandler.sendMessage(closeMsg);
						}
					}
				});
		dialog = builder.create();
		dialog.show();
	}

}
