/*
 * Holds a list of options, each pairing a gts string with a string value.
 */
package com.calmeto.smartclient.ems.entity;

import java.util.List;

public class AlldataBean {
	
	public List<Option> option;

	public class Option
	{
		public String gts;
		public String val;
	}
	
}
