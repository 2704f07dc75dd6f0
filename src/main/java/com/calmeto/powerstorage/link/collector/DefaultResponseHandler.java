/*
 * Turns collector results into Android Handler messages so they can be handled on the handler's
 * thread. A reply with a PDU goes out as message what, with the result code in arg1 and the PDU in
 * obj. A null reply goes out as errorWhat with only the code, as SocketCollector sends for
 * timeouts and failed sends.
 */
package com.calmeto.powerstorage.link.collector;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calmeto.powerstorage.link.protocol.Pdu;

public class DefaultResponseHandler implements ResponseCallback 
{
    private Handler handler;
    private int what;
    private int errorWhat;

    public DefaultResponseHandler(int what, int errorWhat, Handler handler)
    {
        this.what = what;
        this.handler = handler;
        this.errorWhat = errorWhat;
    }

    @Override
    public void onResponse(Pdu response, int resultCode)
    {
        Log.e("com.calmeto.modbus.indep.DefaultResponseHandler", String.format("what=%d;resp=%s,errorCode=%d", this.what, "" + response, resultCode));
        if (response != null) 
        {
            Message msg = this.handler.obtainMessage();
            msg.what = this.what;
            msg.arg1 = resultCode;
            msg.obj = response;
            this.handler.sendMessage(msg);
        }
        else 
        {
            Message msg = this.handler.obtainMessage();
            msg.what = this.errorWhat;
            msg.arg1 = resultCode;
            this.handler.sendMessage(msg);
        }
    }
}
