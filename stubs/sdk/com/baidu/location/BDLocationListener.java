// Stand-in for the Baidu location SDK (a device): the listener LocationClient calls with each fix.
package com.baidu.location;

public interface BDLocationListener {
	// location is null when there is no fix.
	void onReceiveLocation(BDLocation location);
}
