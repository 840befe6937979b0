/*
 * Bundles a LocationInfo record with a Baidu map LatLng and a bitmap descriptor.
 */
package com.talvitec.system.json;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;

public class MapInfo {

	public LocationInfo mLocationInfo;
	public LatLng latLng;//坐标位置
	public BitmapDescriptor bd;
}
