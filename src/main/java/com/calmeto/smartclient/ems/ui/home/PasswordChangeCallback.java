/*
 * Reacts to a password change request made from PasswordChangeActivity, showing the activity's
 * loading dialog in onBefore and dismissing it in onAfter. A successful reply shows a short
 * success toast and leaves the activity open. A server error shows the message built by
 * ApiClient.getErrorMessage, and a request failure is only logged.
 */
package com.calmeto.smartclient.ems.ui.home;

import com.calmeto.smartclient.ems.net.ApiClient;
import com.calmeto.smartclient.ems.net.response.Rsp;
import com.calmeto.smartclient.ems.net.response.callback.ServerJsonGenericsCallback;
import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.util.DialogUtil;
import com.calmeto.smartclient.ems.util.Logger;
import com.calmeto.smartclient.ems.util.ToastUtil;

import okhttp3.Request;

class PasswordChangeCallback
  extends ServerJsonGenericsCallback<String>
{
  PasswordChangeCallback(PasswordChangeActivity activity)
  {
    this.activity = activity;
  }
  
  public void onError(okhttp3.Call call, Exception e, int id)
  {
    // The failing request's URL becomes the log message, so the log shows which call failed.
    String url = call.request().url().toString();
    Logger.error(url, e);
  }
  
  public void onPasswordEdited(String response, int id)
  {
    ToastUtil.showShortToast(this.activity, this.activity.getString(R.string.edit_pwd_succes));
  }
  
  public void onServerRspException(Rsp rsp, int id)
  {
    String errMsg = ApiClient.getErrorMessage(this.activity, rsp.err, rsp.desc);
    ToastUtil.showShortToast(this.activity, errMsg);
  }
  
  public void onServerRspSuccess(String response, int id)
  {
    onPasswordEdited(response, id);
  }
  
  public void onAfter(int id)
  {
    DialogUtil.dismissDialog(this.activity.loadingDialog);
  }
  
  public void onBefore(Request request, int id)
  {
    DialogUtil.showDialog(this.activity.loadingDialog);
  }
  
  final PasswordChangeActivity activity;
}
