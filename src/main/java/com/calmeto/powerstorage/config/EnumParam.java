/*
 * Maps one register's unsigned value to a text label through a table filled by addValue, and maps
 * a label back to its register value. getValue gives the raw number rather than the label.
 */
package com.calmeto.powerstorage.config;

import java.util.LinkedHashMap;
import java.util.Map;

public class EnumParam extends DataBlock {
	
	//读/写寄存器的个数
	private static int registerCount = 1;
	//枚举类型项的映射表 <实际值(非逻辑值)-字符串展示的枚举项>
	private LinkedHashMap<Integer, String> valueMap;
	
	public EnumParam(String id, int startAddress,
			String name, String description) {
		super(id, startAddress, name, description);
		// The one register must fit the address space, so startAddress can be at most 65534.
		if(registerCount + startAddress > 65535) {
			throw new IllegalArgumentException("startAddress is invalid");
		}
		valueMap = new LinkedHashMap<Integer, String>();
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
		Integer key = words[0 + offset] & 0x0000FFFF;
		// Register values without a label give null.
		if(valueMap.containsKey(key)) {
			result = valueMap.get(key);
		}
		return result;
	}
	
	/**
	 * 新增枚举项
	 * @param key 枚举项的顺序值
	 * @param value 枚举项的字符串值
	 */
	public void addValue(int key, String value) {
		if(value == null || value.isEmpty()) {
			throw new IllegalArgumentException("value is null or empty");
		}
		if(key < 0 || key > 0xFFFF) {
			throw new IllegalArgumentException("key outof range");
		}
		// Adding an existing key again replaces its label but keeps its original position in the
		// map.
		valueMap.put(key, value);
	}

	@Override
	public short[] parseValue(String inputValue) {
		short[] result = null;
		if(inputValue == null || inputValue.isEmpty()) {
			return result;
		}
		Integer key = null;
		// Labels match case-insensitively and the loop does not stop at the first match, so when
		// two labels match, the key added last wins.
		for(Integer tempKey : valueMap.keySet()) {
			if(valueMap.get(tempKey).equalsIgnoreCase(inputValue)) {
				key = tempKey;
			}
		}		
		if(key != null) {
			result = new short[1];
			// Keys above 0x7FFF become negative shorts holding the same 16 bits; for example,
			// 0xFFFF becomes -1.
			result[0] = key.shortValue() ;
		}
		return result;
	}
	@Override
	public Double decodeValue(short[] words, int offset) {
		Double result = null;
		if(words == null || (getWordCount() + offset) > words.length) {
			return result;
		}
		result = Double.valueOf(words[0 + offset] & 0x0000FFFF); 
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

	public Map<Integer, String> getValueMap(){
		// Returns the map itself, so edits made by the caller change the lookups done here.
		return valueMap;
	}
}
