package com.brilarix.buzhai.entity;

import android.os.Environment;

import java.io.File;

/**
 * 发布状态时拍照存放的临时图片目录(BuZhai/myimage)
 */
public class FileUtils {

	/**
	 * 删除临时图片目录和里面的文件
	 */
	public static void deleteDir() {
		File dir = new File(Environment.getExternalStorageDirectory()
				+ "/BuZhai/myimage/");
		if (!dir.exists() || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					file.delete();
				}
			}
		}
		dir.delete();
	}
}
