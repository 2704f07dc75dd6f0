/*
 * Holds a list of monthly entries, each a timestamp string with a value.
 */
package com.calmeto.smartclient.ems.entity;

import java.util.List;

public class EveryMonthBean {
	
	public List<Permonth> permonth;
	
	public class Permonth{
		public String ts;
		public String val;
	}
	

}
