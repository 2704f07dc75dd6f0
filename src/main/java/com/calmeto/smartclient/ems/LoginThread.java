/*
 * Sends the login request off the UI thread: each run builds the auth URL from fixed arguments and
 * issues a GET through OkHttpUtils, handing the result to a new LoginCallback.
 */
package com.calmeto.smartclient.ems;

import com.calmeto.smartclient.ems.net.ApiClient;
import com.zhy.http.okhttp.OkHttpUtils;

class LoginThread extends Thread {

    final MainClickListener clickListener;

    LoginThread(MainClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        String url = ApiClient.buildAuthUrl("vplant", "vplant");
        OkHttpUtils.get().url(url).build().execute(new LoginCallback(this));
    }
}
