/*
 * Pairs a ReportSearchDetailInfo with a Baidu LatLng and bitmap descriptor, like MapInfo.
 */
package com.talvitec.system.json;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;

public class WorkReportDetailMapInfo {

	public ReportSearchDetailInfo reportSearchDetailInfo;
	public LatLng latLng;//坐标位置
	public BitmapDescriptor bd;
}
