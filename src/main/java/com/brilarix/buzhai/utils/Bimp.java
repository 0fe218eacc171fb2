/*
 * Process-wide static holder for the pictures a post is being prepared with: the path list behind
 * getDrr, the bitmaps in bmp and a counter in max, all shared by every screen that touches this
 * class.
 */
package com.brilarix.buzhai.utils;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布状态时准备的图片：路径列表drr、对应的位图bmp，max为已处理到的数量
 */
public class Bimp {
	public static int max = 0;
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	private static List<String> drr = new ArrayList<String>();

	/**
	 * Returns the live list itself rather than a copy, so additions and removals made by any
	 * caller are seen everywhere.
	 */
	public static List<String> getDrr() {
		return drr;
	}
}
