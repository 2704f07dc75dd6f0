package com.calmeto.powerstorage.link.protocol;

import com.calmeto.powerstorage.link.util.StringUtil;

/**
 * Register range request: toBytes writes the 13-byte fcode 18 frame that parseRange reads back,
 * with code as the last byte.
 */
public class RegisterRangePdu extends Pdu {

	public short sreg;
	public short ereg;
	public byte code;

	@Override
	public byte[] toBytes() {
		return PduCodec.buildRangeFrame(header.tid, header.devcode, header.devaddr, sreg, ereg, code);
	}

	@Override
	public String toString() {
		return StringUtil.format("%s, sreg: %04X, ereg: %04X, code: %02X", header, sreg, ereg, code);
	}
}
