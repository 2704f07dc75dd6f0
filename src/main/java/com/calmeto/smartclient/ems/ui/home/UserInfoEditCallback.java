/*
 * Reacts to an account edit request made from UserInfoEditActivity, showing its loading dialog in
 * onBefore and dismissing it in onAfter. Success shows a short toast and closes the activity. A
 * server error shows a long toast with the message built from rsp.err and rsp.desc and keeps the
 * screen open. A request failure is only logged.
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

class UserInfoEditCallback
  extends ServerJsonGenericsCallback<String>
{
  UserInfoEditCallback(UserInfoEditActivity activity)
  {
    this.activity = activity;
  }
  
  public void onError(okhttp3.Call call, Exception e, int id)
  {
    Logger.error("editAccount error:", e);
  }
  
  public void onAccountEdited(String response, int id)
  {
    // The toast is queued before finish, and the edit screen closes only after a confirmed
    // success.
    ToastUtil.showShortToast(this.activity, this.activity.getString(R.string.setting_success));
    this.activity.finish();
  }
  
  public void onServerRspException(Rsp rsp, int id)
  {
    String errMsg = ApiClient.getErrorMessage(this.activity, rsp.err, rsp.desc);
    ToastUtil.showLongToast(this.activity, errMsg);
  }
  
  public void onServerRspSuccess(String response, int id)
  {
    onAccountEdited(response, id);
  }
  
  public void onAfter(int id)
  {
    DialogUtil.dismissDialog(this.activity.loadingDialog);
  }
  
  public void onBefore(Request request, int id)
  {
    DialogUtil.showDialog(this.activity.loadingDialog);
  }
  
  final UserInfoEditActivity activity;
}
