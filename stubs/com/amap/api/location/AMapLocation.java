// Stand-in for the AMap location SDK (old LocationManagerProxy API, not served by any registry): a position as android.location.Location holds it.
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.core.AMapLocException;

/**
 * 高德定位结果。位置就是 android.location.Location 的位置；城市、省份、地址不做逆地理编码，
 * 只从 Location 的 extras 里读（键 "city"、"province"、"address"），没有就是空串。
 */
public class AMapLocation extends Location {

	public AMapLocation(String provider) {
		super(provider);
	}

	/**
	 * 由 LocationManager 给出的位置生成，连同 extras 一起复制。
	 */
	AMapLocation(Location location) {
		super(location);
	}

	/**
	 * 这里的 AMapLocation 都来自实际的位置，没有定位失败的结果，所以错误码总是 0。
	 */
	public AMapLocException getAMapException() {
		return new AMapLocException();
	}

	public String getCity() {
		return getExtra("city");
	}

	public String getProvince() {
		return getExtra("province");
	}

	public String getAddress() {
		return getExtra("address");
	}

	private String getExtra(String key) {
		Bundle extras = getExtras();
		String value = extras == null ? null : extras.getString(key);
		return value == null ? "" : value;
	}
}
