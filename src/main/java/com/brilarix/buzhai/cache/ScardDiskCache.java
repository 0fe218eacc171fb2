/*
 * Uses the same cache layout as the internal variant, but rooted at a "BuZhai" folder on external
 * storage. A failure creating the .nomedia marker is thrown from the constructor instead of being
 * reported, so CacheManager's default constructor can fail. Clearing runs on a new thread, and
 * only storeFile reports errors to analytics.
 */
package com.brilarix.buzhai.cache;

import android.os.Environment;
import android.util.Log;

import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.BApplication;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScardDiskCache implements Cache {

	private static final String TAG = ScardDiskCache.class.getSimpleName();
	public static final String NOMEDIA = ".nomedia";

	private File mCacheDir;

	public ScardDiskCache() throws IOException {

		initCacheDir();
	}

	/**
	 * The result of mkdirs is not checked; if the folder is missing, createNewFile then throws
	 * IOException.
	 */
	private void initCacheDir() throws IOException {
		mCacheDir = new File(getAppBaseDir());
		mCacheDir.mkdirs();
		File nomedia = new File(getAppBaseDir(), NOMEDIA);
		if (!nomedia.exists()) {
			nomedia.createNewFile();
		}
	}

	private String getAppBaseDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "BuZhai";
	}

	@Override
	public File getBaseDir() {
		return mCacheDir;
	}

	/**
	 * Replaces a plain file of the same name with a folder and returns it; an existing folder is
	 * kept.
	 */
	@Override
	public File getDir(String dir) {
		File f = new File(mCacheDir, dir);
		if (!f.isDirectory()) {
			f.delete();
		}
		if (!f.exists()) {
			f.mkdirs();
		}
		return f;
	}
	
	private File getFile(String file) {
		File f = new File(file);
		return f;
	}

	/**
	 * Builds a path only; the file may not exist.
	 */
	@Override
	public File getFile(String dir, String filename) {
		return getFile(getAppBaseDir() + File.separator + dir
				+ File.separator + filename);
	}

	@Override
	public void invalidate(String dir, String filename) {
		File f = getFile(dir, filename);
		f.delete();
	}

	@Override
	public void clear() {
		Log.d(TAG, "clear() in thread.");
		Thread t = new Thread(new Runnable() { 
			@Override
			public void run() {
				remDir(mCacheDir);
			}
		});
		t.start();		
	}
	
	@Override
	public void clear(final File dir) {
		Log.d(TAG, "clear() in thread.");
		if (dir != null && dir.exists() && dir.isDirectory()) {
			Thread t = new Thread(new Runnable() {			
				@Override
				public void run() {
					remDir(dir);					
				}
			});
			t.start();
		}		
	}

	/**
	 * Recursive delete that keeps .nomedia files. A folder still holding one is not removed, since
	 * File.delete fails on non-empty folders. Sleeps 500 ms per folder on the clearing thread.
	 */
	private void remDir(File dir) {
		Log.d(TAG, "remDir " + dir.getName());
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					remDir(file);
				} else {
					if (!file.getName().toLowerCase().endsWith(".nomedia")) {
						file.delete();
					}					
				}
			}
		}
		dir.delete();
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites any existing file. On failure the analytics report includes the exception message
	 * and the partial file is deleted, though the File object is still returned.
	 */
	@Override
	public File storeFile(String directory, String filename, byte[] binaryData) {
		File outputFile = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try {
			File dir = new File(mCacheDir, directory);
			dir.mkdirs();
			outputFile = new File(dir, filename);
			outputFile.createNewFile();
			fos = new FileOutputStream(outputFile);
			bos = new BufferedOutputStream(fos);
			bos.write(binaryData);
			bos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(BApplication.mContext, "在SD卡存储文件失败：" + BApi.sharedAPI().getModel() + ",reson:" + e.getMessage());
			if (outputFile != null) {
				outputFile.delete();
			}
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return outputFile;
	}
	
}
