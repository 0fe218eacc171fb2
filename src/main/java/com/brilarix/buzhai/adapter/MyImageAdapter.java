package com.brilarix.buzhai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.brilarix.buzhai.BApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 全屏看图(PictuerGallery)的适配器。mode为1时是本地图片路径，为0时是网络图片
 */
public class MyImageAdapter extends BaseAdapter {
	private Context mContext;
	private int mMode;
	private ArrayList<String> mPictures = new ArrayList<String>();

	public MyImageAdapter(Context context, int mode) {
		mContext = context;
		mMode = mode;
	}

	public void setData(ArrayList<String> pictures) {
		// The list is used directly, not copied, and null simply counts as no pictures.
		mPictures = pictures;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPictures == null ? 0 : mPictures.size();
	}

	@Override
	public Object getItem(int position) {
		return mPictures.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled ImageView keeps the layout and scale set on creation, so only the image is
		// reloaded.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);
			// Gallery.LayoutParams is used because the parent is a Gallery; the view fills it, and
			// FIT_CENTER shows the whole picture.
			imageView.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		String picture = mPictures.get(position);
		if (mMode == 1) {
			// 本地图片
			ImageLoader.getInstance().displayImage("file://" + picture, imageView);
		} else {
			// 网络图片(大图)
			BApplication.mApp.displayImageBig(picture, imageView);
		}
		return imageView;
	}
}
