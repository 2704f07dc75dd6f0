package com.calmeto.powerstorage.link.protocol;

import com.calmeto.powerstorage.link.util.ByteUtil;
import com.calmeto.powerstorage.link.util.StringUtil;

/**
 * Carries a tunnelled Modbus RTU frame after the header (fcode 4).
 */
public class InputPdu extends Pdu {

	public byte[] pars;

	@Override
	public byte[] toBytes() {
		// Only tid, devcode and devaddr go into the frame from the header. pars is handed to the
		// codec as is.
		return PduCodec.buildInputFrame(header.tid, header.devcode, header.devaddr, pars);
	}

	@Override
	public String toString() {
		return StringUtil.format("%s, pars: (%s)", header, ByteUtil.toHexString(pars));
	}
}
