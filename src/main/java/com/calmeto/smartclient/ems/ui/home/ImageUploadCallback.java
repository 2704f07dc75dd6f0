/*
 * Receives the result of an image upload for UserInfoEditActivity. On success it stores the
 * reply's picSmall in the activity's photoUrl, on a server error it shows a long toast with the
 * resolved message, and on a request failure it only logs.
 */
package com.calmeto.smartclient.ems.ui.home;

import com.calmeto.smartclient.ems.entity.UploadImageBean;
import com.calmeto.smartclient.ems.net.ApiClient;
import com.calmeto.smartclient.ems.net.response.Rsp;
import com.calmeto.smartclient.ems.net.response.callback.ServerJsonGenericsCallback;
import com.calmeto.smartclient.ems.util.Logger;
import com.calmeto.smartclient.ems.util.ToastUtil;

class ImageUploadCallback
  extends ServerJsonGenericsCallback<UploadImageBean>
{
  ImageUploadCallback(UserInfoEditActivity activity)
  {
    this.activity = activity;
  }
  
  public void onError(okhttp3.Call call, Exception e, int id)
  {
    Logger.error("upload error:", e);
  }
  
  public void onImageUploaded(UploadImageBean response, int id)
  {
    // Overwrites any earlier photoUrl, and a null picSmall sets it to null.
    this.activity.photoUrl = response.picSmall;
  }
  
  /**
   * Server errors leave photoUrl unchanged and are shown to the user.
   */
  public void onServerRspException(Rsp rsp, int id)
  {
    ToastUtil.showLongToast(this.activity, ApiClient.getErrorMessage(this.activity, rsp.err, rsp.desc));
  }
  
  public void onServerRspSuccess(UploadImageBean response, int id)
  {
    onImageUploaded(response, id);
  }
  
  final UserInfoEditActivity activity;
}
