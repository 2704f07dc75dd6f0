/*
 * Accepts a Double only when casting it to int leaves no fraction, so 3.0 passes while 3.5, null
 * and non-Double values fail.
 */
package com.calmeto.powerstorage.config;

/**
 * 整数值校验器
 *
 */
public class IntegerValidator extends ValidatorGroup {
	
	@Override
	public boolean isValid(Object value) {
		boolean result = false;
		if(value == null) {
			return result;
		}
		if(!(value instanceof Double)) {
			return result;
		}		
		
		if((int)((double)(Double)value) - (double)(Double)value == 0) {
			return true;
		} else {
			return result;
		}
	}
}
