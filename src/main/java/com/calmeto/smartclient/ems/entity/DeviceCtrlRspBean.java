/*
 * Holds a single dat string as the device control response.
 */
package com.calmeto.smartclient.ems.entity;

public class DeviceCtrlRspBean {

	public String dat;
}
