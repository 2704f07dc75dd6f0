package com.calmeto.smartclient.ems;

import android.app.Application;

import com.calmeto.smartclient.ems.util.Logger;
import com.network.http.client.HttpManager;
import com.network.http.client.log.HttpLogInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.as;

public class IApplication extends Application {

    private void initLogger() {
        Logger.setLoggingEnabled(false);
    }

    private void initHttpClient() {
        HttpManager.initClient(new as()
                .a(10000L, TimeUnit.MILLISECONDS)
                .b(10000L, TimeUnit.MILLISECONDS)
                .a(new HttpLogInterceptor("OkHttpUtil", false))
                .a());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initLogger();
        initHttpClient();
    }
}
