/*
 * Turns one register into a real number by multiplying its signed or unsigned value by a scale
 * factor and shows it with fixed decimals. Entered numbers are turned back into the register once
 * the rule from getRule accepts them.
 */
package com.calmeto.powerstorage.config;

public class ScaledParam extends DataBlock{
	
	//读/写寄存器的个数
	private static int registerCount = 1;
	//是否为无符号数
	private boolean unsigned;
	//倍率系数
	private double scale;
	//显示时的小数数位的个数
	private int decimals;
	//显示时的格式化字符串
	private String format;
	
	public ScaledParam(String id, int startAddress, String name, boolean unsigned, String unit,
			double scale, int decimals, String description) {
		
		super(id, startAddress, name, description);
		
		// The scale must be positive because parseValue multiplies by its inverse; negative
		// decimals are rejected as well.
		if(scale <= 0 || decimals < 0) {
			throw new IllegalArgumentException("mufactor or digits is null");
		}
		if(registerCount + startAddress > 65535) {
			throw new IllegalArgumentException("startAddress is invalid");
		}
		
		setUnit(unit);
		
		this.unsigned = unsigned;
		this.scale = scale;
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
		
		// With scale 0.01 and two decimals, 0xFF38 reads as -200 and shows "-2.00" when signed, or
		// reads as 65336 and shows "653.36" when unsigned.
		double temp = unsigned ? words[0 + offset]& 0x0000FFFF : words[0 + offset];
		temp *= scale;
		
		// A zero value prints as "0" whatever the number of decimals.
		if(temp == 0) {
			result = "0";
		}else {
			result = String.format(format, temp);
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
		// Unparseable text leaves temp null and gives null. The rule checks the number as entered,
		// before scaling.
		if(temp != null && (this.getRule() == null || this.getRule().isValid(temp))) {
			// With scale 0.01, "-2" becomes -200 and is stored as 0xFF38.
			result = new short[1];
			// Rounded to the nearest step; out-of-range values wrap.
			result[0] = (short) Math.round(temp * (1/scale)) ;
		}
		return result;
	}
	@Override
	public Double decodeValue(short[] words, int offset) {
		Double result = null;
		if(words == null || (getWordCount() + offset) > words.length) {
			return result;
		}
		
		result = (unsigned ? words[0 + offset]& 0x0000FFFF : words[0 + offset]) * scale;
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
