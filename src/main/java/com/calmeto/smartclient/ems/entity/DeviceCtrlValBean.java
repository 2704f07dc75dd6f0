/*
 * Pairs a control field id with its value, both as strings.
 */
package com.calmeto.smartclient.ems.entity;

public class DeviceCtrlValBean {

	public String id;//key
	public String val;
}
