/*
 * Contract for value checks: isValid judges one value, and setNext receives another Validator.
 */
package com.calmeto.powerstorage.config;

/**
 * 参数校验器接口
 *
 */
public interface Validator {

	public void setNext(Validator validator);
	
	public boolean isValid(Object value);
}
