/*
 * Shows the current power from a single power item returned by the server, and closes the loading
 * dialog when the request ends. Unlike the chart callbacks, it never compares the id with
 * fragment.requestId. Errors are ignored.
 */
package com.calmeto.smartclient.ems.ui.home.fragment;

import com.calmeto.smartclient.ems.entity.OutputPowerBean;
import com.calmeto.smartclient.ems.net.response.Rsp;
import com.calmeto.smartclient.ems.net.response.callback.ServerJsonGenericsCallback;
import com.calmeto.smartclient.ems.util.DialogUtil;

import okhttp3.Call;

class OutputPowerItemCallback extends ServerJsonGenericsCallback<OutputPowerBean.DataDetailItem> {
    final DataFragment fragment;

    OutputPowerItemCallback(DataFragment fragment) {
        this.fragment = fragment;
    }

    public void updatePowerValue(OutputPowerBean.DataDetailItem item, int id) {
        // The raw val string is passed on without formatting.
        String val = item.val;
        fragment.showCurrentPower(val);
    }

    @Override
    public void onServerRspSuccess(OutputPowerBean.DataDetailItem response, int id) {
        this.updatePowerValue((OutputPowerBean.DataDetailItem) response, id);
    }

    @Override
    public void onAfter(int id) {
        DialogUtil.dismissDialog(fragment.loadingDialog);
    }

    @Override
    public void onServerRspException(Rsp e, int id) {
    }

    @Override
    public void onError(Call call, Exception e, int id) {
    }
}
