/* Stand-in for okhttputils (see OkHttpUtils): logs each request, and its response when asked. */
package com.zhy.http.okhttp.log;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class LoggerInterceptor implements Interceptor {
    private final String tag;
    private final boolean showResponse;

    public LoggerInterceptor(String tag, boolean showResponse) {
        this.tag = tag;
        this.showResponse = showResponse;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Log.d(tag, chain.request().method() + " " + chain.request().url());
        Response response = chain.proceed(chain.request());
        if (showResponse) {
            // Logs only the status code and at most 4096 body bytes, while the library also logs
            // headers and reads the whole text body.
            Log.d(tag, response.code() + " " + response.peekBody(4096).string());
        }
        return response;
    }
}
