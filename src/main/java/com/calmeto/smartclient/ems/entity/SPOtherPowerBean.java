/*
 * Holds a detail list of timestamp and value string pairs.
 */
package com.calmeto.smartclient.ems.entity;

import java.util.List;

public class SPOtherPowerBean {

	public	List<Option> detail;

	public class Option {
		public String ts;
		public String val;

	}

}
