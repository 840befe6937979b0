/*
 * Gson fills these fields from the service's json. Even lon and lat stay text, and a missing key
 * leaves its field null.
 */
package com.talvitec.system.json;

import com.google.gson.annotations.SerializedName;

/**
 * One location record of the service.
 */
public class LocationInfo {
	@SerializedName("lon")
	public String lon;
	@SerializedName("lat")
	public String lat;
	@SerializedName("employeeName")
	public String employeeName;
	@SerializedName("departmentName")
	public String departmentName;
	@SerializedName("formatTime")
	public String formatTime;
	@SerializedName("address")
	public String address;
}
