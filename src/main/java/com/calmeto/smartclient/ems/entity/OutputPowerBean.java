/*
 * Holds output power values as a list of timestamp and value strings.
 */
package com.calmeto.smartclient.ems.entity;

import java.util.List;

public class OutputPowerBean {

	public List<DataDetailItem> outputPower;
	
	public class DataDetailItem{
		public  String ts;
		public  String val;
	}

}
