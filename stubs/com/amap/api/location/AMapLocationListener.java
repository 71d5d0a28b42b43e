package com.amap.api.location;

import android.location.LocationListener;

/**
 * Stand-in for the AMap location SDK (not served by any registry): told of each AMapLocation fix.
 */
public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
