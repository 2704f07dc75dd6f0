/*
 * Carries a header and arbitrary payload; toBytes sends pars after the header with fcode 2
 * whatever header.fcode holds.
 */
package com.calmeto.powerstorage.link.protocol;

import com.calmeto.powerstorage.link.util.ByteUtil;
import com.calmeto.powerstorage.link.util.StringUtil;

public class RawPdu extends Pdu {

	public byte[] pars;

	@Override
	public byte[] toBytes() {
		return PduCodec.buildRawFrame(header.tid, header.devcode, header.devaddr, pars);
	}

	@Override
	public String toString() {
		return StringUtil.format("%s, pars: (%s)", header, ByteUtil.toHexString(pars));
	}
}
