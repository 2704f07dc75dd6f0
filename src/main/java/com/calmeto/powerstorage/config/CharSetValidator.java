/*
 * Accepts a value only when it is a String whose every character occurs in the set given at
 * construction; null and non-String values are rejected.
 */
package com.calmeto.powerstorage.config;

public class CharSetValidator extends ValidatorGroup {
	
	private String validChars;

	public CharSetValidator(String validChars) {
		if(validChars == null || validChars.isEmpty()) {
			throw new IllegalArgumentException("validValues is null or empty");
		}
		this.validChars = validChars;
	}

	@Override
	public boolean isValid(Object value) {
		
		boolean result = false;
		if(value == null) {
			return result;
		}
		if((value instanceof String)) {
			String vstr = (String)value;
			for(int i = 0; i < vstr.length(); i++) {
				char ch = vstr.charAt(i);
				if(validChars.indexOf(ch) < 0) {
					return result;
				}
			}
			// This point is reached only after every character matched, so an empty string is
			// accepted.
			result = true;
		}
		return result;
	}

}
