/*
 * OkHttp callback that turns a server envelope into a list of collectors. parseNetworkResponse
 * reads the body, copies err and desc into serverRsp and deserializes the dat part. onResponse
 * then reads serverRsp to choose between the two abstract handlers, so it relies on a parse having
 * run first on the same instance.
 */
package com.calmeto.smartclient.ems.net.response.callback;

import com.zhy.http.okhttp.callback.Callback;
import com.calmeto.smartclient.ems.entity.PlantDeviceViewBean;
import com.calmeto.smartclient.ems.net.response.Rsp;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import okhttp3.Response;

public abstract class CollectorJsonCallback extends Callback<List<PlantDeviceViewBean.Collector>> {

    /**
     * Shared between parseNetworkResponse and onResponse and replaced on each parse.
     */
    private Rsp serverRsp;

    @Override
    public List<PlantDeviceViewBean.Collector> parseNetworkResponse(Response response, int id) throws Exception {
        serverRsp = new Rsp();
        String body = response.body().string();

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        Rsp rsp = gson.fromJson(body, Rsp.class);

        // dat is cut out as text, from one character past "dat" (its colon) to just before the
        // final closing brace. For {"err":0,"desc":"ok","dat":[ ... ]} this yields [ ... ]; it
        // assumes dat is the last field and has no space before the colon.
        int idx = body.indexOf("\"dat\"");
        List<PlantDeviceViewBean.Collector> devices = null;
        serverRsp.desc = rsp.desc;
        serverRsp.err = rsp.err;
        // Without a dat key, the list and serverRsp.dat stay null.
        if (idx >= 0) {
            devices = gson.fromJson(body.substring(idx + "\"dat\"".length() + 1, body.length() - 1),
                    new TypeToken<List<PlantDeviceViewBean.Collector>>() {
                    }.getType());
            serverRsp.dat = devices;
        }

        return devices;
    }

    @Override
    public void onResponse(List<PlantDeviceViewBean.Collector> response, int id) {
        // Success needs err 0 and a non-null desc; otherwise the handler receives serverRsp with
        // the code and text.
        if (Integer.parseInt(serverRsp.err + "") == 0 && serverRsp.desc != null) {
            onServerRspSuccess(response, id);
        } else {
            onServerRspException(serverRsp, id);
        }
    }

    /**
     * 服务器返回异常结果
     */
    public abstract void onServerRspException(Rsp fakeRsp, int id);

    /**
     * 服务器返回真数据
     */
    public abstract void onServerRspSuccess(List<PlantDeviceViewBean.Collector> response, int id);

}
