/*
 * Carries a report receiver between screens: writeToParcel writes its three strings, and CREATOR
 * reads them back through the Parcel constructor.
 */
package com.talvitec.system.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A colleague who can receive a work report, passed back to WorkReportActivity as a Parcel.
 */
public class ReportObjInfo implements Parcelable {
	@SerializedName("name")
	public String name;
	@SerializedName("departmentId")
	public String departmentId;
	@SerializedName("departmentName")
	public String departmentName;

	/**
	 * Reads the fields in the order writeToParcel writes them. Changing the order in only one of
	 * the two places would swap the values.
	 */
	public ReportObjInfo(Parcel pl) {
		name = pl.readString();
		departmentId = pl.readString();
		departmentName = pl.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(departmentId);
		dest.writeString(departmentName);
	}

	public static final Parcelable.Creator<ReportObjInfo> CREATOR =
			new Parcelable.Creator<ReportObjInfo>() {

		@Override
		public ReportObjInfo createFromParcel(Parcel source) {
			return new ReportObjInfo(source);
		}

		@Override
		public ReportObjInfo[] newArray(int size) {
			// Only allocates the array. Its slots stay null until the framework fills them.
			return new ReportObjInfo[size];
		}
	};
}
