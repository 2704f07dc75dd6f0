package com.calmeto.powerstorage.link.protocol;

import com.calmeto.powerstorage.link.util.StringUtil;

/**
 * Sends par and val's default-charset bytes after an fcode 3 header; val must not be null.
 */
public class ValuePdu extends Pdu {

	public byte par;
	public String val;

	@Override
	public byte[] toBytes() {
		return PduCodec.buildTextFrame(header.tid, header.devcode, header.devaddr, par, val);
	}

	@Override
	public String toString() {
		return StringUtil.format("%s, par: %04X, val: %s", header, par, val);
	}
}
