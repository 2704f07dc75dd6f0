package com.calmeto.powerstorage.link.protocol;

import com.calmeto.powerstorage.link.util.StringUtil;

/**
 * Built by parseText from fcode 2 frames; toBytes writes code, par and dat's default-charset bytes
 * back, omitting dat when null.
 */
public class StringPdu extends Pdu {

	public byte code;
	public byte par;
	public String dat;

	@Override
	public byte[] toBytes() {
		return PduCodec.buildWriteFrame(header.tid, header.devcode, header.devaddr, code, par,
				(dat != null) ? dat.getBytes() : null);
	}

	@Override
	public String toString() {
		return StringUtil.format("%s, par: %04X, dat: %s", header, par, dat);
	}
}
