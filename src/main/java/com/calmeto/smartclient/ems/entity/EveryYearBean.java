/*
 * Holds a list of yearly entries, each a timestamp string with a value.
 */
package com.calmeto.smartclient.ems.entity;

import java.util.List;

public class EveryYearBean {
	
	public List<Peryear> peryear;
	
	
	public class Peryear{
		public String ts;
		public String val;
	}

}
