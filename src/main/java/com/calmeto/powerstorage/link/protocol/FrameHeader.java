/*
 * Holds the eight header fields that PduCodec reads and writes, and prints them in hex.
 */
package com.calmeto.powerstorage.link.protocol;

import com.calmeto.powerstorage.link.util.StringUtil;

public class FrameHeader {

	public short tid;
	public short devcode;
	/**
	 * Kept as an int so parseHeader's unsigned 16-bit value, 0 to 65535, fits.
	 */
	public int len; // comm-addr～数据域的长度
	public byte devaddr;
	public byte fcode; // 功能码

	@Override
	public String toString() {
		return StringUtil.format("tid: %04X, devcode: %04X, len: %04X, devaddr: %02X, fcode: %02X", tid, devcode, len,
				devaddr, fcode);
	}
}
