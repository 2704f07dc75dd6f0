/*
 * Drives the delete-datalogger request for the home fragment. Before sending, it clears the
 * selected collector and shows the loading dialog. On success it shows a confirmation toast and
 * reloads the plant list. Both failure paths close the loading dialog.
 */
package com.calmeto.smartclient.ems.ui.home.fragment;

import com.calmeto.smartclient.ems.net.ApiClient;
import com.calmeto.smartclient.ems.net.response.Rsp;
import com.calmeto.smartclient.ems.net.response.callback.ServerJsonGenericsCallback;
import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.util.DialogUtil;
import com.calmeto.smartclient.ems.util.ToastUtil;

import okhttp3.Call;
import okhttp3.Request;

class DeleteDataloggerCallback extends ServerJsonGenericsCallback<String> {
    final HomeFragment fragment;

    DeleteDataloggerCallback(HomeFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Success does not dismiss loadingDialog itself, unlike the two failure paths.
     */
    public void handleDeleteSuccess(String response, int id) {
        ToastUtil.showLongToast(fragment.getActivity(), fragment.getActivity().getString(R.string.delete_datalogger_success));
        fragment.loadPlants();
    }

    @Override
    public void onBefore(Request request, int id) {
        // selectedCollector is cleared before the request goes out, so it is already null whether
        // the delete succeeds or fails.
        fragment.selectedCollector = null;
        DialogUtil.showDialog(fragment.loadingDialog);
    }

    @Override
    public void onServerRspSuccess(String response, int id) {
        this.handleDeleteSuccess(response, id);
    }

    /**
     * The server error is shown as a long toast, not a dialog; transport errors only close the
     * loading dialog.
     */
    @Override
    public void onServerRspException(Rsp rsp, int id) {
        DialogUtil.dismissDialog(fragment.loadingDialog);
        String errorMsg = ApiClient.getErrorMessage(fragment.getActivity(), rsp.err, rsp.desc);
        ToastUtil.showLongToast(fragment.getActivity(), errorMsg);
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        DialogUtil.dismissDialog(fragment.loadingDialog);
    }
}
