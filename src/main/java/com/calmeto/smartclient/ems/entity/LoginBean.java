/*
 * Holds four login strings, and toString prints all of them, secret and token included.
 */
package com.calmeto.smartclient.ems.entity;

public class LoginBean {
	public String secret;
	public String expire;
	public String token;
	public String role;

	@Override
	public String toString() {
		return "LoginBean [secret=" + secret + ", expire=" + expire
				+ ", token=" + token + ", role=" + role + "]";
	}
}
