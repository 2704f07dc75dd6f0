package com.calmeto.powerstorage.ui;

import com.calmeto.powerstorage.config.DataBlock;

/**
 * One row of the read-write list: the param block with its resolved name, description and unit,
 * plus the target block of a derived param. The raw values stay null while nothing is pending.
 */
public class ParamListItem {

	private DataBlock param;
	private String name;
	private String description;
	private String unit;
	private DataBlock target;
	private String targetUnit;
	private short[] rawValue;
	private short[] targetRawValue;
	
	/**
	 * Keeps the given references. Both raw values stay null because this constructor never sets
	 * them.
	 */
	public ParamListItem(DataBlock param, String name, String description, String unit, DataBlock target, String targetUnit){
		this.param = param;
		this.name = name;
		this.description = description;
		this.unit = unit;
		this.target = target;
		this.targetUnit = targetUnit;
	}
	
	public DataBlock getParam() {
		return param;
	}
	
	public String getName() {
		return name;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getUnit() {
		return unit;
	}
	
	public DataBlock getTarget() {
		return target;
	}
	
	public String getTargetUnit() {
		return targetUnit;
	}
	
	public short[] getRawValue() {
		return rawValue;
	}
	
	public short[] getTargetRawValue() {
		return targetRawValue;
	}
}
