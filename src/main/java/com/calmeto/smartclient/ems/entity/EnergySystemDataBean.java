/*
 * Groups data items into six lists under pars, each item carrying an id, a value, a par string and
 * a unit.
 */
package com.calmeto.smartclient.ems.entity;

import java.util.List;

public class EnergySystemDataBean {
	
	public class DataItem{
		public String id;
		public String val;
		public String par;
		public String unit;
	}
	
	public class EnergyDatas{
		
		public List<DataItem> pv_;
		public List<DataItem> by_;
		public List<DataItem> sy_;
		public List<DataItem> bt_;
		public List<DataItem> bc_;
		public List<DataItem> gd_;
	}
	
	public EnergyDatas pars;

}
