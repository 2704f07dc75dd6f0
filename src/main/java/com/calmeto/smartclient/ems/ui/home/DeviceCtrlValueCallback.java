/*
 * Shows the current value of one control field. When the screen has a fixed list of labels, the
 * row whose label equals the value is checked. Otherwise the text box is cleared and the value
 * becomes its hint. A loading dialog covers the request from onBefore to onAfter.
 */
package com.calmeto.smartclient.ems.ui.home;

import com.calmeto.smartclient.ems.entity.DeviceCtrlValBean;
import com.calmeto.smartclient.ems.net.ApiClient;
import com.calmeto.smartclient.ems.net.response.Rsp;
import com.calmeto.smartclient.ems.net.response.callback.ServerJsonGenericsCallback;
import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.util.DialogUtil;
import com.calmeto.smartclient.ems.util.ToastUtil;

import okhttp3.Request;

class DeviceCtrlValueCallback extends ServerJsonGenericsCallback<DeviceCtrlValBean> {
    final DeviceCtrlSingleFieldAct activity;

    DeviceCtrlValueCallback(DeviceCtrlSingleFieldAct activity) {this.activity = activity;}

    @Override
    public void onServerRspException(Rsp rsp, int id) {
        String errMsg = ApiClient.getErrorMessage(activity, rsp.err, rsp.desc);
        ToastUtil.showShortToast(activity, errMsg);
    }

    @Override
    public void onServerRspSuccess(DeviceCtrlValBean response, int id)
    { onValueLoaded(response, id); }

    public void onValueLoaded(com.calmeto.smartclient.ems.entity.DeviceCtrlValBean bean, int id)
    {
        String val = bean.val;
        String pn = bean.id;
        if (activity.hasItems) {
            // indexOf needs an exact, case-sensitive match. With labels on and off and a value of
            // 2 it returns -1, and a toast then shows the unexpected value.
            int pos = activity.labels.indexOf(val);
            if (pos == -1) {
                ToastUtil.showShortToast(activity, activity.getString(R.string.ctrl_field_val_exception) + val);
            } else {
                activity.valueList.setItemChecked(pos, true);
            }
        } else {
            // The box is emptied first so the hint, which carries the current value, is visible.
            activity.valueEdit.setText("");
            activity.valueEdit.setHint(val);
        }
    }

    /**
     * A failure leaves the list and the box as they were, and onAfter still dismisses the dialog.
     */
    @Override public void onError(okhttp3.Call call, Exception e, int id) {
    }

    @Override public void onBefore(Request request, int id) {
        super.onBefore(request, id);
        DialogUtil.showDialog(activity.loadingDialog);
    }

    @Override public void onAfter(int id) {
        super.onAfter(id);
        DialogUtil.dismissDialog(activity.loadingDialog);
    }
}
