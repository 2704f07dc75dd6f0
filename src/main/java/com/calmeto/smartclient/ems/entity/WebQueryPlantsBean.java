/*
 * Holds one page of plants, each with owner and identifier strings, power and energy strings, an
 * int status and a nested profit that holds unitProfit.
 */
package com.calmeto.smartclient.ems.entity;

import java.util.List;

public class WebQueryPlantsBean {
	
	public long page;
	public long pagesize;
	public int total;
	public List<Plant> plant;
	
	public class Plant{
		public String uid;
		public String pid;
		public String name;
		public String nominalPower;
		public String energy;
		public String energyTotal;
		public String outputPower;
		public String usr;
		public int status;
		public class Profit{
			public String unitProfit;
		}
		public Profit profit;
	}

}
