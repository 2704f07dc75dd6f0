/*
 * Shows one register as four lowercase hex digits and turns hex text back into that register. The
 * parsed number is checked against the rule from getRule first.
 */
package com.calmeto.powerstorage.config;

public class HexRegisterParam extends DataBlock{
	
	private static int registerCount = 1;
	
	public HexRegisterParam(String id, int startAddress,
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
		result = Integer.toHexString(words[0 + offset] & 0x0000FFFF);
		// Pads on the left to four digits; for example, 0x00AB gives "00ab".
		if(result.length() < 4) {
			String zeros = "0000";
			result = zeros.substring(0, 4 - result.length()) + result;
		}
		return result;
	}

	@Override
	public short[] parseValue(String inputValue) {
		short[] result = null;
		if(inputValue == null || inputValue.isEmpty()) {
			return result;
		}
		Integer temp = null;
		try {
			// Parsing uses base 16, so "ff" and "FF" both give 255 and a leading sign is accepted.
			// Text that fails to parse leaves temp null.
			temp = Integer.parseInt(inputValue, 16);
		} catch (Throwable e) {
		}
		
		if(temp == null) {
			return result;
		}
		Double dtemp = (double)temp;
		if(this.getRule() == null || this.getRule().isValid(dtemp)) {
			result = new short[1];
			// Only the low 16 bits are kept, so 0xFFFF is stored as -1 with the same bits.
			result[0] = temp.shortValue();
		}
			
		return result;
	}
	@Override
	public Double decodeValue(short[] words, int offset) {
		Double result = null;
		if(words == null || (getWordCount() + offset) > words.length) {
			return result;
		}
		result = Double.valueOf(words[0 + offset]& 0x0000FFFF); 
		return result;
	}
	
	@Override
	public int getStepSize() {
		return 4;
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
