package com.calmeto.smartclient.ems.ui.home.fragment;

import com.calmeto.smartclient.ems.entity.KeyParamDataBean;
import com.calmeto.smartclient.ems.net.ApiClient;
import com.calmeto.smartclient.ems.net.response.Rsp;
import com.calmeto.smartclient.ems.net.response.callback.ServerJsonGenericsCallback;
import com.calmeto.smartclient.ems.util.Logger;

import okhttp3.Call;

/**
 * Receives the key parameter response for the home screen and hands it to the fragment, which must
 * accept null when the request or the server reports an error.
 */
class KeyParamCallback extends ServerJsonGenericsCallback<KeyParamDataBean> {
    final HomeFragment fragment;

    KeyParamCallback(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        fragment.updateParamViews(null);
    }

    public void handleBean(KeyParamDataBean response, int id) {
        fragment.updateParamViews(response);
    }

    @Override
    public void onServerRspException(Rsp error, int id) {
        Logger.error(ApiClient.getErrorMessage(fragment.getActivity(), error.err, error.desc));
        // Null tells the fragment there is no data, so the parameter views reflect the failure
        // instead of keeping stale values.
        fragment.updateParamViews(null);
    }

    @Override
    public void onServerRspSuccess(KeyParamDataBean response, int id) {
        handleBean(response, id);
    }
}
