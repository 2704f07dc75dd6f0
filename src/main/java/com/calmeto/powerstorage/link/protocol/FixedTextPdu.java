/*
 * Serializes a text-carrying PDU through PduCodec from the header's tid, devcode and devaddr, and
 * prints the header with the text for logging.
 */
package com.calmeto.powerstorage.link.protocol;

import com.calmeto.powerstorage.link.util.StringUtil;

/**
 * Carries a 14-byte text after the header (fcode 1).
 */
public class FixedTextPdu extends Pdu {

	public String text;

	@Override
	public byte[] toBytes() {
		return PduCodec.buildFixedTextFrame(header.tid, header.devcode, header.devaddr, text);
	}

	@Override
	public String toString() {
		return StringUtil.format("%s, text: %s", header, text);
	}
}
