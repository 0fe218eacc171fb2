/*
 * Image helpers for converting between Bitmap and bytes and saving bitmaps as JPEG.
 * getCompressImage first subsamples a file toward 480x800 on decode, then compressImage lowers
 * JPEG quality until the encoded size is about 100 KB. getLocalOrNetBitmap reads a local file or
 * downloads through getImage and readStream, writes the bytes to external storage and reports the
 * result with a toast on the UI thread. The two resource methods delegate to FaceUtils.
 */
package com.brilarix.buzhai.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.brilarix.buzhai.BApi;
import com.easemob.easeui.utils.FaceUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具
 */
public class ImageUtils {

	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect here.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	public static Bitmap Bytes2Bitmap(byte[] b) {
		// An empty array returns null without calling the decoder; undecodable bytes also give
		// null, from decodeByteArray.
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		}
		return null;
	}

	/**
	 * 把图片存为jpg文件
	 */
	public static void bitmap2File(Bitmap bitmap, String path) {
		FileOutputStream fos = null;
		try {
			// Missing parent directories are created first so the stream can be opened.
			new File(path).getParentFile().mkdirs();
			fos = new FileOutputStream(new File(path));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 质量压缩，压到100k以下
	 */
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;
		// Sizes are in whole KB by integer division, so 100.9 KB counts as 100 and stops the loop.
		while (baos.toByteArray().length / 1024 > 100 && options > 10) {
			baos.reset();
			// Example: a 300 KB image is re-encoded at 90, 80 and so on; quality never drops below
			// 10, so the result can still be over 100 KB.
			options -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		// Decoding the JPEG bytes again returns a bitmap that carries the compression loss.
		return BitmapFactory.decodeStream(isBm, null, null);
	}

	/**
	 * 按比例缩小(以480x800为准)读出图片，再质量压缩
	 */
	public static Bitmap getCompressImage(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 只读图片的宽高
		newOpts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call fills in only outWidth and outHeight and
		// allocates no pixels.
		BitmapFactory.decodeFile(srcPath, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 800f;
		float ww = 480f;
		// 缩放比，1表示不缩放
		int be = 1;
		// Example: a 3000x2000 landscape image gives be = (int)(3000/480) = 6. A square image
		// matches neither branch and is decoded at full size.
		if (w > h && w > ww) {
			be = (int) (w / ww);
		} else if (w < h && h > hh) {
			be = (int) (h / hh);
		}
		// Guards against a zero or negative factor before it is used as inSampleSize.
		if (be <= 0) {
			be = 1;
		}
		newOpts.inSampleSize = be;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		if (bitmap == null) {
			return null;
		}
		// The subsampled bitmap goes through compressImage as well, so both size limits apply.
		return compressImage(bitmap);
	}

	/**
	 * 下载图片，失败返回null
	 */
	public static byte[] getImage(String path) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(path).openConnection();
			conn.setRequestMethod("GET");
			// Any other status, or any exception, leads to null.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return readStream(conn.getInputStream());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	/**
	 * 把看到的图片(本地路径或网络图片)保存到存储卡的BuZhai/pictures目录，在后台线程调用
	 */
	public static void getLocalOrNetBitmap(String url, final Activity activity) {
		byte[] bytes = null;
		File local = new File(url);
		// An existing local file is read directly; everything else is treated as a network name.
		if (local.isFile()) {
			try {
				bytes = readStream(new FileInputStream(local));
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			String realUrl = url;
			// A bare file name is turned into a server download request built on BApi.SERVER.
			if (!url.startsWith("http")) {
				realUrl = BApi.SERVER + "download_get.action?fn=" + url;
			}
			bytes = getImage(realUrl);
		}
		String message = "保存失败";
		if (bytes != null && bytes.length > 0) {
			File dir = new File(Environment.getExternalStorageDirectory(), "BuZhai/pictures");
			dir.mkdirs();
			// The file name is whatever follows the last '/' or '=', e.g. ".../a/b.jpg" gives
			// "b.jpg" and "...?fn=123.jpg" gives "123.jpg".
			String name = url.substring(Math.max(url.lastIndexOf('/'), url.lastIndexOf('=')) + 1);
			File file = new File(dir, name);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				fos.write(bytes);
				fos.flush();
				// 让相册看到这张图片
				activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						Uri.fromFile(file)));
				// Set only after the write and the scanner broadcast succeed, so any failure keeps
				// the default message.
				message = "图片已保存到" + file.getAbsolutePath();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		final String toast = message;
		// The toast is posted to the UI thread because this method runs on a background thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 相册返回的Uri转成文件路径，取不到返回null
	 */
	public static String getRealPathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// A file Uri already holds the path; other Uris are looked up through MediaStore's DATA
		// column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
		if (cursor != null) {
			int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			// Stays null when the column is absent or the cursor is empty.
			if (index >= 0 && cursor.moveToFirst()) {
				path = cursor.getString(index);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * 读表情等资源图片，按屏幕宽度缩放
	 */
	public static WeakReference<Bitmap> readBitMapFromResource(Context context, int resId) {
		return FaceUtils.readBitMapFromResource(context, resId);
	}

	/**
	 * 按屏幕宽度用Matrix缩放图片
	 */
	public static Bitmap setMatrixBitmap(Bitmap bitmap, Context context) {
		return FaceUtils.small(bitmap, context);
	}

	private static byte[] readStream(InputStream inStream) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
		} finally {
			// The input stream is closed even when reading fails, so callers do not need to close
			// it.
			inStream.close();
		}
		return outStream.toByteArray();
	}
}
