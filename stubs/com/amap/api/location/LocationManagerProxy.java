// Stand-in for the AMap location SDK (old LocationManagerProxy API, not served by any registry): reports what android.location.LocationManager holds.
package com.amap.api.location;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * 定位入口。位置全部来自系统的 LocationManager：请求定位时先把它已有的最新位置交给监听，
 * 之后它报来的每个新位置也转给监听，都在主线程。
 */
public class LocationManagerProxy {

	private static LocationManagerProxy sInstance;

	private final Context mContext;
	private final LocationManager mLocationManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	// 每个高德监听对应一个注册到 LocationManager 的系统监听
	private final Map<AMapLocationListener, LocationListener> mListeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		mContext = context;
		mLocationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * 同一个应用共用一个实例，destroy 之后再取会新建。
	 */
	public static synchronized LocationManagerProxy getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (sInstance == null || sInstance.mContext != appContext) {
			sInstance = new LocationManagerProxy(appContext);
		}
		return sInstance;
	}

	public boolean isProviderEnabled(String provider) {
		return mLocationManager.isProviderEnabled(provider);
	}

	/**
	 * 该 provider 最后一次的位置，没有就返回 null。
	 */
	public AMapLocation getLastKnownLocation(String provider) {
		Location location = mLocationManager.getLastKnownLocation(provider);
		return location == null ? null : new AMapLocation(location);
	}

	/**
	 * 先在主线程交出 LocationManager 已有的最新位置（任一 provider，没有就什么也不交），
	 * 再在 provider 上监听新位置。同一个监听再次请求时替换原来的请求。
	 */
	public void requestLocationUpdates(String provider, long minTime,
			float minDistance, final AMapLocationListener listener) {
		removeUpdates(listener);
		LocationListener locationListener = new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.onStatusChanged(provider, status, extras);
			}

			@Override
			public void onProviderEnabled(String provider) {
				listener.onProviderEnabled(provider);
			}

			@Override
			public void onProviderDisabled(String provider) {
				listener.onProviderDisabled(provider);
			}
		};
		// A negative minTime asks the AMap SDK for a single fix. Here it becomes 0, so updates
		// keep coming until removeUpdates.
		mListeners.put(listener, locationListener);
		// 负的时间间隔（调用方传 -1）按 0 算，即有新位置就报
		mLocationManager.requestLocationUpdates(provider, Math.max(minTime, 0),
				minDistance, locationListener, Looper.getMainLooper());

		final Location last = getNewestLastKnownLocation();
		if (last != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// 交出之前已经 removeUpdates 的监听不再收到
					if (mListeners.containsKey(listener)) {
						listener.onLocationChanged(new AMapLocation(last));
					}
				}
			});
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener locationListener = mListeners.remove(listener);
		if (locationListener != null) {
			mLocationManager.removeUpdates(locationListener);
		}
	}

	/**
	 * 停掉所有监听，并丢掉共用的实例。
	 */
	public void destroy() {
		for (LocationListener locationListener : mListeners.values()) {
			mLocationManager.removeUpdates(locationListener);
		}
		mListeners.clear();
		synchronized (LocationManagerProxy.class) {
			if (sInstance == this) {
				sInstance = null;
			}
		}
	}

	private Location getNewestLastKnownLocation() {
		Location newest = null;
		for (String provider : mLocationManager.getAllProviders()) {
			Location location = mLocationManager.getLastKnownLocation(provider);
			if (location != null
					&& (newest == null || location.getTime() > newest.getTime())) {
				newest = location;
			}
		}
		return newest;
	}
}
