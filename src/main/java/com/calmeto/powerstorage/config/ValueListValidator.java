/*
 * Accepts a Double only when it equals, by ==, one of the values added. An empty list, null and
 * non-Double values are always rejected.
 */
package com.calmeto.powerstorage.config;

import java.util.ArrayList;

public class ValueListValidator extends ValidatorGroup {

	private ArrayList<Double> allowedValues;
	
	public ValueListValidator() {
		allowedValues = new ArrayList<Double>();
	}
	public void addValue(double value) {
		allowedValues.add(value);
	}
		
	@Override
	public boolean isValid(Object value) {
		boolean result = false;
		if(value == null) {
			return result;
		}
		if(!(value instanceof Double)) {
			return result;
		}
		for(double v : allowedValues) {
			if(v == (Double)value) {
				return true;
			}
		}
		return result;
	}
}
