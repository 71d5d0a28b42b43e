package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the AMap location SDK (not served by any registry): a fix of the phone's positioning with
 * the city it lies in.
 */
public class AMapLocation extends Location {
	private String city;

	public AMapLocation(Location location, String city) {
		super(location);
		this.city = city;
	}

	/** The city name, "" when unknown. */
	public String getCity() {
		return city;
	}
}
