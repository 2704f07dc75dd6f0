package com.calmeto.powerstorage.link.protocol;

import com.calmeto.powerstorage.link.util.StringUtil;

/**
 * Status reply in a 10-byte fcode 3 frame; buildReadFrame writes status at byte 8 and par at 9.
 */
public class StatusPdu extends Pdu {

	public byte status;
	public byte par;

	@Override
	public byte[] toBytes() {
		return PduCodec.buildReadFrame(header.tid, header.devcode, header.devaddr, par, status);
	}

	@Override
	public String toString() {
		return StringUtil.format("%s, par: %04X, status: %02X", header, par, status);
	}
}
