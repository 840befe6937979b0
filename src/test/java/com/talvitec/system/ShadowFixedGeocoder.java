/*
 * Replaces Geocoder in tests so that every instance reports itself present and returns one shared
 * address list, whatever coordinates are asked.
 */
package com.talvitec.system;

import android.location.Address;
import android.location.Geocoder;

import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Every Geocoder answers the address a test gave (Robolectric's own keeps it per instance). */
@Implements(Geocoder.class)
public class ShadowFixedGeocoder {
	/**
	 * Shared by all instances and empty by default, so every lookup finds no address until a test
	 * in this package sets it.
	 */
	static List<Address> addresses = Collections.emptyList();

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		return addresses;
	}
}
