package com.calmeto.powerstorage.link.protocol;

import com.calmeto.powerstorage.link.util.ByteUtil;
import com.calmeto.powerstorage.link.util.StringUtil;

/**
 * Carries a Modbus RTU request to be tunnelled to the device (fcode 4).
 */
public class OutputPdu extends Pdu {

	public byte[] data;

	@Override
	public byte[] toBytes() {
		// Uses the same builder as InputPdu, so both directions share one frame layout.
		return PduCodec.buildInputFrame(header.tid, header.devcode, header.devaddr, data);
	}

	@Override
	public String toString() {
		return StringUtil.format("%s, data: (%s)", header, ByteUtil.toHexString(data));
	}
}
