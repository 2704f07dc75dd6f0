/*
 * Receives the outcome of the login request that LoginThread starts, and only logs it. Each path
 * writes an error-level entry under MainActivity.TAG that records whether it runs on the main
 * thread and the request id. A leading digit tells the paths apart: 0 for error, 2 for success and
 * 3 for a server-reported failure.
 */
package com.calmeto.smartclient.ems;

import android.os.Looper;
import android.util.Log;

import com.calmeto.smartclient.ems.entity.LoginBean;
import com.calmeto.smartclient.ems.net.response.Rsp;
import com.calmeto.smartclient.ems.net.response.callback.ServerJsonGenericsCallback;

import okhttp3.Call;

class LoginCallback extends ServerJsonGenericsCallback<LoginBean> {

    final LoginThread loginThread;

    LoginCallback(LoginThread loginThread) {
        this.loginThread = loginThread;
    }

    public void onLoginSuccess(LoginBean object, int id) {
        Log.e(MainActivity.TAG, String.format(
                "2isMainThread:%s;id=%s",
                Looper.getMainLooper().getThread() == Thread.currentThread(), id));
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        Log.e(MainActivity.TAG, String.format(
                "0isMainThread:%s;respString=%s;id=%s",
                Looper.getMainLooper().getThread() == Thread.currentThread(), e, id));
    }

    /**
     * A successful reply goes through onLoginSuccess, so success handling is changed in that one
     * method.
     */
    @Override
    public void onServerRspSuccess(LoginBean object, int id) {
        onLoginSuccess(object, id);
    }

    @Override
    public void onServerRspException(Rsp rsp, int id) {
        Log.e(MainActivity.TAG, String.format(
                "3isMainThread:%s;rsp=%s;id=%s",
                Looper.getMainLooper().getThread() == Thread.currentThread(), rsp, id));
    }
}
