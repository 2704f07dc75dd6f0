package com.calmeto.smartclient.ems.entity;

/**
 * Account profile fields, all kept as strings as received, including flags and timestamps such as
 * enable and lastAtuhTs.
 */
public class AccountInfoBean {

	public String uid;// 用户id
	public String usr;// 用户名
	public String cname;// 联系人
	public String desc;// 用户描述
	public String email;// 邮箱
	public String mobile;// 手机
	public String caddr;// 联系地址
	public String gts;
	public String role;// 角色
	public String enable;// 是否激活
	public String photo;// 图像
	public String dist;// 行政地区编号
	public String lastAtuhAddr;// 上次登录IP
	public String lastAtuhTs;// 上次登录时间
	public String vendor;
	public String ctel;// 联系人电话
	public String qq;// Qq
	public String wx;// 微信
	public String qname;// Qq名
}
