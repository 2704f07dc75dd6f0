/*
 * Generic form of the same envelope handling: dat is deserialized into the class the concrete
 * subclass gives as T, and onResponse routes on the err and desc kept in serverRsp.
 */
package com.calmeto.smartclient.ems.net.response.callback;

import com.zhy.http.okhttp.callback.Callback;
import com.calmeto.smartclient.ems.net.response.Rsp;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.ParameterizedType;

import okhttp3.Response;

public abstract class ServerJsonGenericsCallback<T> extends Callback<T> {

	private Rsp serverRsp;

	@SuppressWarnings({ "unchecked" })
	@Override
	public T parseNetworkResponse(Response response,
			int id) throws Exception {
		serverRsp = new Rsp();
		String body = response.body().string();
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		Rsp rsp = gson.fromJson(body, Rsp.class);

		T ts = null;

		int idx = body.indexOf("\"dat\"");
		serverRsp.desc = rsp.desc;
		serverRsp.err = rsp.err;
		if (idx >= 0) {
			// T is read from the direct superclass declaration, so the subclass must extend this
			// class with a plain, non-generic class as T, or the cast fails.
			Class<T> tClass = (Class<T>) ((ParameterizedType) (getClass().getGenericSuperclass()))
					.getActualTypeArguments()[0];
			// dat is cut out the same way as in CollectorJsonCallback, from past "dat" and its
			// colon to the last character.
			ts = gson.fromJson(
					body.substring(idx + "\"dat\"".length() + 1,
							body.length() - 1), tClass);
			serverRsp.dat = ts;
		}
		return ts;
	}

	@Override
	public void onResponse(T response, int id) {
		// Counts err 0 with a non-null desc as success.
		if(Integer.parseInt(serverRsp.err+"") == 0 && serverRsp.desc != null) {
			onServerRspSuccess(response,id);
		} else {
			onServerRspException(serverRsp,id);
		}
	}

	/**
	 * 服务器返回异常结果
	 */
	public abstract void onServerRspException(Rsp fakeRsp, int id);

	/**
	 * 服务器返回真数据
	 */
	public abstract void onServerRspSuccess(T response,int id);
}
