/*
 * Handles the server reply to a login. The loading dialog is shown in onBefore and dismissed in
 * onAfter. On success the returned credentials are stored through ApiClient, the remember choice
 * is saved or cleared, and HomeActivity opens. Network failures show a generic toast, and server
 * error codes are turned into messages.
 */
package com.calmeto.smartclient.ems.ui.auth;

import com.calmeto.smartclient.ems.entity.LoginBean;
import com.calmeto.smartclient.ems.net.ApiClient;
import com.calmeto.smartclient.ems.net.response.Rsp;
import com.calmeto.smartclient.ems.net.response.callback.ServerJsonGenericsCallback;
import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.ui.home.HomeActivity;
import com.calmeto.smartclient.ems.util.DialogUtil;
import com.calmeto.smartclient.ems.util.ToastUtil;

import okhttp3.Call;
import okhttp3.Request;

class LoginCallback extends ServerJsonGenericsCallback<LoginBean> {
	final LoginActivity activity;

	LoginCallback(LoginActivity activity) {
		super();
		this.activity = activity;
	}

	public void onLoginSuccess(LoginBean response, int id) {
		String token = response.token;
		String role = response.role;
		String uid = response.role;
		String secret = response.secret;
		// Nothing after this runs unless the credentials are stored successfully, so a false
		// result leaves the user on the login screen with no message.
		if (ApiClient.saveCredentials(activity, token, role, uid, secret)) {
			if (activity.rememberCheckBox.isChecked()) {
				ApiClient.saveLogin(activity, activity.username, activity.password);
			} else {
				ApiClient.clearLogin(activity);
			}
			activity.openActivity(HomeActivity.class, null);
			// Finishing login keeps back from returning to it.
			activity.finish();
		}
	}

	@Override
	public void onAfter(int i) {
		DialogUtil.dismissDialog(activity.loadingDialog);
	}

	@Override
	public void onError(Call call, Exception e, int id) {
		ToastUtil.showShortToast(activity, activity.getString(R.string.error_network));
	}

	@Override
	public void onServerRspException(Rsp rsp, int i) {
		// Codes 7, 15, 16 and 261 get their own messages. Any other code uses ApiClient's message
		// lookup with the server's description.
		switch (rsp.err) {
			case 7:
				ToastUtil.showLongToast(activity, activity.getString(R.string.login_error_missing_param));
				break;
			case 15:
				ToastUtil.showLongToast(activity, activity.getString(R.string.login_error_not_found_company_key));
				break;
			case 16:
				ToastUtil.showLongToast(activity, activity.getString(R.string.login_error_pwd_verif_fail));
				break;
			case 261:
				ToastUtil.showLongToast(activity, activity.getString(R.string.login_error_not_found_usr));
				break;
			default:
				ToastUtil.showLongToast(activity, ApiClient.getErrorMessage(activity, rsp.err, rsp.desc));
		}
	}

	@Override
	public void onServerRspSuccess(LoginBean response, int id) {
		onLoginSuccess(response, id);
	}

	@Override
	public void onBefore(Request request, int id) {
		DialogUtil.showDialog(activity.loadingDialog);
	}
}
