/*
 * Shows and edits an IEEE 754 single-precision float stored across two registers, high word first,
 * formatted with a fixed number of decimals. Entered text is checked by the rule from getRule
 * before it is encoded.
 */
package com.calmeto.powerstorage.config;

//  float(2 registers)
public class FloatParam extends DataBlock{
	
	//读/写寄存器的个数
	private static int registerCount = 2;
	//显示时的小数数位的个数
	private int decimals;
	//显示时的格式化字符串
	private String format;
	
	public FloatParam(String id, int startAddress, String name, String unit,
			int decimals, String description) {
		
		super(id, startAddress, name, description);
		
		if(decimals < 0) {
			throw new IllegalArgumentException("digits is null");
		}
		// Both registers must fit below address 65535, so startAddress can be at most 65533.
		if(registerCount + startAddress > 65535) {
			throw new IllegalArgumentException("startAddress is invalid");
		}
		
		setUnit(unit);
		
		this.decimals = decimals;
		
		format = "%." + String.valueOf(decimals) + "f";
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
		// The words are joined high-first into raw float bits; for example, 0x4049 and 0x0FDB give
		// about 3.1415927, shown as "3.14" with two decimals.
		double value = Float.intBitsToFloat((((words[0 + offset]& 0x0000FFFF) << 16) | (words[1 + offset]& 0x0000FFFF)));
		// Both 0.0 and -0.0 compare equal to zero, so either prints as a bare "0" with no
		// decimals.
		if(value == 0) {
			result = "0";
		}else {
			result = String.format(format, value);
		}
		return result;
	}

	@Override
	public short[] parseValue(String inputValue) {
		short[] result = null;
		if(inputValue == null || inputValue.isEmpty()) {
			return result;
		}
		Double temp = null;
		try {
			temp = Double.parseDouble(inputValue);
		} catch (Throwable e) {
		}
		// Text that fails to parse leaves temp null, so the result is null. The rule sees the full
		// double before it is narrowed to float.
		if(temp != null && (this.getRule() == null || this.getRule().isValid(temp))) {
			result = new short[2];
			int ivalue = Float.floatToIntBits((float)((double)temp));
			// The bits are split high word first to match formatValue; for example, "1.5" gives
			// 0x3FC0 and 0x0000.
			result[0] = (short) (ivalue >> 16 & 0xFFFF) ;
			result[1] = (short) (ivalue & 0xFFFF) ;
		}
		return result;
	}
	@Override
	public Double decodeValue(short[] words, int offset) {
		Double result = null;
		if(words == null || (getWordCount() + offset) > words.length) {
			return result;
		}
		result = Double.valueOf(Float.intBitsToFloat((((words[0 + offset]& 0x0000FFFF) << 16) | (words[1 + offset]& 0x0000FFFF)))); 
		return result;
	}
	
	@Override
	public int getStepSize() {
		return 1;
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
