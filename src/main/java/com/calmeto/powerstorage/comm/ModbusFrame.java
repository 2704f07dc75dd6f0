/*
 * Base for request/response frames. Subclasses encode a request, decode the reply and record the
 * outcome through setSuccess or setFailure, which set the completion state and then call the
 * listener. The same outcome can be exported as an Intent keyed by the request tag, and reset
 * returns the frame to its initial state so it can be used again.
 */
package com.calmeto.powerstorage.comm;

import android.content.Intent;
import android.util.Log;

import com.calmeto.powerstorage.link.CrcTables;

public abstract class ModbusFrame {

    /**
     * Static, so one address applies to every frame encoded or checked after it is set.
     */
    public static short deviceAddress = 0x01;

    protected volatile boolean completed = false;

    protected volatile boolean succeeded = false;

    /**
     * resultCode goes back to 256 on failure and in reset, just as failureCode goes back to 512 on
     * success and in reset.
     */
    protected volatile int resultCode = 256;

    protected volatile int failureCode = 512;

    protected FrameListener listener;

    private String requestTag;

    public ModbusFrame(FrameListener listener, String requestTag) {
        this.listener = listener;
        this.requestTag = requestTag;
    }

    /**
     * 编码报文
     *
     * @return 返回编码后的bytes长度
     */
    public abstract int encode(byte[] bytes);

    /**
     * ReadRegistersFrame and WriteRegistersFrame return 0 to keep receiving, 1 on success and 2 on
     * failure, with len as the number of bytes received so far.
     */
    public abstract int decode(byte[] bytes, int len);

    public long getTimeout() {
        return 30;
    }

    /**
     * Table-driven CRC over bytes[offset, offset+len), with both halves starting at 0xFF. For
     * example, offset 4 with len 6 on an 8-byte array throws IndexOutOfBoundsException.
     */
    public short crc16(byte[] bytes, int offset, int len) {
        if (offset < 0 || offset + len > bytes.length) {
            throw new IndexOutOfBoundsException();
        } else {
            byte lo = -1;
            byte hi = -1;

            for (int i = offset; i < offset + len; ++i) {
                int index = (byte) (hi ^ bytes[i]) & 255;
                hi = (byte) (lo ^
                        (byte) CrcTables.tables.hi[index]);
                lo = (byte) CrcTables.tables.lo[index];
            }

            // Masking lo keeps its sign bit from spreading into the high byte.
            return (short) ((short) hi << 8 | lo & 255);
        }
    }

    public abstract void handleStatus(int receiveState);

    private void notifyListener() {
        if (listener != null) {
            // Listener exceptions are swallowed, so completion still finishes and, in setFailure,
            // the log line still runs.
            try {
                listener.onComplete(this, succeeded, resultCode, failureCode);
            } catch (Throwable e) {
            }
        }
    }

    public void setFailure(int failureCode) {
        completed = true;
        succeeded = false;
        resultCode = 256;
        this.failureCode = failureCode;
        notifyListener();
        Log.e("com.sinengpower.android.powerinsight.device.comm.ModbusFrame", resultCode + " " + this.failureCode);
    }

    public void setSuccess(int resultCode) {
        completed = true;
        succeeded = true;
        this.resultCode = resultCode;
        failureCode = 512;
        notifyListener();
    }

    public boolean isBroadcast() {
        return false;
    }

    public boolean isCompleted() {
        return completed;
    }

    public static final String ACTION_MODBUS_FRAME_COMPLETED = "com.sinengpower.android.powerinsight.device.comm.ModbusFrame.ACTION_MODBUS_FRAME_COMPLETED";
    public static final String EXTRA_REQUEST_TAG = "com.sinengpower.android.powerinsight.device.comm.ModbusFrame.EXTRA_REQUEST_TAG";
    public static final String EXTRA_ERRORCODE = "com.sinengpower.android.powerinsight.device.comm.ModbusFrame.EXTRA_ERRORCODE";

    public Intent createResultIntent() {
        // Without a request tag no Intent is made. EXTRA_ERRORCODE carries resultCode on success
        // and failureCode otherwise.
        if (requestTag == null) {
            return null;
        } else {
            Intent intent = new Intent(ACTION_MODBUS_FRAME_COMPLETED);
            intent.putExtra(EXTRA_REQUEST_TAG, requestTag);
            if (succeeded) {
                intent.putExtra(EXTRA_ERRORCODE, resultCode);
            } else {
                intent.putExtra(EXTRA_ERRORCODE, failureCode);
            }
            return intent;
        }
    }

    public void reset() {
        completed = false;
        succeeded = false;
        resultCode = 256;
        failureCode = 512;
    }
}
