package com.calmeto.smartclient.ems.ui.home;

import android.app.Activity;

import com.calmeto.smartclient.ems.net.ApiClient;
import com.calmeto.smartclient.ems.net.response.Rsp;
import com.calmeto.smartclient.ems.net.response.callback.ServerJsonGenericsCallback;
import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.util.ToastUtil;

/**
 * Handles the add-datalogger response. Success ends the screen with a result; server and network
 * errors only show a toast.
 */
class      AddDataloggerCallback
extends ServerJsonGenericsCallback<String>   {

    final AddDataloggerActivity activity;

    AddDataloggerCallback(AddDataloggerActivity activity) {this.activity = activity;}

    @Override
    public void onServerRspException(Rsp rsp, int id)
    {
        // Turns the server error code and description into a message for the user.
        ToastUtil.showShortToast(this.activity, ApiClient.getErrorMessage(this.activity, rsp.err, rsp.desc));
    }

    @Override public void onServerRspSuccess(String response, int id)
    {
        onAddSuccess(response, id);}

    /**
     * RESULT_OK lets the caller tell that a datalogger was added.
     */
    public void onAddSuccess(String res, int id)
    {
        ToastUtil.showShortToast(this.activity, this.activity.getString(R.string.add_datalogger_sucess));
        this.activity.setResult(Activity.RESULT_OK);
        this.activity.finish();
    }

    @Override
    public void onError(okhttp3.Call call, Exception e, int id) {
        // A request canceled when the screen closes is no network error.
        if (!call.isCanceled()) {
            ToastUtil.showShortToast(this.activity, this.activity.getString(R.string.error_network));
        }
    }

}
