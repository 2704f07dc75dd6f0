/*
 * Forwards the update-check body to the activity's handleUpdateResponse. Network errors are
 * ignored, so a failed check shows nothing.
 */
package com.calmeto.smartclient.ems.ui;

import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

class UpdateCheckCallback extends StringCallback {
	UpdateCheckCallback(BaseActivity activity) {
		super();
		this.activity = activity;
	}

	private final BaseActivity activity;

	@Override
	public void onError(Call call, Exception e, int i) {
	}

	@Override
	public void onResponse(final String response, int i) {
		activity.handleUpdateResponse(response);
	}
}
