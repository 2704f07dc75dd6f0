/*
 * Runs once when the app process starts: onCreate first turns off all Logger output, then installs
 * one OkHttp client into OkHttpUtils with 10-second connect and read timeouts and a logging
 * interceptor tagged "OkHttpUtil", so later OkHttpUtils requests share these settings.
 */
package com.calmeto.smartclient.ems;

import android.app.Application;

import com.calmeto.smartclient.ems.util.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.log.LoggerInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class IApplication extends Application {

    private void initLogger() {
        Logger.setLoggingEnabled(false);
    }

    private void initHttpClient() {
        OkHttpUtils.initClient(new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .addInterceptor(new LoggerInterceptor("OkHttpUtil", false))
                .build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initLogger();
        initHttpClient();
    }
}
