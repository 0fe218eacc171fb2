/*
 * Lists a post's photo addresses and loads each one through BApplication.displayImage into the
 * R.id.user_photo view. The row layout is chosen by the caller, and a null list shows nothing.
 */
package com.brilarix.buzhai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.R;

import java.util.ArrayList;

/**
 * 状态里的图片缩略图(一行)
 */
public class UserPhotoAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<String> mPhotos;
	/**
	 * This layout must contain a view with id R.id.user_photo, or getView fails.
	 */
	private int mLayoutId;

	public UserPhotoAdapter(Context context, ArrayList<String> photos, int layoutId) {
		mInflater = LayoutInflater.from(context);
		mPhotos = photos;
		mLayoutId = layoutId;
	}

	@Override
	public int getCount() {
		return mPhotos == null ? 0 : mPhotos.size();
	}

	@Override
	public Object getItem(int position) {
		return mPhotos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(mLayoutId, parent, false);
		}
		ImageView photo = (ImageView) convertView.findViewById(R.id.user_photo);
		// Views are recycled, so the image is reloaded on every bind.
		BApplication.mApp.displayImage(mPhotos.get(position), photo);
		return convertView;
	}
}
