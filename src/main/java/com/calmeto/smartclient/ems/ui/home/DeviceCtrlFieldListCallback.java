/*
 * Handles the server reply for a device control field list on behalf of
 * NicestDeviceCtrlFieldListActivity, and reads and changes that activity's fields list, adapter,
 * views and loading dialog directly. onBefore shows the loading dialog and onAfter dismisses it. A
 * successful reply goes through loadFields, which rebuilds the activity's fields from the reply,
 * refreshes the adapter and switches between the list and the no-record view. A server error only
 * switches to the no-record view.
 */
package com.calmeto.smartclient.ems.ui.home;

import android.view.View;

import com.calmeto.smartclient.ems.entity.DeviceCtrlFieldBean;
import com.calmeto.smartclient.ems.entity.DeviceCtrlFieldListBean;
import com.calmeto.smartclient.ems.net.response.Rsp;
import com.calmeto.smartclient.ems.net.response.callback.ServerJsonGenericsCallback;
import com.calmeto.smartclient.ems.util.DialogUtil;

import java.util.List;

import okhttp3.Request;

class DeviceCtrlFieldListCallback
  extends ServerJsonGenericsCallback<DeviceCtrlFieldListBean>
{
  DeviceCtrlFieldListCallback(NicestDeviceCtrlFieldListActivity activity)
  {
    this.activity = activity;
  }
  
  public void onError(okhttp3.Call call, Exception e, int id) {}
  
  /**
   * Clears before filtering, so fields ends up holding only this reply's matches. listBean.field
   * must be non-null, or the loop throws NullPointerException.
   */
  public void loadFields(DeviceCtrlFieldListBean listBean, int id)
  {
    List<DeviceCtrlFieldBean> fieldList = listBean.field;
    this.activity.fields.clear();
    for (DeviceCtrlFieldBean fieldBean : fieldList)
    {
      String fieldId = fieldBean.id;
      // Null ids are skipped before matchesPrefix is called with the activity's settingPrefix.
      if ((fieldId != null) && (this.activity.matchesPrefix(fieldId, this.activity.settingPrefix))) {
        this.activity.fields.add(fieldBean);
      }
    }
    // Notified only after the list is fully rebuilt, so the adapter redraws from the new contents.
    this.activity.adapter.notifyDataSetChanged();
    // An empty filtered result shows the no-record view even when the server returned fields.
    if (this.activity.fields.size() == 0)
    {
      this.activity.fieldListView.setVisibility(View.GONE);
      this.activity.noRecordView.setVisibility(View.VISIBLE);
    }
    else
    {
      this.activity.fieldListView.setVisibility(View.VISIBLE);
      this.activity.noRecordView.setVisibility(View.GONE);
    }
  }
  
  public void onServerRspException(Rsp rsp, int id)
  {
    // The fields list is not cleared here, so entries from an earlier reply stay in it but are
    // hidden.
    this.activity.fieldListView.setVisibility(View.GONE);
    this.activity.noRecordView.setVisibility(View.VISIBLE);
  }
  
  public void onServerRspSuccess(DeviceCtrlFieldListBean response, int id)
  {
    loadFields(response, id);
  }
  
  public void onAfter(int id)
  {
    DialogUtil.dismissDialog(this.activity.loadingDialog);
  }
  
  public void onBefore(Request request, int id)
  {
    DialogUtil.showDialog(this.activity.loadingDialog);
  }
  
  final NicestDeviceCtrlFieldListActivity activity;
}
