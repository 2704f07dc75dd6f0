/*
 * Encodes and decodes link frames, each opening with an eight-byte header whose byte 7, the fcode,
 * selects the body layout. Build methods allocate the array at its final size, fill the header
 * through writeHeader so len follows from that size, then place body fields at fixed offsets from
 * byte 8. parsePdu sends an incoming frame to one parser by fcode, and each parser checks the
 * given length and returns null, after logging, when the body does not fit. Segment areas are
 * checked on parse but kept raw; parseSegments turns them into Segment objects when a Pdu is
 * encoded again.
 */
package com.calmeto.powerstorage.link.protocol;

import java.util.ArrayList;

import com.calmeto.powerstorage.link.util.ByteUtil;
import com.calmeto.powerstorage.link.util.Logger;

public final class PduCodec {

	/**
	 * Needs at least eight bytes from coff. len is widened without sign, so bytes FF FF give
	 * 65535, while tid and devcode keep readShort's sign.
	 */
	public static final FrameHeader parseHeader(byte[] frame, int coff, int length) {
		FrameHeader header = new FrameHeader();
		header.tid = ByteUtil.readShort(frame, coff);
		header.devcode = ByteUtil.readShort(frame, coff + 2);
		header.len = ByteUtil.readShort(frame, coff + 4) & 0xFFFF;
		header.devaddr = frame[coff + 6];
		header.fcode = frame[coff + 7];
		return header;
	}

	/**
	 * Writes from index 0, so frame must already have its final size; a 10-byte read frame gets
	 * len 4.
	 */
	public static final void writeHeader(short tid, short devcode, byte devaddr, byte fcode, byte[] frame) {
		System.arraycopy(ByteUtil.shortToBytes(tid), 0, frame, 0, 2);
		System.arraycopy(ByteUtil.shortToBytes(devcode), 0, frame, 2, 2);
		// length counts from devaddr to the end of the frame
		System.arraycopy(ByteUtil.shortToBytes((short) (frame.length - 6)), 0, frame, 4, 2);
		frame[6] = devaddr;
		frame[7] = fcode;
	}

	/**
	 * Each segment takes 4 + 2 * dat.length bytes from coff, which the caller must have allocated;
	 * the moved coff stays local.
	 */
	public static final void writeSegments(Segment[] segments, byte[] frame, int coff) {
		for (int i = 0; i < segments.length; i++) {
			System.arraycopy(ByteUtil.shortToBytes(segments[i].sreg), 0, frame, coff, 2);
			coff += 2;
			System.arraycopy(ByteUtil.shortToBytes(segments[i].ereg), 0, frame, coff, 2);
			coff += 2;
			System.arraycopy(ByteUtil.shortsToBytes(segments[i].dat), 0, frame, coff, segments[i].dat.length * 2);
			coff += segments[i].dat.length * 2;
		}
	}

	/**
	 * Status lands at byte 8 and par at byte 9, the order parseStatus reads, though par comes
	 * first in the parameters.
	 */
	public static final byte[] buildReadFrame(short tid, short devcode, byte devaddr, byte par, byte status) {
		byte[] frame = new byte[10];
		writeHeader(tid, devcode, devaddr, (byte) 3, frame);
		frame[8] = status;
		frame[9] = par;
		return frame;
	}

	public static final byte[] buildTimeSegmentsFrame(short tid, short devcode, byte devaddr, byte code, byte y,
			byte m, byte d, byte h, byte mi, byte s, Segment[] segments) {
		int num = 0;
		if (segments != null) {
			// each segment: sreg, ereg and two bytes per register
			for (int i = 0; i < segments.length; i++) {
				// E.g. one three-register segment adds 3 * 2 + 4 = 10, giving a 9 + 6 + 10 =
				// 25-byte frame with len 19.
				num += segments[i].dat.length * 2 + 4;
			}
		}

		// The six time bytes are present only with at least one segment, as parseTimedSegments
		// expects; null or an empty array gives 9 bytes.
		byte[] frame = new byte[9 + (num == 0 ? 0 : 6) + num];
		writeHeader(tid, devcode, devaddr, (byte) 19, frame);
		frame[8] = code;
		if (num != 0) {
			int coff = 9;
			frame[coff + 0] = y;
			frame[coff + 1] = m;
			frame[coff + 2] = d;
			frame[coff + 3] = h;
			frame[coff + 4] = mi;
			frame[coff + 5] = s;

			coff = coff + 6;
			writeSegments(segments, frame, coff);
		}
		return frame;
	}

	/**
	 * Same layout parseText reads; null data gives the bare 10-byte frame, which parses back with
	 * dat null.
	 */
	public static final byte[] buildWriteFrame(short tid, short devcode, byte devaddr, byte code, byte par, byte[] data) {
		byte[] frame = new byte[10 + (data == null ? 0 : data.length)];
		writeHeader(tid, devcode, devaddr, (byte) 2, frame);
		frame[8] = code;
		frame[9] = par;
		if (data != null) {
			System.arraycopy(data, 0, frame, 10, data.length);
		}
		return frame;
	}

	/**
	 * Sizes come from dat.length, but parseSegmentsPdu expects ereg - sreg + 1 registers, so each
	 * dat must hold exactly that many to parse back.
	 */
	public static final byte[] buildSegmentsFrame(short tid, short devcode, byte devaddr, byte code, byte type,
			Segment[] segments) {
		int segLen = 0;
		if (segments != null) {
			// each segment: sreg, ereg and two bytes per register
			for (int i = 0; i < segments.length; i++) {
				segLen += segments[i].dat.length * 2 + 4;
			}
		}

		byte[] frame = new byte[10 + segLen];
		writeHeader(tid, devcode, devaddr, (byte) 17, frame);
		frame[8] = code;
		frame[9] = type;
		if (segLen != 0) {
			writeSegments(segments, frame, 10);
		}
		return frame;
	}

	/**
	 * par at byte 8, then str in the platform default charset; an empty string gives 9 bytes, len
	 * 3.
	 */
	public static final byte[] buildTextFrame(short tid, short devcode, byte devaddr, byte par, String str) {
		byte[] dat = str.getBytes();
		byte[] frame = new byte[9 + dat.length];
		writeHeader(tid, devcode, devaddr, (byte) 3, frame);
		frame[8] = par;
		System.arraycopy(dat, 0, frame, 9, dat.length);
		return frame;
	}

	/**
	 * Copies exactly the first 14 encoded bytes, so str must encode to at least 14 or arraycopy
	 * throws.
	 */
	public static final byte[] buildFixedTextFrame(short tid, short devcode, byte devaddr, String str) {
		byte[] dat = str.getBytes();
		byte[] frame = new byte[22];
		writeHeader(tid, devcode, devaddr, (byte) 1, frame);
		System.arraycopy(dat, 0, frame, 8, 14);
		return frame;
	}

	/**
	 * par at byte 12 is what parseRange stores as code.
	 */
	public static final byte[] buildRangeFrame(short tid, short devcode, byte devaddr, short sreg, short ereg,
			byte par) {
		byte[] frame = new byte[13];
		writeHeader(tid, devcode, devaddr, (byte) 18, frame);
		System.arraycopy(ByteUtil.shortToBytes(sreg), 0, frame, 8, 2);
		System.arraycopy(ByteUtil.shortToBytes(ereg), 0, frame, 10, 2);
		frame[12] = par;
		return frame;
	}

	/**
	 * parsePdu sends fcode 2 to parseText, which reads the first two pars bytes as code and par
	 * and needs both.
	 */
	public static final byte[] buildRawFrame(short tid, short devcode, byte devaddr, byte[] pars) {
		byte[] frame = new byte[8 + pars.length];
		writeHeader(tid, devcode, devaddr, (byte) 2, frame);
		System.arraycopy(pars, 0, frame, 8, pars.length);
		return frame;
	}

	/**
	 * Reads byte coff + 7 before any length check, so coff + 8 bytes must exist. Null means an
	 * unknown fcode or a rejected body; length alone decides validity, not header.len. No case
	 * yields RawPdu or ValuePdu.
	 */
	public static final Pdu parsePdu(byte[] frame, int coff, int length) {
		Pdu pdu = null;
		switch (frame[coff + 7]) {
		case 1: {
			pdu = parseFixedText(frame, coff, length);
			break;
		}

		case 2: {
			pdu = parseText(frame, coff, length);
			break;
		}

		case 3: {
			pdu = parseStatus(frame, coff, length);
			break;
		}

		case 4: {
			pdu = parseInput(frame, coff, length);
			break;
		}

		case 18: {
			pdu = parseRange(frame, coff, length);
			break;
		}

		case 17: {
			pdu = parseSegmentsPdu(frame, coff, length);
			break;
		}

		case 19: {
			pdu = parseTimedSegments(frame, coff, length);
			break;
		}

		default: {
			// The guard skips building the hex string when error logging is off.
			if (Logger.isErrorEnabled()) {
				Logger.error("unsupported fcode, pdu: %s", ByteUtil.toHexString(frame, coff, length));
			}
		}
		}
		return pdu;
	}

	/**
	 * Empty pars gives an 8-byte frame that parseInput rejects.
	 */
	public static final byte[] buildInputFrame(short tid, short devcode, byte devaddr, byte[] pars) {
		byte[] frame = new byte[8 + pars.length];
		writeHeader(tid, devcode, devaddr, (byte) 4, frame);
		System.arraycopy(pars, 0, frame, 8, pars.length);
		return frame;
	}

	/**
	 * Each segment is unsigned sreg and ereg, then ereg - sreg + 1 registers. E.g. sreg 0x10, ereg
	 * 0x11: num 2, so 8 bytes; length 8 yields one segment. Length 0 returns an empty array; ereg
	 * below sreg or a short run returns null.
	 */
	public static final Segment[] parseSegments(byte[] buff, int coff, int length) {
		Segment[] segments = null;
		ArrayList<Segment> lstSegments = new ArrayList<Segment>();

		int ereg;
		int sreg;
		Segment seg;
		int loff = length;
		int loc = coff;
		// Fewer than four leftover bytes cannot hold sreg and ereg and reject the whole buffer.
		while (loff > 0) {
			if (loff < 4) {
				return null;
			}
			seg = new Segment();
			sreg = ByteUtil.toUnsignedInt(ByteUtil.readShort(buff, loc));
			loc += 2;
			ereg = ByteUtil.toUnsignedInt(ByteUtil.readShort(buff, loc));
			loc += 2;
			if (ereg >= sreg) {
				int num = ereg - sreg + 1;
				// loff still includes the four bytes just read, so this compares the whole segment
				// size.
				if (loff >= num * 2 + 4) {
					seg.sreg = (short) sreg;
					seg.ereg = (short) ereg;
					seg.dat = new short[num];
					for (int i = 0; i < seg.dat.length; i++) {
						seg.dat[i] = ByteUtil.readShort(buff, loc);
						loc += 2;
					}
					lstSegments.add(seg);
					loff -= num * 2 + 4;
				} else {
					if (Logger.isErrorEnabled()) {
						Logger.error("segments format error: %s", ByteUtil.toHexString(buff, coff, length));
					}
					return null;
				}
			} else {
				if (Logger.isErrorEnabled()) {
					Logger.error("segments format error: %s", ByteUtil.toHexString(buff, coff, length));
				}
				return null;
			}
		}

		segments = new Segment[lstSegments.size()];
		for (int i = 0; i < segments.length; i++) {
			segments[i] = lstSegments.get(i);
		}
		return segments;
	}

	/**
	 * All 14 bytes decode in the default charset, trailing zero bytes included.
	 */
	public static final FixedTextPdu parseFixedText(byte[] frame, int coff, int length) {
		FixedTextPdu pdu = null;
		if (length == 22) {
			pdu = new FixedTextPdu();
			pdu.header = parseHeader(frame, coff, length);
			pdu.text = new String(frame, coff + 8, 14);
		} else {
			if (Logger.isErrorEnabled()) {
				Logger.error("PDU format error: %s", ByteUtil.toHexString(frame, coff, length));
			}
		}
		return pdu;
	}

	/**
	 * Exactly 10 bytes leaves dat null, not an empty string.
	 */
	public static final StringPdu parseText(byte[] frame, int coff, int length) {
		StringPdu pdu = null;
		if (length >= 10) {
			pdu = new StringPdu();
			pdu.header = parseHeader(frame, coff, length);
			pdu.code = frame[coff + 8];
			pdu.par = frame[coff + 9];
			pdu.dat = length > 10 ? new String(frame, coff + 10, length - 10) : null;
		} else {
			if (Logger.isErrorEnabled()) {
				Logger.error("PDU format error: %s", ByteUtil.toHexString(frame, coff, length));
			}
		}
		return pdu;
	}

	public static final StatusPdu parseStatus(byte[] frame, int coff, int length) {
		StatusPdu pdu = null;
		if (length == 10) {
			pdu = new StatusPdu();
			pdu.header = parseHeader(frame, coff, length);
			pdu.status = frame[coff + 8];
			pdu.par = frame[coff + 9];
		} else {
			if (Logger.isErrorEnabled()) {
				Logger.error("PDU format error: %s", ByteUtil.toHexString(frame, coff, length));
			}
		}
		return pdu;
	}

	/**
	 * pars gets every byte after the header, e.g. 12 bytes give four.
	 */
	public static final InputPdu parseInput(byte[] frame, int coff, int length) {
		InputPdu pdu = null;
		if (length >= 9) {
			pdu = new InputPdu();
			pdu.header = parseHeader(frame, coff, length);
			pdu.pars = new byte[length - 8];
			System.arraycopy(frame, coff + 8, pdu.pars, 0, pdu.pars.length);
		} else {
			if (Logger.isErrorEnabled()) {
				Logger.error("PDU format error: %s", ByteUtil.toHexString(frame, coff, length));
			}
		}
		return pdu;
	}

	/**
	 * Walks the segment chain only to check it, then copies it unchanged; a 10-byte frame leaves
	 * segments null, and any failed check returns null.
	 */
	public static final SegmentsPdu parseSegmentsPdu(byte[] frame, int coff, int length) {
		SegmentsPdu pdu = null;
		if (length >= 10) {
			pdu = new SegmentsPdu();
			pdu.header = parseHeader(frame, coff, length);
			pdu.code = frame[coff + 8];
			pdu.type = frame[coff + 9];
			if (length != 10) {
				int num, loff = length - 10;
				int loc = coff + 10;
				while (loff > 0) {
					// Six bytes is a segment's minimum: sreg, ereg and at least one register.
					if (loff >= 6) {
						int sreg = ByteUtil.toUnsignedInt(ByteUtil.readShort(frame, loc + 0));
						int ereg = ByteUtil.toUnsignedInt(ByteUtil.readShort(frame, loc + 2));
						if (ereg >= sreg) {
							// E.g. sreg 0x20, ereg 0x22: num 3, spanning 10 bytes, so a 20-byte
							// frame with it ends at loff 0.
							num = ereg - sreg + 1;
							if (loff >= num * 2 + 4) {
								loc += num * 2 + 4;
								loff -= num * 2 + 4;
							} else {
								if (Logger.isErrorEnabled()) {
									Logger.error("PDU format error: %s", ByteUtil.toHexString(frame, coff, length));
								}
								return null;
							}
						} else {
							if (Logger.isErrorEnabled()) {
								Logger.error("PDU format error, ereg: %04X, sreg: %04X, pdu: %s", ereg, sreg,
										ByteUtil.toHexString(frame, coff, length));
							}
							return null;
						}
					} else {
						if (Logger.isErrorEnabled()) {
							Logger.error("PDU format error: %s", ByteUtil.toHexString(frame, coff, length));
						}
						return null;
					}
				}

				pdu.segments = new byte[length - 10];
				System.arraycopy(frame, coff + 10, pdu.segments, 0, pdu.segments.length);
			}
		} else {
			if (Logger.isErrorEnabled()) {
				Logger.error("PDU format error: %s", ByteUtil.toHexString(frame, coff, length));
			}
		}
		return pdu;
	}

	/**
	 * sreg and ereg keep readShort's sign, unlike the unsigned segment checks.
	 */
	public static final RegisterRangePdu parseRange(byte[] frame, int coff, int length) {
		RegisterRangePdu pdu = null;
		if (length == 13) {
			pdu = new RegisterRangePdu();
			pdu.header = parseHeader(frame, coff, length);
			pdu.sreg = ByteUtil.readShort(frame, coff + 8);
			pdu.ereg = ByteUtil.readShort(frame, coff + 10);
			pdu.code = frame[coff + 12];
		} else {
			if (Logger.isErrorEnabled()) {
				Logger.error("PDU format error: %s", ByteUtil.toHexString(frame, coff, length));
			}
		}
		return pdu;
	}

	/**
	 * Accepts 9 bytes (code only, time fields zero, segments null) or 21 and up (time at 9,
	 * segments from 15, checked as in parseSegmentsPdu); 10 to 20 is rejected.
	 */
	public static final TimedSegmentsPdu parseTimedSegments(byte[] frame, int coff, int length) {
		TimedSegmentsPdu pdu = null;
		if (length >= 9) {
			pdu = new TimedSegmentsPdu();
			pdu.header = parseHeader(frame, coff, length);
			pdu.code = frame[coff + 8];
			if (length == 9) {
				// code only, no time and no segments
			} else if (length >= 21) {
				int num, loff = length - 15;
				int loc = coff + 15;
				pdu.year = frame[coff + 9];
				pdu.month = frame[coff + 10];
				pdu.day = frame[coff + 11];
				pdu.hour = frame[coff + 12];
				pdu.minute = frame[coff + 13];
				pdu.second = frame[coff + 14];

				while (loff > 0) {
					if (loff >= 6) {
						int sreg = ByteUtil.toUnsignedInt(ByteUtil.readShort(frame, loc + 0));
						int ereg = ByteUtil.toUnsignedInt(ByteUtil.readShort(frame, loc + 2));
						if (ereg >= sreg) {
							num = ereg - sreg + 1;
							if (loff >= num * 2 + 4) {
								loc += num * 2 + 4;
								loff -= num * 2 + 4;
							} else {
								if (Logger.isErrorEnabled()) {
									Logger.error("PDU format error: %s", ByteUtil.toHexString(frame, coff, length));
								}
								return null;
							}
						} else {
							if (Logger.isErrorEnabled()) {
								Logger.error("PDU format error: %s", ByteUtil.toHexString(frame, coff, length));
							}
							return null;
						}
					} else {
						if (Logger.isErrorEnabled()) {
							Logger.error("PDU format error: %s", ByteUtil.toHexString(frame, coff, length));
						}
						return null;
					}
				}

				pdu.segments = new byte[length - 15];
				System.arraycopy(frame, coff + 15, pdu.segments, 0, pdu.segments.length);
			} else {
				if (Logger.isErrorEnabled()) {
					Logger.error("PDU format error: %s", ByteUtil.toHexString(frame, coff, length));
				}
				pdu = null;
			}
		} else {
			if (Logger.isErrorEnabled()) {
				Logger.error("PDU format error: %s", ByteUtil.toHexString(frame, coff, length));
			}
		}
		return pdu;
	}
}
