/*
 * Static helpers for byte and number conversions: dotted IPv4 text, spaced hex dumps, and
 * big-endian 16-bit packing.
 */
package com.calmeto.powerstorage.link.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public final class ByteUtil 
{
    public static final String ipToString(final long ipLong) 
    {
        final StringBuilder sb = new StringBuilder();
        sb.append(ipLong & 0xFFL).append(".");
        sb.append(ipLong >> 8 & 0xFFL).append(".");
        sb.append(ipLong >> 16 & 0xFFL).append(".");
        sb.append(ipLong >> 24 & 0xFFL);
        return sb.toString();
    }
    
    public static final String toHexString(final byte[] bindata) 
    {
        return toHexString(bindata, 0, bindata.length);
    }
    
    /**
     * length is a count of bytes starting at startIndex, not an end position; for
     * example (buf, 2, 3) prints bytes 2 through 4. A count below 1 gives an empty string.
     */
    public static final String toHexString(final byte[] bindata, final int startIndex, final int length) 
    {
        if (length >= 1) 
        {
            final ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
            final PrintStream ps = new PrintStream(byteArray);
            for (int i = 0; i < length - 1; ++i) 
            {
                ps.printf("%02X ", bindata[startIndex + i]);
            }
            // The last byte is printed without a trailing space, so {0x0A, (byte)0xFF} gives "0A
            // FF".
            ps.printf("%02X", bindata[length - 1 + startIndex]);
            return byteArray.toString();
        }
        return "";
    }
    
    /**
     * Big-endian, so bytes {0x12, 0x34} give 0x1234. Masking the low byte with 0xFF keeps a
     * negative byte such as 0x80 from sign-extending over the high byte.
     */
    public static final short readShort(final byte[] bytes, final int start) 
    {
        short value = 0;
        value |= (short)((short)(bytes[start + 0] << 8) & 0xFF00);
        value |= (short)((short)bytes[start + 1] & 0xFF);
        return value;
    }
    
    /**
     * Reverses readShort with the high byte first, so 0x1234 gives {0x12, 0x34}.
     */
    public static final byte[] shortToBytes(final short n) 
    {
        final byte[] buffer = new byte[2];
        buffer[0] = (byte)(n >> 8 & 0xFF);
        buffer[1] = (byte)(n & 0xFF);
        return buffer;
    }
    
    /**
     * Packs each value big-endian, two bytes per short, in array order.
     */
    public static final byte[] shortsToBytes(final short[] shorts) 
    {
        final byte[] buffer = new byte[shorts.length * 2];
        for (int i = 0; i < shorts.length; ++i) 
        {
            buffer[i * 2 + 0] = (byte)(shorts[i] >> 8 & 0xFF);
            buffer[i * 2 + 1] = (byte)(shorts[i] & 0xFF);
        }
        return buffer;
    }
    
    public static final int toUnsignedInt(final short shortNumber) 
    {
        // For example, (short)-1 becomes 65535.
        return 0xFFFF & shortNumber;
    }
}
