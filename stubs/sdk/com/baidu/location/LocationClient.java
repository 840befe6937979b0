// Stand-in for the Baidu location SDK (a device): hands on to Android's LocationManager for the
// last known fix and to Geocoder for its address, and calls its listeners on the main thread.
package com.baidu.location;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	// Looks up the last known fix (GPS first, then network) and its address on the calling
	// thread, then calls each listener once on the main thread, with null when there is no fix.
	public void requestLocation() {
		if (!started) {
			return;
		}
		Location fix = lastKnown(LocationManager.GPS_PROVIDER);
		if (fix == null) {
			fix = lastKnown(LocationManager.NETWORK_PROVIDER);
		}
		final BDLocation location = fix == null ? null
				: new BDLocation(fix.getLatitude(), fix.getLongitude(), address(fix.getLatitude(), fix.getLongitude()));
		final List<BDLocationListener> targets = new ArrayList<BDLocationListener>(listeners);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : targets) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	private Location lastKnown(String provider) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		try {
			return lm.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	@SuppressWarnings("deprecation")
	private String address(double lat, double lon) {
		if (!Geocoder.isPresent()) {
			return null;
		}
		try {
			List<Address> list = new Geocoder(context).getFromLocation(lat, lon, 1);
			if (list == null || list.isEmpty()) {
				return null;
			}
			Address a = list.get(0);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
				String line = a.getAddressLine(i);
				if (line != null) {
					sb.append(line);
				}
			}
			return sb.length() == 0 ? null : sb.toString();
		} catch (IOException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
