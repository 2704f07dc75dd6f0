/*
 * Reads a run of registers. encode builds the fixed 8-byte request, and decode is called with the
 * bytes received so far until it finds either a 5-byte exception reply or a full data reply. It
 * then validates that reply and copies the register values into the caller's array at offset. Each
 * outcome goes through setSuccess or setFailure, and exception replies and failures are logged
 * with the request re-encoded beside the received bytes.
 */
package com.calmeto.powerstorage.comm;

import android.util.Log;

public class ReadRegistersFrame extends ModbusFrame {

    private int functionCode = 3;

    private int startAddress;

    private int count;

    /**
     * The array is shared with other frames. This frame writes only values[offset ..
     * offset+count-1], as far as the array reaches.
     */
    private short[] values;

    private int offset;

    private int flags;

    private int reserved;

    ReadRegistersFrame(int startAddress, int count, FrameListener listener, String requestTag, int flags, int reserved, short[] values, int offset, int functionCode) {
        super(listener, requestTag);
        this.startAddress = startAddress;
        this.count = count;
        this.values = values;
        this.offset = offset;
        this.flags = flags;
        this.reserved = reserved;
        this.functionCode = functionCode;
    }

    private void logFrame(byte[] bytes, int len) {
        byte[] msg = new byte[8];
        // The request is rebuilt only so it can be printed. Bytes are printed as unpadded hex.
        this.encode(msg);
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("ErrorCode = %d, FailureReason = %d, send msg: ", new Object[]{
                Integer.valueOf(this.resultCode), Integer.valueOf(this.failureCode)
        }));

        int i;
        for (i = 0; i < 8; ++i) {
            if (i == 0) {
                sb.append(Integer.toHexString(msg[i] & 255));
            } else {
                sb.append(" " + Integer.toHexString(msg[i] & 255));
            }
        }

        if (bytes != null) {
            sb.append("\n");
            sb.append("recv msg: ");
            for (i = 0; i < len; ++i) {
                if (i == 0) {
                    sb.append(Integer.toHexString(bytes[i] & 255));
                } else {
                    sb.append(" " + Integer.toHexString(bytes[i] & 255));
                }
            }
        }

        Log.e("com.sinengpower.android.powerinsight.device.comm.ModbusFrame", sb.toString());
    }

    @Override
    public int encode(byte[] bytes) {
        if (bytes == null) {
            return 0;
        } else if (bytes.length < 8) {
            return 0;
        } else {
            // For example, with device address 1, function 3, start 0x1234 and count 10, the
            // request is 01 03 12 34 00 0A followed by the two CRC bytes, high byte first.
            bytes[0] = (byte) ReadRegistersFrame.deviceAddress;
            bytes[1] = (byte) functionCode;
            bytes[2] = (byte) (startAddress >> 8);
            bytes[3] = (byte) startAddress;
            bytes[4] = (byte) (count >> 8);
            bytes[5] = (byte) count;
            short crc = crc16(bytes, 0, 6);
            bytes[6] = (byte) (crc >> 8);
            bytes[7] = (byte) crc;
            return 8;
        }
    }

    @Override
    public int decode(byte[] bytes, int len) {
        int result;
        // Five bytes is the length of an exception reply: address, function with the top bit set,
        // exception code and CRC.
        if (len == 5) {  //命令错误
            short receivedCrc = (short) ((short) bytes[3] << 8 | bytes[4] & 255);
            short crc = crc16(bytes, 0, 3);
            if (crc != receivedCrc) {
                // A CRC mismatch here may just mean these are the first five bytes of a normal
                // reply, so receiving continues.
                return 0; //继续接收
            } else if (((byte) deviceAddress) != bytes[0]) {
                this.setFailure(258);
                logFrame(bytes, len);
                return 2;
            } else if (((byte) this.functionCode | 0xFFFFFF80) != bytes[1]) {
                this.setFailure(259);
                logFrame(bytes, len);
                return 2;
            } else {
                // The exception code becomes the result, so a polling block ends with that nonzero
                // result.
                this.setSuccess(bytes[2] & 255);
                logFrame(bytes, len);
                return 1;
            }
        } else if (len < this.count * 2 + 5) {
            return 0; //继续接收
        } else {
            short receivedCrc = (short) (bytes[this.count * 2 + 3] << 8 | bytes[this.count * 2 + 4] & 255);  //说明接收到了
            short crc = crc16(bytes, 0, this.count * 2 + 3);  //获取校验值
            if (crc != receivedCrc) {
                this.setFailure(260);
                logFrame(bytes, len);
                result = 2;
            } else if (((byte) deviceAddress) != bytes[0]) {
                this.setFailure(258);
                logFrame(bytes, len);
                result = 2;
            } else if (this.functionCode != bytes[1]) {
                this.setFailure(259);
                logFrame(bytes, len);
                result = 2;
            } else if (this.count * 2 != (bytes[2] & 255)) {
                this.setFailure(261);  //读取返回数据不对
                logFrame(bytes, len);
                result = 2;
            } else {
                for (int i = 0; i < this.count && this.offset + i < this.values.length; ++i) {
                    // Each register takes two bytes, high byte first.
                    this.values[this.offset + i] = (short) (bytes[i * 2 + 3] << 8 | bytes[i * 2 + 4] & 255);
                }
                this.setSuccess(0);
                result = 1;
            }
            return result;
        }
    }

    @Override
    public void handleStatus(int receiveState) {
        if (receiveState == 0) {
            this.setFailure(263);
            logFrame(null, 0);
        } else {
            this.setFailure(264);
            logFrame(null, 0);
        }
    }


}
