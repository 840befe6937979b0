/*
 * Holds seven Gson-mapped strings: an entry's id and name, its company and department ids, a
 * department name, a report count and a latest upload time. It is Parcelable, so the object can be
 * flattened and rebuilt through CREATOR.
 */
package com.talvitec.system.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ReportSearchInfo implements Parcelable {

	@SerializedName("id")
	public String id;
	@SerializedName("name")
	public String name;
	@SerializedName("companyId")
	public String companyId;
	@SerializedName("departmentId")
	public String departmentId;
	/**
	 * The count is a string, not a number, so sorting or summing needs parsing first.
	 */
	@SerializedName("reportCount")
	public String reportCount;
	@SerializedName("departmentName")
	public String departmentName;
	@SerializedName("latestUploadTime")
	public String latestUploadTime;
	
	/**
	 * Must read in the same order writeToParcel writes, since a Parcel stores values by position
	 * only.
	 */
	public ReportSearchInfo(Parcel pl) {
		id = pl.readString();
		name = pl.readString();
		companyId = pl.readString();
		departmentId = pl.readString();
		reportCount = pl.readString();
		departmentName = pl.readString();
		latestUploadTime = pl.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(companyId);
		dest.writeString(departmentId);
		dest.writeString(reportCount);
		dest.writeString(departmentName);
		dest.writeString(latestUploadTime);
	}
	
	/**
	 * Android finds this static field by name to rebuild instances.
	 */
	public static final Parcelable.Creator<ReportSearchInfo> CREATOR = 
			new Parcelable.Creator<ReportSearchInfo>() {
		
		@Override
		public ReportSearchInfo createFromParcel(Parcel source) {
			return new ReportSearchInfo(source);
		}

		@Override
		public ReportSearchInfo[] newArray(int size) {
			return new ReportSearchInfo[size];
		}
	};

}
