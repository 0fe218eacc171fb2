/*
 * Draws the chosen pictures for a new post as a grid, loading each path as a local file, while the
 * "add" entry draws the add icon. setdate swaps in a new list and redraws it.
 */
package com.brilarix.buzhai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brilarix.buzhai.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 发布状态时已选图片的九宫格，列表里的"add"是最后的添加按钮
 */
public class PicSelectpublishAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<String> mDatas;

	public PicSelectpublishAdapter(Context context, ArrayList<String> datas) {
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
	}

	/**
	 * 图片列表改变后刷新
	 */
	public void setdate(ArrayList<String> datas) {
		mDatas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows an empty grid.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.aaaitem_published_grida, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
		// "add" is compared by value, so any entry equal to it becomes the add icon, wherever it
		// sits.
		String path = mDatas.get(position);
		if ("add".equals(path)) {
			// Cancelling any load left on a recycled cell keeps an earlier picture from landing
			// over the add icon.
			ImageLoader.getInstance().cancelDisplayTask(image);
			image.setImageResource(R.drawable.icon_addpic_unfocused);
		} else {
			// 本地图片
			ImageLoader.getInstance().displayImage("file://" + path, image);
		}
		return convertView;
	}
}
