/*
 * Subclass that adds nothing, so getSize and draw come from
 * com.brilarix.buzhai.view.VerticalImageSpan under this package's name.
 */
package com.easemob.easeui.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * FaceUtils用的垂直居中ImageSpan，与app的VerticalImageSpan相同
 */
public class VerticalImageSpan extends com.brilarix.buzhai.view.VerticalImageSpan {

	public VerticalImageSpan(Context context, Bitmap b, int verticalAlignment) {
		super(context, b, verticalAlignment);
	}
}
