/*
 * Holds the list of device control fields, each a DeviceCtrlFieldBean.
 */
package com.calmeto.smartclient.ems.entity;

import java.util.List;

//控制信息
public class DeviceCtrlFieldListBean {

	public List<DeviceCtrlFieldBean> field;
}
