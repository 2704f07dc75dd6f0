/*
 * Holds a list of daily entries, each a timestamp string with a value.
 */
package com.calmeto.smartclient.ems.entity;

import java.util.List;

public class EverydayBean {
	
	public  List<Perday> perday;
	
	public class Perday{
		public  String ts;
		public  String val;
		
	}

}
