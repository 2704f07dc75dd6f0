/*
 * Mutable pair of a name string and a value string; the constructor sets both through the setters.
 */
package com.calmeto.powerstorage.ui;

public class KeyValue {

	private String name;
	private String value;
	
	public KeyValue(String name,String value){
		setName(name);
		setValue(value);
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	
}
