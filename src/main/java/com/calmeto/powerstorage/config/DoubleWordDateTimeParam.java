/*
 * Shows a two-register value as a date and time packed into bit fields, and also exposes the raw
 * packed number. The current registers come from getWords and are read from offset 0.
 */
package com.calmeto.powerstorage.config;

import java.util.Locale;

public class DoubleWordDateTimeParam extends DataBlock{
	
	//读/写寄存器的个数
	private static int registerCount = 2;
	
	public DoubleWordDateTimeParam(String id, int startAddress,
			String name, String description) {
		super(id, startAddress, name, description);
		
	}

	@Override
	public int getWordCount() {
		return registerCount;
	}
	
	@Override
	public String formatValue(short[] words, int offset) {
		String result = null;
		if(words == null || (getWordCount() + offset) > words.length) {
			return result;
		}
		// The first word is the high half. From the top, the fields are 6 bits of years after
		// 2000, then 4 month, 5 day, 5 hour, 6 minute and 6 second bits, so words 0x619E and
		// 0xA7AD give "2024-06-15 10:30:45".
		int temp = (words[0 + offset]& 0x0000FFFF) << 16 | (words[1 + offset]& 0x0000FFFF);
		result = String.format(Locale.getDefault(), "%04d-%02d-%02d %02d:%02d:%02d", ((temp & 0xFC000000) >>> 26) + 2000,
				(temp & 0x03C00000) >>> 22, (temp & 0x003E0000) >>> 17, (temp & 0x0001F000) >>> 12,
				(temp & 0x00000FC0) >>> 6, temp & 0x0000003F);
		return result;
	}

	@Override
	public short[] parseValue(String inputValue) {
		return null;
	}
	@Override
	public Double decodeValue(short[] words, int offset) {
		Double result = null;
		if(words == null || (getWordCount() + offset) > words.length) {
			return result;
		}
		long v = (words[0 + offset]& 0x0000FFFF) << 16 | (words[1 + offset]& 0x0000FFFF);
		// Assigning the int to a long sign-extends it, so masking to 32 bits turns the pair into
		// an unsigned number.
		v = v & 0x00000000FFFFFFFFL;
		result = Double.valueOf(v); 
		return result;
	}
	@Override
	public String getValueText() {
		return formatValue(getWords(), 0);
	}

	@Override
	public Double getValue() {
		return decodeValue(getWords(), 0);
	}

	@Override
	public String getTypeName() {
		return this.getClass().getSimpleName();
	}


}
