/*
 * Turns message text into a SpannableString where each bracketed token found in a shared FaceQQ
 * table is overlaid with an image span. str2Sp finds tokens with EMOTION_URL and loads each
 * drawable through readBitMapFromResource, which decodes it and rescales it in small according to
 * the screen width from getDisplayWidth.
 */
package com.easemob.easeui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceUtils {
	private static FaceQQ mFace = new FaceQQ();
	/**
	 * Matches a '[' then the shortest non-whitespace run up to the next ']'; in "[[微笑]" the match
	 * is "[[微笑]", which is not a key, and the inner token is not scanned again.
	 */
	public final static Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");
	public static SpannableString str2Sp(String message,Context mContext)
	{
		if(message.startsWith("[") && message.endsWith("]")){
			message = new StringBuilder(String.valueOf(message)).toString();
		}
		SpannableString value = SpannableString.valueOf(message);
		Matcher localMatcher = EMOTION_URL.matcher(value);
		while (localMatcher.find()) {
			String str2 = localMatcher.group(0);
			int k = localMatcher.start();
			int m = localMatcher.end();
			// Tokens of 8 or more characters, such as "[abcdefg]" at 9, stay plain text without a
			// lookup.
			if (m - k < 8) {
				if (mFace.getFaceMap().containsKey(str2)) {
					int face = mFace.getFaceMap().get(str2);
					WeakReference<Bitmap> bitmap = readBitMapFromResource(
							mContext, face);
					if (bitmap != null) {
						VerticalImageSpan localImageSpan = new VerticalImageSpan(
								mContext, bitmap.get(),
								ImageSpan.ALIGN_BASELINE);
						// The span covers exactly the matched token, so the bracketed text stays
						// in the string but is drawn as the image.
						value.setSpan(localImageSpan, k, m,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
		}
		return value;
	}
	
	public static WeakReference<Bitmap> readBitMapFromResource(Context context, int resId) {
		WeakReference<Bitmap> faceC = null;
	    BitmapFactory.Options opt = new BitmapFactory.Options();
	    opt.inPreferredConfig = Bitmap.Config.RGB_565;
	    opt.inPurgeable = true;
	    opt.inInputShareable = true;
	    //获取资源图片
	    InputStream is = context.getResources().openRawResource(resId);
	    Bitmap bmp = BitmapFactory.decodeStream(is, null, opt);
	    bmp = small(bmp, context);
	    try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    if(bmp!=null)
	    {
	    	faceC = new WeakReference<Bitmap>(bmp);
	    }
	    return faceC;
	}
	
	public static Bitmap small(Bitmap bitmap, Context context) {
		Matrix matrix = new Matrix();
		int disWidth = getDisplayWidth(context);
		float mat_num;
		// Scale by width in pixels: 720 gives 0.6, so a 60-pixel face becomes 36 pixels; 1080
		// gives 1.0 and 1440 gives 1.1.
		if (disWidth < 480) {
			mat_num = 0.5f;
		} else if (disWidth >= 480 && disWidth <= 720) {
			mat_num = 0.6f;
		} else if (disWidth > 720 && disWidth <= 840) {
			mat_num = 0.7f;
		} else if (disWidth > 840 && disWidth <= 1000) {
			mat_num = 0.8f;
		} else if (disWidth > 1000 && disWidth <= 1280) {
			mat_num = 1.0f;
		} else {
			mat_num = 1.1f;
		}
		matrix.postScale(mat_num, mat_num);
		return (Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true));
	}
	
	public static int getDisplayWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}
	
}
