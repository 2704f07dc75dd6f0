/*
 * Holds one page of DeviceWarningBean records together with the page number, the page size and the
 * total count.
 */
package com.calmeto.smartclient.ems.entity;

import java.util.List;

public class PlantsWarningBean {

	public int page;// 页码
	public int pagesize;// 页面数据数
	public int total;// 总数
	public List<DeviceWarningBean> warning;

}
