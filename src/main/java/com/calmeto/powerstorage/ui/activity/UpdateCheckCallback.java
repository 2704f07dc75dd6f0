/*
 * Receives the update-check HTTP response and posts it to the activity's updateHandler as a
 * Message whose what is the hash of UPDATE_CHECK_URL and whose obj is the response body. onError
 * does nothing, so a failed check sends no message.
 */
package com.calmeto.powerstorage.ui.activity;

import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * Hands the update JSON to the update handler.
 */
class UpdateCheckCallback extends StringCallback {
	private final AnimateBaseActivity activity;

	UpdateCheckCallback(AnimateBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onError(Call call, Exception e, int i) {
	}

	@Override
	public void onResponse(String response, int i) {
		activity.updateHandler.obtainMessage(AnimateBaseActivity.UPDATE_CHECK_URL.hashCode(), response).sendToTarget();
	}
}
