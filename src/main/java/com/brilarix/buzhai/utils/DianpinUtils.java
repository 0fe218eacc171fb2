/*
 * Builds query strings for a merchant search service and runs a blocking HTTP GET, returning the
 * response body as a UTF-8 string. Both find methods share getQuery for page, limit, city and
 * category or keyword. They differ only in where the coordinates come from. request returns a
 * fixed error JSON whenever the response is not 200 or any exception occurs.
 */
package com.brilarix.buzhai.utils;

import com.amap.api.location.AMapLocation;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

/**
 * 大众点评商户搜索。网络请求是阻塞的，调用的地方在自己的线程里调用。
 * 返回接口的JSON：{"status":"OK"|"ERROR","businesses":[...]}，失败时返回{"status":"ERROR"}
 */
public class DianpinUtils {
	/** 点评的分类，其它的文字按关键字搜 */
	private static final List<String> CATEGORIES = Arrays.asList("美食", "KTV",
			"电影院", "运动健身", "景点", "休闲娱乐");
	/**
	 * Page size sent as limit on every request.
	 */
	private static final int LIMIT = 20;

	/**
	 * 按城市和分类搜索，有定位时搜附近的
	 */
	public static String findBuziness(String city, String category,
			AMapLocation myLocation, int page) {
		StringBuilder query = getQuery(city, category, page);
		// Without a location no coordinates are sent, so the search is by city and category alone.
		if (myLocation != null) {
			query.append("&latitude=").append(myLocation.getLatitude());
			query.append("&longitude=").append(myLocation.getLongitude());
		}
		return request(query.toString());
	}

	/**
	 * 搜索给定坐标附近的商户
	 */
	public static String findBuziness4choose(String city, String category,
			double latitude, double longitude, int page) {
		StringBuilder query = getQuery(city, category, page);
		// Coordinates are always sent here, whatever values the caller passes.
		query.append("&latitude=").append(latitude);
		query.append("&longitude=").append(longitude);
		return request(query.toString());
	}

	private static StringBuilder getQuery(String city, String category, int page) {
		StringBuilder query = new StringBuilder();
		// page is passed through unchanged; this code does not check its range.
		query.append("page=").append(page).append("&limit=").append(LIMIT);
		try {
			if (city != null) {
				query.append("&city=").append(URLEncoder.encode(city, "UTF-8"));
			}
			if (category != null) {
				// Only the listed names go out as category; anything else, e.g. "火锅", is sent
				// percent-encoded as keyword.
				if (CATEGORIES.contains(category)) {
					query.append("&category=").append(URLEncoder.encode(category, "UTF-8"));
				} else {
					query.append("&keyword=").append(URLEncoder.encode(category, "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return query;
	}

	private static String request(String query) {
		// The system property buzhai.dianping, when set, overrides the default endpoint.
		String base = System.getProperty("buzhai.dianping",
				"http://api.dianping.com/v1/business/find_businesses");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(base + "?" + query).openConnection();
			conn.setRequestMethod("GET");
			// A non-200 status skips reading and falls through to the error JSON.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len;
				while ((len = is.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				is.close();
				// The body is decoded as UTF-8 no matter what charset the response declares.
				return out.toString("UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				// Runs on success and on failure, so the connection is released before either
				// return.
				conn.disconnect();
			}
		}
		return "{\"status\":\"ERROR\"}";
	}
}
