/*
 * Renders the verification picture grid from a path list whose "add" entry draws the add button.
 * Every other entry loads a local file and shows a delete button that reports its position and
 * path to the listener. The listener must be set before any delete can be tapped.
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

import java.util.List;

/**
 * 实名认证图片的九宫格，每张图片右上角有删除按钮，点击通过PartyItemclickListener回调(id为R.id.delete_image)。
 * 列表里的"add"是最后的添加按钮
 */
public class PicSelectpublish2Adapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<String> mDatas;
	private PartyAdapter.PartyItemclickListener partyItemclickListener;

	public PicSelectpublish2Adapter(Context context, List<String> datas) {
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
	}

	public void setPartyItemclickListener(PartyAdapter.PartyItemclickListener l) {
		this.partyItemclickListener = l;
	}

	/**
	 * 图片列表改变后刷新
	 */
	public void setdate(List<String> datas) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.aaaitem_published_grida2, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.grida_image);
		ImageView delete = (ImageView) convertView.findViewById(R.id.delete_image);
		// Final so the delete handler reports the path this cell had when it was bound.
		final String path = mDatas.get(position);
		if ("add".equals(path)) {
			// A recycled cell may still be loading an earlier picture, and cancelling it stops
			// that image from replacing the add icon.
			ImageLoader.getInstance().cancelDisplayTask(image);
			image.setImageResource(R.drawable.add_rz);
			delete.setVisibility(View.GONE);
			// Clearing the handler means a recycled add cell cannot report a delete.
			delete.setOnClickListener(null);
		} else {
			// 本地图片
			ImageLoader.getInstance().displayImage("file://" + path, image);
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Arguments are the position, R.id.delete_image as the click source, 0, and
					// the path, so the listener can tell this delete from its other clicks.
					partyItemclickListener.onPartyItemclick(position, R.id.delete_image, 0, path);
				}
			});
		}
		return convertView;
	}
}
