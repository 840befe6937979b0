/*
 * Holds one report as nine string fields that Gson fills from the JSON keys named in the
 * SerializedName annotations, and lets the object be flattened into an Android Parcel and rebuilt
 * from it. The Parcel constructor and writeToParcel walk the fields in one fixed order, and
 * CREATOR links the two for the framework.
 */
package com.talvitec.system.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ReportInfo implements Parcelable {
	@SerializedName("employeeId")
	public String employeeId;
	@SerializedName("report")
	public String report;
	@SerializedName("image")
	public String image;
	@SerializedName("formatTime")
	public String formatTime;
	@SerializedName("address")
	public String address;
	@SerializedName("lon")
	public String lon;
	@SerializedName("lat")
	public String lat;
	@SerializedName("employeeName")
	public String employeeName;
	@SerializedName("departmentName")
	public String departmentName;
	
	/**
	 * Reads in exactly the order writeToParcel writes; a field added to one but not the other
	 * shifts every later value into the wrong member.
	 */
	public ReportInfo(Parcel pl) {
		employeeId = pl.readString();
		report = pl.readString();
		image = pl.readString();
		formatTime = pl.readString();
		address = pl.readString();
		lon = pl.readString();
		lat = pl.readString();
		employeeName = pl.readString();
		departmentName = pl.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(employeeId);
		dest.writeString(report);
		dest.writeString(image);
		dest.writeString(formatTime);
		dest.writeString(address);
		dest.writeString(lon);
		dest.writeString(lat);
		dest.writeString(employeeName);
		dest.writeString(departmentName);
	}
	
	public static final Parcelable.Creator<ReportInfo> CREATOR = 
			new Parcelable.Creator<ReportInfo>() {
		
		@Override
		public ReportInfo createFromParcel(Parcel source) {
			return new ReportInfo(source);
		}

		@Override
		public ReportInfo[] newArray(int size) {
			return new ReportInfo[size];
		}
	};

}
