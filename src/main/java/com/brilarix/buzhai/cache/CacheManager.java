/*
 * Caches downloaded media and JSON responses on disk through a Cache backend, which is external
 * storage unless another one is passed in. Voice, image and GIF requests resolve bare names
 * against the server's download_get.action endpoint and fetch the bytes. They store those bytes in
 * a folder named after the current user id, then hand them to a listener. Response caching keeps
 * encrypted JSON in a shared "json" folder that stays valid for 24 hours and for one user, both
 * tracked in SettingUtils. When either check fails, a background thread wipes that folder and
 * records the new date and owner. Reads and writes share one filename derivation, so a stored file
 * is found again by the same address.
 */
package com.brilarix.buzhai.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.utils.AES256Encryption;
import com.brilarix.buzhai.utils.SettingUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class CacheManager {
	
	/**
	 * Receives the downloaded bytes or a failure; on downloadImage's bitmap path, onComplete can
	 * get null data.
	 */
	public interface DownloadListener {
		public void onComplete(byte[] binaryData);
		public void onFailure();
	}
	
	private static final String TAG = CacheManager.class.getSimpleName();
	
	private static final String CACHE_RESPONSE_DIR = "json";	
	/**
	 * Backend chosen at construction; every file read, write and clear in this class goes through
	 * it.
	 */
	private Cache mDiskCache;
	/**
	 * Holds the last response-cleanup thread so that checkCacheResponse starts no second one while
	 * it is still alive.
	 */
	private Thread mCacheCheckingThread;
	
	/**
	 * Uses external storage; ScardDiskCache's constructor creates its base folder and .nomedia
	 * marker and may throw IOException.
	 */
	public CacheManager(BApplication app) throws IOException {
		this(app, new ScardDiskCache());
	}
	
	public CacheManager(BApplication app, Cache cache) {
		mDiskCache = cache;
	}
	
	public File getCacheBaseDir() {
		return mDiskCache.getBaseDir();
	}
	
	/**
	 * Returns the path where cacheFile would store this address, without checking that it exists;
	 * a null address gives null. Example: "abc.amr" with user id 7 maps to <base>/7/abc.amr.
	 */
	public File getCacheFile(String address) {
		Log.d(TAG, "getCacheFile() " + address);
		
		File file = null;
		if (address != null) {
			String fileName = getCacheFilename(address);
			if (fileName != null) {
				String dirName = getCacheDir(address);
				Log.d(TAG, "dir:" + dirName + ",file:" + fileName);
				file = mDiskCache.getFile(dirName, fileName);
			}
		}
		return file;
	}
		
	/**
	 * Writes the bytes under the same user folder and filename that getCacheFile computes, so
	 * later lookups find them, and returns whatever storeFile returns.
	 */
	private File cacheFile(String address, byte[] binaryData) {
		File newfile = null;
		String fileName = getCacheFilename(address);
		if (fileName != null) {
			String dirName = getCacheDir(address);
			Log.d(TAG, "dir:" + dirName + ",file:" + fileName);
			newfile = mDiskCache.storeFile(dirName, fileName, binaryData);
		}
		return newfile;
	}
	
	/**
	 * Names that don't start with "http" are treated as server file names and fetched through
	 * download_get.action. getCacheFilename strips that prefix again, so the file is cached under
	 * the bare name. A null name does nothing and never calls the listener.
	 */
	public void downloadVoice(Context context, final String name, final DownloadListener listener) {
		if (name != null) {
			if (name.startsWith("http")) {
				download(context, name, "amr", listener);
			} else {
				String url = BApi.SERVER + "download_get.action?fn=" + name;
				download(context, url, "amr", listener);
			}
		}
	}
	
	/**
	 * Full URLs go through the app's image loader, which re-encodes the decoded bitmap; other
	 * values are fetched from the server the same way as voice files.
	 */
	public void downloadImage(Context context, final String url, final DownloadListener listener) {
		if (url != null) {
			if (url.startsWith("http")) {			
				BApplication.mApp.loadImage(url, true, new ImageLoadingListener() {						
					@Override
					public void onLoadingStarted(String imageUri, View view) { }						
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						if (listener != null) {
							listener.onFailure();
						}
					}						
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						byte[] data = null;
						ByteArrayOutputStream baos = null;
						try {
							baos = new ByteArrayOutputStream();
							// Re-encodes at quality 100, so the cached bytes are a fresh JPEG
							// rather than the originally downloaded bytes.
							loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
							data = baos.toByteArray();
							cacheFile(url, data);
						} catch (Exception e) {
							e.printStackTrace();
							if (baos != null) {
								try {
									baos.close();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
							}
						}
						// Runs even after an exception above, so the listener may get null data or
						// data that was not cached.
						if (listener != null) {
							listener.onComplete(data);
						}
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						if (listener != null) {
							listener.onFailure();
						}	
					}});		
			} else {
				String imageUrl = BApi.SERVER + "download_get.action?fn=" + url;
				download(context, imageUrl, "jpeg", listener);
			}
		}
	}
	
	/**
	 * Serves a cached file at once on the caller's thread. Otherwise it downloads on a new thread
	 * and calls the listener from that thread. The listener is called without a null check, so
	 * callers must pass one.
	 */
	public void downloadGif(Context context, final String path, final BApplication.UrlLoadingListener listener) {
		if (path != null) {			
			File f = getCacheFile(path);
			if (f != null && f.exists() && f.isFile()) {
				listener.success(f.getAbsolutePath());
			} else {
				// 开启线程下载
				Thread downloaderThread = new Thread(new Runnable() {
					@Override
					public void run() {
						
						URL url = null;
						
						try {
							if (path.startsWith("http")) {								
								url = new URL(path);
							} else {
								url = new URL(BApi.SERVER + "download_get.action?fn=" + path);
							}							
						} catch (MalformedURLException e) {
							e.printStackTrace();
							listener.fail();
							return ;
						}
						
						HttpURLConnection conn = null;
						InputStream is = null;
						
						try {
							conn = (HttpURLConnection)url.openConnection();
							conn.setDoInput(true);
							conn.connect();
							is = conn.getInputStream();
							
							byte[] bs = input2byte(is);
							// Stores the raw response bytes unchanged, unlike the JPEG path in
							// downloadImage.
							File f = cacheFile(path, bs);
							listener.success(f.getAbsolutePath());
						} catch (IOException e) {
							e.printStackTrace();
							if (is != null) {
								listener.fail();
							}
						} 
						
						// is stays null if opening the connection or stream threw, and that case
						// reports failure here; a failure after the stream opened was already
						// reported in the catch.
						if (is == null) {
							listener.fail();
						} else {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						
						if (conn != null) {
							conn.disconnect();
						}
					}
				});
				downloaderThread.start();
				
			}
		}
	}
	
	
	/**
	 * Reads the whole stream into memory in 100-byte chunks until read returns 0 or -1; for
	 * example, 250 bytes take reads of 100, 100 and 50.
	 */
	public final byte[] input2byte(InputStream inStream)
			throws IOException {
		ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
		byte[] buff = new byte[100];
		int rc = 0;
		while ((rc = inStream.read(buff, 0, 100)) > 0) {
			swapStream.write(buff, 0, rc);
		}
		byte[] in2b = swapStream.toByteArray();
		return in2b;
	}

	/**
	 * Delegates the request to BApi. On success the bytes are cached before the listener sees
	 * them. A caching error is sent to analytics but still ends in onComplete, not onFailure.
	 */
	private void download(Context context, final String url, String contentType, final DownloadListener listener) {
		Log.d(TAG, "download " + url);
		
		BApi.PApiBinResponse handler = new BApi.PApiBinResponse() {

			@Override
			public void onResponseSuccess(byte[] binaryData) {
				Log.d(TAG, "onRequestSuccess");
				try {
					cacheFile(url, binaryData);
				} catch (Exception e) {
					e.printStackTrace();
					MobclickAgent.reportError(BApplication.mContext, "缓存文件时出错：" + url);
				}
				if (listener != null) {
					listener.onComplete(binaryData);
				}
			}

			@Override
			public void onRequestFailed(Throwable error, byte[] binaryData) {
				Log.d(TAG, "onRequestFailed");
				if (listener != null) {
					listener.onFailure();
				}
			}
			
		};
		
		BApi.sharedAPI().download(context, url, contentType, handler);
	}
	
	public void shutdown() { }
	
	public void clearCache() {
		mDiskCache.clear();
	}
	
	/**
	 * Clears only the "image" subfolder of the cache base.
	 */
	public void clearImageCache() {
		mDiskCache.clear(new File(getCacheBaseDir(), "image"));
	}		
	
	private String getCacheFilename(String url) {
		Log.d(TAG, "getCacheFilename " + url);
		
		String filename = url;
		int idx = url.lastIndexOf("/");
		if (idx != -1) {
			Log.d(TAG, "idx = " + idx);
			filename = url.substring(idx + 1);
			if (filename.startsWith("download_get.action?fn=")) {
				filename = filename.substring("download_get.action?fn=".length());
			}
		}
		return filename;
	}
	
	/**
	 * Ignores the address: every media file goes into a folder named after the current user id,
	 * which keeps each user's files apart.
	 */
	private String getCacheDir(String url) {
		Log.d(TAG, "getCacheDir");
		
		String dir = "" + BApi.sharedAPI().getUserId();
		return dir;
	}
	
	/**
	 * Returns decrypted JSON only if the stored date is under 24 hours old (86400000 ms = 24 × 60
	 * × 60 × 1000) and the stored owner is the current user. Otherwise it returns null and starts
	 * cleanup.
	 */
	public String getCachedResponse(String fileName) {
		Log.d(TAG, "getCachedResponse() " + fileName);
		long now, last;		
		now = System.currentTimeMillis();
		last = Long.parseLong(SettingUtils.getInstance().getCacheResponseDate());
		long owner = SettingUtils.getInstance().getCacheResponseOwner();
		String json = null;		
		if (now - last < 86400000L && BApi.sharedAPI().getUserId() == owner) {			
			Log.d(TAG, "dir: " + CACHE_RESPONSE_DIR
					 + ",file:" + fileName);	
			File file = mDiskCache.getFile(CACHE_RESPONSE_DIR, fileName);
			json = readResponseFromFile(file);
		} else {
			Log.d(TAG, "Cache response invalid.");
			checkCacheResponse(now, last);
		}
		return json;
	}
	
	/**
	 * Encrypts and stores the response under the same validity check as getCachedResponse. When
	 * the check fails, this response is not written; only cleanup starts, which renews date and
	 * owner for later calls.
	 */
	public void cacheResponse(String fileName, String response) {
		Log.d(TAG, "cacheResponse() " + fileName + "," + response);
		long now = System.currentTimeMillis();
		long last = Long.parseLong(SettingUtils.getInstance().getCacheResponseDate());
		long owner = SettingUtils.getInstance().getCacheResponseOwner();
		if (now - last < 86400000L && BApi.sharedAPI().getUserId() == owner) {
			try {
				String encryptedData = AES256Encryption.encrypt(response);
				mDiskCache.storeFile(CACHE_RESPONSE_DIR, fileName, encryptedData.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
				MobclickAgent.reportError(BApplication.mContext, "加密数据出错：" + response);
			}			
		} else {
			checkCacheResponse(now, last);
		}
	}
	
	/**
	 * Deletes cached responses whose filename starts with the given action; for example, action
	 * "feed" removes "feed_1" and "feedList". Errors are only printed.
	 */
	public void clearCacheWithAction(String action) {
		Log.d(TAG, "clearCacheWithAction() " + action);
		
		try {
			File dir = mDiskCache.getDir(CACHE_RESPONSE_DIR);
			File[] files = dir.listFiles();
			if (files != null) {
				for (File file : files) {
					String fileName = file.getName();
					if (fileName.startsWith(action)) {
						Log.d(TAG, "delete " + fileName);
						file.delete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void checkCacheResponse(final long now, final long last) {
		Log.d(TAG, "checkCacheResponse() " + now + " vs " + last);
		// Skips starting a thread when a previous cleanup thread is still running.
		if (mCacheCheckingThread == null || !mCacheCheckingThread.isAlive()) {
			mCacheCheckingThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "clear expired cached responses.");
					try {
						File dir = mDiskCache.getDir(CACHE_RESPONSE_DIR);
						File[] files = dir.listFiles();
						if (files != null) {
							for (File file : files) {
								file.delete();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Runs in finally, so the new date and owner are saved even if deleting
						// failed; the saved date is the time the check was triggered, not when it
						// finished.
						Log.d(TAG, "update cached date to " + now);
						SettingUtils.getInstance().saveCacheResponseDate(now);
						SettingUtils.getInstance().saveCacheResponseOwner(BApi.sharedAPI().getUserId());
					}
				}
			});
			mCacheCheckingThread.start();
		}
	}
	
	/**
	 * Returns null when the file is missing, unreadable, empty or fails to decrypt, and a read
	 * error also deletes the file. Only the first line is read and decrypted.
	 */
	private String readResponseFromFile(File file) {
		Log.d(TAG, "readResponseFromFile");
		String content = null;
		if (file != null && file.exists()) {
			String line = null;
			FileInputStream fin = null;
			InputStreamReader inStream = null;
			BufferedReader in = null;
			try {
				fin = new FileInputStream(file);
				inStream = new InputStreamReader(fin);
				in = new BufferedReader(inStream);
				line = in.readLine();
			} catch(Exception e) {
				file.delete();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (inStream != null) {
					try {
						inStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fin != null) {
					try {
						fin.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if (line == null) {
				Log.d(TAG, "file read failed");
			} else {
				try {
					content = AES256Encryption.decrypt(line);
				} catch (Exception e) {
					Log.d(TAG, "file 解密出错");
					content = null;
				} 
			}
		} else {
			Log.d(TAG, "file not exist");
		}
		return content;
	}
}
