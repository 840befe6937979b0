/*
 * Holds the same nine Gson-mapped string fields as ReportInfo, written to and read from a Parcel
 * in the same order, so an instance can be flattened and rebuilt through CREATOR.
 */
package com.talvitec.system.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ReportSearchDetailInfo implements Parcelable {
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
	/**
	 * Longitude and latitude are stored as strings, so any numeric use must parse them first.
	 */
	@SerializedName("lon")
	public String lon;
	@SerializedName("lat")
	public String lat;
	@SerializedName("employeeName")
	public String employeeName;
	@SerializedName("departmentName")
	public String departmentName;
	
	/**
	 * Rebuilds the object by reading strings in the exact order writeToParcel wrote them; Parcel
	 * values carry no names, so reordering either side silently swaps fields.
	 */
	public ReportSearchDetailInfo(Parcel pl) {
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
		// Returns 0 because no field holds a file descriptor.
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
	
	public static final Parcelable.Creator<ReportSearchDetailInfo> CREATOR = 
			new Parcelable.Creator<ReportSearchDetailInfo>() {
		
		@Override
		public ReportSearchDetailInfo createFromParcel(Parcel source) {
			return new ReportSearchDetailInfo(source);
		}

		@Override
		public ReportSearchDetailInfo[] newArray(int size) {
			return new ReportSearchDetailInfo[size];
		}
	};

}
