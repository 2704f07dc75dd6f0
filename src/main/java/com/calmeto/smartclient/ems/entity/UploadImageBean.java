/*
 * Holds the small and large picture strings for an uploaded image.
 */
package com.calmeto.smartclient.ems.entity;

public class UploadImageBean {

	public String picSmall;
	public String picBig;
}
