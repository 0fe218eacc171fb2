/*
 * Decodes image files into downsampled, EXIF-upright bitmaps, scales and crops bitmaps, and writes
 * compressed JPEG copies into the cache directory. compress() and compressAsync() share one State.
 * In pathMap each source path is marked "1" while compressing, then holds the output path on
 * success or "2" on failure. sizeMap keeps each output's WxH, and the two getters return "0" for
 * unknown keys. resetState() restarts output numbering at compress_1.jpg.
 */
package com.brilarix.buzhai.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;

import com.brilarix.buzhai.BApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PicUtils {

	public static final int CUT_PIC = 106;
	private static ExecutorService executorService = Executors
			.newCachedThreadPool();
	public static Handler uiHandler = new Handler();

	private static class State {
		int captureIndex, compressIndex;
		Map<String, String> pathMap = new HashMap<String, String>();
		Map<String, String> sizeMap = new HashMap<String, String>();
	}

	private static State state = new State();

	public static void init() {
	}

	public static void resetState() {
		// Restarting at 1 means new outputs overwrite earlier compress_N.jpg files.
		state.captureIndex = 1;
		state.compressIndex = 1;
		state.pathMap.clear();
	}


	// 压缩图片
	public static String compress(String picPath) throws Exception {
		String compressedPath = new File(BApplication.mApp.getCacheManager().getCacheBaseDir(),
				"compress_" + state.compressIndex + ".jpg").getAbsolutePath();
		// The index is taken and advanced before decoding, so a failed compression still uses up a
		// number.
		state.compressIndex++;
		state.pathMap.put(picPath, "1");
		
		Bitmap original = PicUtils.decodeFileToSuitableBitmap(picPath);
		Bitmap thumbImage = original;

		int w = original.getWidth();
		int h = original.getHeight();
		// Scales down to about 640000 pixels and keeps the aspect ratio: 2000x1000 gives e =
		// sqrt(2000000/640000) ≈ 1.77, so the thumbnail is about 1131x565.
		if (w * h > 640 * 1000) {
			double e = Math.sqrt(w * h / (double) (640 * 1000));
			thumbImage = ThumbnailUtils.extractThumbnail(original,
					(int) (w / e), (int) (h / e),
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}

		// 将缩略图写到文件中
		File imageFile = new File(compressedPath);
		OutputStream os = new FileOutputStream(imageFile);
		thumbImage.compress(Bitmap.CompressFormat.JPEG, 60, os);
		state.sizeMap.put(compressedPath, thumbImage.getWidth() + "x"
				+ thumbImage.getHeight());
		state.pathMap.put(picPath, compressedPath);
		os.close();
		original.recycle();
		thumbImage.recycle();
		return compressedPath;
	}

	public static void compressAsync(final String picPath) {
		executorService.execute(new Runnable() {

			@Override
			public void run() {
				try {
					compress(picPath);
				} catch (Exception e) {
					// A failure leaves "2" in pathMap for this source, and the exception is
					// logged, not rethrown.
					state.pathMap.put(picPath, "2");
					Log.e("lukou-picutils", "pic compress fail", e);
				}
			}
		});
	}

	public static String getCompressedPicPath(String key) {
		String ret = state.pathMap.get(key);
		// "0" means this key was not submitted since the last resetState().
		return ret == null ? "0" : ret;
	}
	
	public static String getCompressedPicSize(String compressedPath) {
	    String ret = state.sizeMap.get(compressedPath);
	    return ret == null ? "0" : ret;
	}


	public static Bitmap getPhotoFromUri(Context context, long url) {
		return MediaStore.Images.Thumbnails.getThumbnail(
				context.getContentResolver(), url, MediaStore.Images.Thumbnails.MICRO_KIND, null);
	}

	public static Bitmap decodeStream(InputStream is) {
		return BitmapFactory.decodeStream(is);
	}

	public static Bitmap decodeFile(String filePath) {
		Bitmap bm = BitmapFactory.decodeFile(filePath);
		// Rotation is applied after decoding; orientations other than 90, 180 and 270 leave the
		// bitmap as decoded.
		int rotate = readPictureRotate(filePath);
		if (rotate > 0) {
			bm = rotaingImageView(rotate, bm);
		}
		return bm;
	}

	public static Bitmap decodeFile(String filePath, int simpleSize) {
		Bitmap bm = null;
		if (simpleSize > 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = simpleSize;
			bm = BitmapFactory.decodeFile(filePath, options);
		} else {
			bm = BitmapFactory.decodeFile(filePath);
		}

		int rotate = readPictureRotate(filePath);
		if (rotate > 0) {
			bm = rotaingImageView(rotate, bm);
		}

		return bm;
	}

	// 300x300像素
	private static int P300 = 90000;
	// 400x400像素
	private static int P400 = 160000;
	// 600x600像素
	private static int P600 = 360000;
	// 1280x1280像素
	private static int P1280 = 1638400;

	public static Bitmap decodeFileToSuitableBitmap(String filePath) {

		Bitmap bm = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		// This first pass reads only the dimensions into options and allocates no pixels.
		BitmapFactory.decodeFile(filePath, options);
		float screenWidth = 0;
		// screenWidth is fixed at 0, so the last branch runs and the pixel budget is always P300
		// (90000).
		int ratio1 = P400;
		if (screenWidth >= 480 && screenWidth <= 640) {
			ratio1 = P600;
		} else if (screenWidth > 640) {
			ratio1 = P1280;
		} else if (screenWidth < 480) {
			ratio1 = P300;
		}
		// The sample size is the smallest power of two at least sqrt(pixels / budget), capped at
		// 8. For 1200x900, sqrt(1080000/90000) ≈ 3.46, the ceiling is 4, and n = 4. For 4000x3000
		// the ceiling is 12, so n = 8.
		int i = (int) Math.ceil(Math.sqrt((options.outWidth * options.outHeight)
				/ ratio1));
		int n = 1;
		if (i <= 8) {
			while (n < i) {
				n <<= 1;
			}
		} else {
			n = 1 * 8;
		}
		options.inSampleSize = n;
		options.inJustDecodeBounds = false;
		bm = BitmapFactory.decodeFile(filePath, options);
		int rotate = readPictureRotate(filePath);
		if (rotate > 0) {
			bm = rotaingImageView(rotate, bm);
		}
		return bm;
	}

	public static int readPictureRotate(String fileName) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(fileName);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			// Mirrored and transposed orientations fall to default and give 0 degrees, and a read
			// error is logged and also gives 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			Log.e("lukou-picutils", "readPictureDegree error", e);
		}
		return degree;
	}

	/**
	 * Returns a rotated copy and recycles the input, so callers must not use the argument
	 * afterwards.
	 */
	public static Bitmap rotaingImageView(int degress, Bitmap bitmap) {
		Matrix mat = new Matrix();
		mat.postRotate(degress);
		Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), mat, true);
		bitmap.recycle();
		return rotatedBitmap;
	}

	public static int[] parseImageSizeFromName(String imageName) {
		if (imageName.length() > 24) {
			int[] size = new int[2];
			// The characters after the first 24 are Base64 with '-' standing for '/'. The first
			// three decoded bytes form a big-endian 24-bit value, with width in the top 12 bits
			// and height in the low 12, so each is at most 4095. Bytes 0x32 0x01 0x90 give
			// 0x320190, which is width 800 and height 400.
			String sizeStr = imageName.substring(24);
			byte[] bytes = null;
			try {
				bytes = Base64.decode(sizeStr.replace("-", "/"));
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}

			int value = 0;
			for (int i = 0; i < 3; i++) {
				int shift = (3 - 1 - i) * 8;
				value += (bytes[i] & 0x000000FF) << shift;
			}
			int w = (value >> 12) & 0x00000FFF;
			int h = (value & 0x00000FFF);

			size[0] = w;
			size[1] = h;
			return size;
		} else {
			return null;
		}
	}

	public static Bitmap getRARBitmap(Bitmap bitmap, Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels; // 获得屏幕宽度

		float w = bitmap.getWidth();
		float h = bitmap.getHeight();

		// Scales uniformly to the screen width, then crops a vertically centred band no taller
		// than the source height. A 500x400 bitmap on a 1000-pixel screen becomes 1000x800, and
		// the 400 rows starting at row 200 are kept.
		float matX = screenWidth / w;

		Matrix matrix = new Matrix();
		matrix.postScale(matX, matX);
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		int cropH = Math.min((int) h, resizeBmp.getHeight());
		int tt = (resizeBmp.getHeight() - cropH) / 2;
		Matrix matri = new Matrix();
		matri.postScale(1, 1);
		Bitmap btm = Bitmap.createBitmap(resizeBmp, 0, tt,
				resizeBmp.getWidth(), cropH, matri, true);
		return btm;
	}

	public static Bitmap getPasserBtp(Bitmap bit) {
		// Scales both axes by the same fixed factor into a new bitmap and does not recycle the
		// input.
		float mat = 0.79166664f;
		Matrix matrix = new Matrix();
		matrix.postScale(mat, mat);
		Bitmap btm = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(),
				bit.getHeight(), matrix, true);
		return btm;
	}

	public static void compressPicture() {

	}

	public static Bitmap ScalePicture(Bitmap mBitmap, float setWidth,
			float setHeigt) {

		BitmapFactory.Options mOpt = new BitmapFactory.Options();
		mOpt.inJustDecodeBounds = false;

		int w = mBitmap.getWidth();
		int h = mBitmap.getHeight();
		// Width and height are scaled independently, so the aspect ratio is not kept: 200x100 to
		// 100x100 uses factors 0.5 and 1.0.
		float scaleWidth = setWidth / w;
		float scaleHeight = setHeigt / h;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bitmap;
		try {
			bitmap = Bitmap.createBitmap(mBitmap, 0, 0, w, h, matrix, false);
			// createBitmap can return the source itself, which must not be recycled then. On any
			// exception, null is returned.
			if (bitmap != mBitmap) {
				mBitmap.recycle();
			}
		} catch (Exception t) {
			bitmap = null;
		}
		return bitmap;
	}

	public static Bitmap returnBitMap(String url) {
		Bitmap bitmap = null;
		byte[] bts = ImageUtils.getImage(url);
		if (bts != null && bts.length > 0) {
			bitmap = BitmapFactory.decodeByteArray(bts, 0, bts.length);
		}

		return bitmap;
	}
}
