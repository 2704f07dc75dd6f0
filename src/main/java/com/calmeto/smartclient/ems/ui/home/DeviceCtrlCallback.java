/*
 * Handles the reply to a control command sent from the single-field control screen. The loading
 * dialog is shown in onBefore and dismissed on success, on a server error and on a network error.
 * A server error toasts the server's message. A success toasts a fixed text and asks for the
 * control value again, so the screen shows the value now in force.
 */
package com.calmeto.smartclient.ems.ui.home;

import android.text.TextUtils;

import com.calmeto.smartclient.ems.entity.DeviceCtrlRspBean;
import com.calmeto.smartclient.ems.net.ApiClient;
import com.calmeto.smartclient.ems.net.response.Rsp;
import com.calmeto.smartclient.ems.net.response.callback.ServerJsonGenericsCallback;
import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.util.DialogUtil;
import com.calmeto.smartclient.ems.util.ToastUtil;

import okhttp3.Request;

class DeviceCtrlCallback
extends ServerJsonGenericsCallback<DeviceCtrlRspBean> {

    final DeviceCtrlSingleFieldAct activity;

    DeviceCtrlCallback(DeviceCtrlSingleFieldAct activity) {this.activity = activity;}

    @Override
    public void onServerRspException(Rsp rsp, int id) {
        DialogUtil.dismissDialog(activity.loadingDialog);
        // The toast text is built from the server's error code together with its description.
        String errMsg = ApiClient.getErrorMessage(activity, rsp.err, rsp.desc);
        ToastUtil.showShortToast(activity, errMsg);
    }

    @Override
    public void onServerRspSuccess(DeviceCtrlRspBean response, int id)
    { onCtrlSuccess(response, id);}

    public void onCtrlSuccess(DeviceCtrlRspBean bean, int id) {
        String msg =
        TextUtils.isEmpty(bean.dat) ? activity.getString(R.string.cmd_ret_null) : bean.dat;
        DialogUtil.dismissDialog(activity.loadingDialog);
        ToastUtil.showShortToast(activity, activity.getString(R.string.requset_ctrl_val));
        // The value is read back through queryControlValue, whose own callback updates the checked
        // row or the hint.
        activity.queryControlValue();
    }

    @Override public void onError(okhttp3.Call call, Exception e, int id) {
        DialogUtil.dismissDialog(activity.loadingDialog);
    }

    @Override public void onBefore(Request request, int id) {
        super.onBefore(request, id);
        DialogUtil.showDialog(activity.loadingDialog);
    }
}
