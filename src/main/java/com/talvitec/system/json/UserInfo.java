/*
 * Holds thirteen Gson-mapped strings about a user account, its employee, company and department,
 * work times and location upload fields, and makes them Parcelable. The Parcel constructor and
 * writeToParcel handle the fields in one fixed order, and CREATOR links them for the framework.
 */
package com.talvitec.system.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserInfo implements Parcelable {
	@SerializedName("username")
	public String username;
	/**
	 * Active, level and update are strings, so any test on them compares or parses strings.
	 */
	@SerializedName("active")
	public String active;
	@SerializedName("level")
	public String level;
	@SerializedName("employeeId")
	public String employeeId;
	@SerializedName("companyId")
	public String companyId;
	@SerializedName("update")
	public String update;
	@SerializedName("workTimeAm")
	public String workTimeAm;
	@SerializedName("workTimePm")
	public String workTimePm;
	@SerializedName("uploadLocation")
	public String uploadLocation;
	@SerializedName("uploadLocationTime")
	public String uploadLocationTime;
	@SerializedName("employeeName")
	public String employeeName;
	@SerializedName("companyName")
	public String companyName;
	@SerializedName("departmentName")
	public String departmentName;
	
	/**
	 * Reads the thirteen strings back in the exact order writeToParcel wrote them; inserting a
	 * field in only one of the two shifts every later value.
	 */
	public UserInfo(Parcel pl) {
		username = pl.readString();
		active = pl.readString();
		level = pl.readString();
		employeeId = pl.readString();
		companyId = pl.readString();
		update = pl.readString();
		workTimeAm = pl.readString();
		workTimePm = pl.readString();
		uploadLocation = pl.readString();
		uploadLocationTime = pl.readString();
		employeeName = pl.readString();
		companyName = pl.readString();
		departmentName = pl.readString();
	}
	
	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(username);
		dest.writeString(active);
		dest.writeString(level);
		dest.writeString(employeeId);
		dest.writeString(companyId);
		dest.writeString(update);
		dest.writeString(workTimeAm);
		dest.writeString(workTimePm);
		dest.writeString(uploadLocation);
		dest.writeString(uploadLocationTime);
		dest.writeString(employeeName);
		dest.writeString(companyName);
		dest.writeString(departmentName);
	}
	
	public static final Parcelable.Creator<UserInfo> CREATOR = 
			new Parcelable.Creator<UserInfo>() {
		
		@Override
		public UserInfo createFromParcel(Parcel source) {
			return new UserInfo(source);
		}

		@Override
		public UserInfo[] newArray(int size) {
			// Allocates an array of the requested size with every slot null.
			return new UserInfo[size];
		}
	};

}
