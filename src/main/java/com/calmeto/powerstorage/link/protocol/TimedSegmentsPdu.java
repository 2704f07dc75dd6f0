/*
 * Like SegmentsPdu, but carries a time stamp and uses fcode 19. buildTimeSegmentsFrame writes the
 * six time bytes only when segments decode to at least one segment, so null, empty or malformed
 * segment bytes give a 9-byte frame with just code.
 */
package com.calmeto.powerstorage.link.protocol;

import com.calmeto.powerstorage.link.util.ByteUtil;
import com.calmeto.powerstorage.link.util.StringUtil;

public class TimedSegmentsPdu extends Pdu {

	public byte code;
	public byte year;
	public byte month;
	public byte day;
	public byte hour;
	public byte minute;
	public byte second;
	public byte[] segments = null;

	@Override
	public byte[] toBytes() {
		return PduCodec.buildTimeSegmentsFrame(header.tid, header.devcode, header.devaddr, code, year, month, day, hour,
				minute, second, segments == null ? null : PduCodec.parseSegments(segments, 0, segments.length));
	}

	@Override
	public String toString() {
		return StringUtil.format(
				"%s, code: %02X, y: %02X, m: %02X, d: %02X, h: %02X, mi: %02X, s: %02X, segments: %s", header, code,
				year, month, day, hour, minute, second, segments == null ? null : ByteUtil.toHexString(segments));
	}
}
