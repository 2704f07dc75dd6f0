/*
 * Keeps the segment area as the raw bytes parseSegmentsPdu copied; toBytes decodes them with
 * parseSegments and rebuilds an fcode 17 frame. Bytes parseSegments rejects become null, so the
 * frame goes out without segments.
 */
package com.calmeto.powerstorage.link.protocol;

import com.calmeto.powerstorage.link.util.ByteUtil;
import com.calmeto.powerstorage.link.util.StringUtil;

public class SegmentsPdu extends Pdu {

	public byte code;
	public byte type;
	public byte[] segments = null;

	@Override
	public byte[] toBytes() {
		return PduCodec.buildSegmentsFrame(header.tid, header.devcode, header.devaddr, code, type,
				segments == null ? null : PduCodec.parseSegments(segments, 0, segments.length));
	}

	@Override
	public String toString() {
		return StringUtil.format("%s, code: %02X, type: %02X, segments: %s", header, code, type,
				segments == null ? null : ByteUtil.toHexString(segments));
	}
}
