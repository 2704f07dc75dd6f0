/*
 * Describes one device warning record: its owner and plant, the logger and device that raised it,
 * and its level, code, description, handled flag and open and close timestamps. Fields are public
 * and are also exposed through getters, with setters for most of them. toString prints every
 * instance field for logging.
 */
package com.calmeto.smartclient.ems.entity;

public class DeviceWarningBean {

	public String id; // ID
	public String uid; // 用户ID
	public String pid; // 电站ID
	public String pn; // 数采编号
	/**
	 * Numeric here, unlike DeviceParam where devcode is a String, so moving a value between the
	 * two needs parsing or formatting.
	 */
	public int devcode; // 设备代码
	public String devaddr; // 设备地址
	public String sn; // 序列号
	public boolean status; // 状态
	public int level; // 等级 0警告 1错误 2fault
	public String code; // 代码
	public String desc; // 描述
	public boolean handle; // 是否处理
	public String gts; // 产生时间
	public String cts; // 关闭时间
	/**
	 * Neither plant nor usr has a setter, so both are assigned through the public fields.
	 */
	public String plant; // 名称
	public String alias; // 电站别名
	public String usr; // 电站所有者

	/**
	 * Named values for level; setLevel accepts any int and does not check it against these.
	 */
	public static final int DEVICE_WARNING_LEVEL_WARNING = 0;
	public static final int DEVICE_WARNING_LEVEL_ERROR = 1;
	public static final int DEVICE_WARNING_LEVEL_FAULT = 2;

	public String getAlias() {
		return alias;
	}

	public String getCode() {
		return code;
	}

	public String getCts() {
		return cts;
	}

	public String getDesc() {
		return desc;
	}

	public String getDevaddr() {
		return devaddr;
	}

	public int getDevcode() {
		return devcode;
	}

	public String getGts() {
		return gts;
	}

	public String getId() {
		return id;
	}

	public int getLevel() {
		return level;
	}

	public String getPid() {
		return pid;
	}

	public String getPlant() {
		return plant;
	}

	public String getPn() {
		return pn;
	}

	public String getSn() {
		return sn;
	}

	public String getUid() {
		return uid;
	}

	public String getUsr() {
		return usr;
	}

	public boolean isHandle() {
		return handle;
	}

	public boolean isStatus() {
		return status;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCts(String cts) {
		this.cts = cts;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setDevaddr(String devaddr) {
		this.devaddr = devaddr;
	}

	public void setDevcode(int devcode) {
		this.devcode = devcode;
	}

	public void setGts(String gts) {
		this.gts = gts;
	}

	public void setHandle(boolean handle) {
		this.handle = handle;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setPn(String pn) {
		this.pn = pn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Lists all seventeen instance fields in declaration order; the static level constants are not
	 * printed.
	 */
	@Override
	public String toString() {
		return "DeviceWarningBean [id=" + id + ", uid=" + uid + ", pid=" + pid
				+ ", pn=" + pn + ", devcode=" + devcode + ", devaddr="
				+ devaddr + ", sn=" + sn + ", status=" + status + ", level="
				+ level + ", code=" + code + ", desc=" + desc + ", handle="
				+ handle + ", gts=" + gts + ", cts=" + cts + ", plant="
				+ plant + ",alias="+alias+",usr="+usr+"]";
	}
}
