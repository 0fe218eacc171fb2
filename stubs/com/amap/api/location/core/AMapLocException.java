// Stand-in for the AMap location SDK (old LocationManagerProxy API, not served by any registry): the error of a location result.
package com.amap.api.location.core;

/**
 * 定位结果的错误。错误码 0 表示定位成功。
 */
public class AMapLocException extends Exception {

	public int getErrorCode() {
		// 替身只从实际的位置生成结果，不会有失败的定位
		return 0;
	}
}
