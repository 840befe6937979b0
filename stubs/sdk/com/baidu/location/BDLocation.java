// Stand-in for the Baidu location SDK (a device): one fix, with its coordinates and address.
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String addrStr;

	public BDLocation(double latitude, double longitude, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	// null when no address could be found for the fix.
	public String getAddrStr() {
		return addrStr;
	}
}
