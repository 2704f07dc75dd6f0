/*
 * Handles the server reply to a registration. While the request runs, the loading dialog is shown
 * and the register button is disabled so the form cannot be sent again. onAfter restores both.
 * Success only shows a toast and leaves the screen open. Server errors show ApiClient's message,
 * and network errors show nothing.
 */
package com.calmeto.smartclient.ems.ui.auth;

import com.calmeto.smartclient.ems.entity.LoginBean;
import com.calmeto.smartclient.ems.net.ApiClient;
import com.calmeto.smartclient.ems.net.response.Rsp;
import com.calmeto.smartclient.ems.net.response.callback.ServerJsonGenericsCallback;
import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.util.DialogUtil;
import com.calmeto.smartclient.ems.util.ToastUtil;

import okhttp3.Call;
import okhttp3.Request;

class RegisterCallback extends ServerJsonGenericsCallback<LoginBean> {

	final RegisteActivity activity;

	RegisterCallback(RegisteActivity activity) {
		super();
		this.activity = activity;
	}

	public void onRegisterSuccess(LoginBean response, int id) {
		ToastUtil.showLongToast(activity, activity.getString(R.string.reg_success));
	}

	@Override
	public void onAfter(int id) {
		DialogUtil.dismissDialog(activity.loadingDialog);
		activity.registerButton.setEnabled(true);
	}

	@Override
	public void onBefore(Request request, int id) {
		DialogUtil.showDialog(activity.loadingDialog);
		activity.registerButton.setEnabled(false);
	}

	@Override
	public void onError(Call call, Exception e, int id) {

	}

	@Override
	public void onServerRspException(Rsp rsp, int id) {
		String errStr = ApiClient.getErrorMessage(activity, rsp.err, rsp.desc);
		ToastUtil.showLongToast(activity, errStr);
	}

	@Override
	public void onServerRspSuccess(LoginBean response, int id) {
		onRegisterSuccess(response, id);
	}
}
