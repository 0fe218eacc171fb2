/*
 * Sends info-level log messages under one fixed tag.
 */
package com.brilarix.buzhai.utils;

import android.util.Log;

/**
 * 调试日志，统一用一个 TAG 输出。
 */
public class LogUtil {
	private static final String TAG = "BuZhai";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
