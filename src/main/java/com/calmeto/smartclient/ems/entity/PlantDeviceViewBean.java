/*
 * Nests the device view two levels deep: each collector has a pn and its list of devices, and each
 * device has an sn, an int devcode and a devaddr.
 */
package com.calmeto.smartclient.ems.entity;

import java.util.List;

/**
 * 电站设备目录视图
 */
public class PlantDeviceViewBean {

	public	List<Collector> collector;
	
	public class Collector{
		public  String pn;
		public  List<com.calmeto.smartclient.ems.entity.PlantDeviceViewBean.Device> device;
	}
	
	public class Device{
		public  String sn;
		public  int devcode;
		public  String devaddr;
		
		
	}
	

}
