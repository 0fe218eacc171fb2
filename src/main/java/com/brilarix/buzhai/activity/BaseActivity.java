/*
 * Maps province and city names from location results to indexes in Constants.provinces and
 * Constants.cities, removing a final 省 or 市 and matching by prefix.
 */
package com.brilarix.buzhai.activity;

import android.app.Activity;

import com.brilarix.buzhai.Constants;

/**
 * 界面的基类。
 */
public class BaseActivity extends Activity {

	/**
	 * 按定位得到的省名（如"广东省"、"北京市"）找 Constants.provinces 里的下标，找不到返回 -1
	 */
	public int findProvinceIndex(String province) {
		String name = trimName(province);
		for (int i = 0; i < Constants.provinces.length; i++) {
			if (isSameName(name, Constants.provinces[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 按定位得到的城市名（如"深圳市"）找 Constants.cities[province] 里的下标，找不到返回 -1
	 */
	public int findCityIndex(int province, String city) {
		String name = trimName(city);
		// province must be a valid index, 0 to 33; the -1 returned by findProvinceIndex must not
		// be passed in.
		String[] cities = Constants.cities[province];
		for (int i = 0; i < cities.length; i++) {
			if (isSameName(name, cities[i])) {
				return i;
			}
		}
		return -1;
	}

	// 去掉末尾的"省"、"市"
	private String trimName(String name) {
		name = name.trim();
		// e.g. "广东省" becomes "广东" and "深圳市" becomes "深圳"; only one final character is removed.
		if (name.endsWith("省") || name.endsWith("市")) {
			name = name.substring(0, name.length() - 1);
		}
		return name;
	}

	// "广西"与"广西壮族自治区"也算同一个地方
	private boolean isSameName(String name, String item) {
		String itemName = trimName(item);
		// Empty names never match, so entry 0 of each cities row ("") is never returned.
		if (name.length() == 0 || itemName.length() == 0) {
			return false;
		}
		// Either name may be the prefix, e.g. "广西壮族自治区" matches "广西"; the first match in table
		// order wins.
		return name.startsWith(itemName) || itemName.startsWith(name);
	}
}
