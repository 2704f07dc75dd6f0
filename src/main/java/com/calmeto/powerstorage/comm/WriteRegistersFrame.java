/*
 * Writes consecutive registers with function 16. encode serializes the whole values array into one
 * request, and decode checks either the 8-byte echo or a 5-byte exception reply against that
 * request. Outcomes go through setSuccess or setFailure, and handleStatus fails the frame with 263
 * or 264 depending on receiveState.
 */
package com.calmeto.powerstorage.comm;

public class WriteRegistersFrame extends ModbusFrame {

    private int startAddress;

    private short[] values;

    private int flags;

    private int reserved;

    public WriteRegistersFrame(int address, short[] values, FrameListener listener, String
            requestTag, int flags, int reserved) {
        super(listener, requestTag);
        this.startAddress = address;
        this.values = values;
        this.flags = flags;
        this.reserved = reserved;
    }

    @Override
    public long getTimeout() {
        // Longer than the base value of 30.
        return 200;
    }

    @Override
    public int encode(byte[] bytes) {
        if (bytes == null) {
            return 0;
        } else if (bytes.length < 9 + values.length * 2) {
            return 0;
        } else {
            bytes[0] = (byte) deviceAddress;
            bytes[1] = 16;
            int offset = 2;
            bytes[offset++] = (byte) (startAddress >> 8);
            bytes[offset++] = (byte) startAddress;
            bytes[offset++] = (byte) (values.length >> 8);
            bytes[offset++] = (byte) values.length;
            // The byte count is a single byte, twice the register count.
            bytes[offset++] = (byte) (values.length * 2);

            for (int i = 0; i < values.length; ++i) {
                // Each value is written high byte first.
                bytes[offset++] = (byte) (values[i] >> 8);
                bytes[offset++] = (byte) values[i];
            }

            short crc = crc16(bytes, 0, offset);
            bytes[offset++] = (byte) (crc >> 8);
            bytes[offset++] = (byte) crc;
            return offset;
        }
    }

    @Override
    public int decode(byte[] bytes, int len) {
        if (len == 5) {
            short crc = (short) ((short) bytes[3] << 8 | bytes[4] & 255);
            short calcCrc = crc16(bytes, 0, 3);
            if (calcCrc != crc) {
                // not an exception response, keep receiving
                return 0;
            } else if (((byte) deviceAddress) != bytes[0]) {
                this.setFailure(258);
                return 2;
            } else if (-112 != bytes[1]) {
                this.setFailure(259);
                return 2;
            } else {
                // As in ReadRegistersFrame, the exception code becomes the result code of a
                // success.
                this.setSuccess(bytes[2] & 255);
                return 1;
            }
        } else if (len < 8) {
            // With fewer than 8 bytes received, receiving continues.
            return 0;
        } else {
            // A normal reply echoes the address, function, start address and quantity, then the
            // CRC in bytes 6 and 7.
            short crc = (short) ((short) bytes[6] << 8 | bytes[7] & 255);
            short calcCrc = crc16(bytes, 0, 6);
            if (calcCrc != crc) {
                this.setFailure(260);
                return 2;
            } else if (((byte) deviceAddress) != bytes[0]) {
                this.setFailure(258);
                return 2;
            } else if (bytes[1] != 16) {
                this.setFailure(259);
                return 2;
            } else {
                // Each echoed field is compared with the request. A mismatched address fails with
                // 262 and a mismatched quantity with 261.
                int regAddress = (bytes[2] & 255) << 8 | bytes[3] & 255;
                if (regAddress != startAddress) {
                    this.setFailure(262);
                    return 2;
                } else {
                    int regCount = (short) ((short) bytes[4] << 8 | bytes[5] & 255);
                    if (regCount != values.length) {
                        this.setFailure(261);
                        return 2;
                    } else {
                        this.setSuccess(0);
                        return 1;
                    }
                }
            }
        }
    }

    @Override
    public void handleStatus(int receiveState) {
        if (receiveState == 0) {
            this.setFailure(263);
        } else {
            this.setFailure(264);
        }

    }
}
