/*
 * Holds a list of parameter items, each with a value, a par string and a unit.
 */
package com.calmeto.smartclient.ems.entity;

import java.util.List;

public class KeyParamDataBean {
	public class DataItem{
		
		public  String val;
		public  String par;
		public  String unit;
		
	}
	
	public	List<DataItem> pars;

}
