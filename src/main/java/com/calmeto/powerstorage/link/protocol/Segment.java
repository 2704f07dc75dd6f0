package com.calmeto.powerstorage.link.protocol;

import com.calmeto.powerstorage.link.util.ByteUtil;
import com.calmeto.powerstorage.link.util.StringUtil;

/**
 * One run of registers from sreg to ereg; frame builders size it from dat.length, one entry per
 * register.
 */
public class Segment {

	public short sreg = 0;
	public short ereg = 0;
	public short[] dat = null;

	@Override
	public String toString() {
		return StringUtil.format("sreg: %04X, ereg: %04X, dat: (%s)", sreg, ereg,
				ByteUtil.toHexString(ByteUtil.shortsToBytes(dat)));
	}
}
