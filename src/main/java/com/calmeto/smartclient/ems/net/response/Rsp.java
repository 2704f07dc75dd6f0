/*
 * Server response envelope holding an error code, a description and a payload.
 */
package com.calmeto.smartclient.ems.net.response;

public class Rsp {
	public int err;// 0:返回数据正常
	public String desc;
	public Object dat;

	@Override
	public String toString() {
		return "Rsp [err=" + err + ", desc=" + desc + ", dat=" + dat + "]";
	}
}
