// Stand-in for the AMap location SDK (old LocationManagerProxy API, not served by any registry): the listener callers implement.
package com.amap.api.location;

import android.location.LocationListener;

/**
 * 高德定位监听。它也是 android.location.LocationListener。
 */
public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
