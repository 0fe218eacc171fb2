/*
 * Clears the cache manager's own caches, then empties the context's cache directory recursively
 * while keeping that directory in place.
 */
package com.brilarix.buzhai.utils;

import java.io.File;

import com.brilarix.buzhai.BApplication;

/**
 * 退出登录时清除本地缓存：CacheManager 的图片、语音、接口数据缓存和应用的缓存目录。
 * 聊天记录和设置在换用户登录时由 BApplication.userChanged 清除。
 */
public class CleanUserDataUtils {

	public static void cearCache() {
		BApplication.mApp.getCacheManager().clearCache();
		deleteFiles(BApplication.mContext.getCacheDir());
	}

	// 删除目录下的所有文件，保留目录本身
	private static void deleteFiles(File dir) {
		// listFiles gives null when the path is not a readable directory, and the null check turns
		// that into a no-op.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteFiles(file);
				}
				// Children are removed first by the recursive call because File.delete cannot
				// remove a non-empty directory; failed deletes are ignored.
				file.delete();
			}
		}
	}
}
