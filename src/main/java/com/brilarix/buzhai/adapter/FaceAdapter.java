/*
 * Builds one page of the face keyboard by copying a 20-id slice of FaceQQ's resource list, then
 * always reports 21 cells. Cell 20 draws the delete key, and cells past the slice are drawn empty.
 */
package com.brilarix.buzhai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brilarix.buzhai.R;
import com.brilarix.buzhai.entity.FaceQQ;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页QQ表情：第currentPage页的20个表情，第21格(position 20)是删除键。
 * 最后一页不足20个时用空格补齐，删除键始终在position 20。
 */
public class FaceAdapter extends BaseAdapter {
	private static final int PAGE_SIZE = 20;

	private LayoutInflater mInflater;
	private List<Integer> mFaces = new ArrayList<Integer>();

	public FaceAdapter(Context context, int currentPage) {
		mInflater = LayoutInflater.from(context);
		ArrayList<Integer> all = new FaceQQ().getResourceIds();
		// Page 2 starts at 40; with 50 faces in all, end is min(60, 50) = 50, so cells 0 to 9 hold
		// faces and cells 10 to 19 stay blank.
		int start = currentPage * PAGE_SIZE;
		int end = Math.min(start + PAGE_SIZE, all.size());
		// A page past the end gives start >= end, and the page is then only blanks plus the delete
		// key.
		if (start < end) {
			mFaces.addAll(all.subList(start, end));
		}
	}

	@Override
	public int getCount() {
		return PAGE_SIZE + 1;
	}

	@Override
	public Object getItem(int position) {
		// Blank cells and the delete key return null, so callers must test for null before using
		// the result as an id.
		if (position < mFaces.size()) {
			return mFaces.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.buzhai_chat_face_qq, null);
		}
		ImageView faceIv = (ImageView) convertView.findViewById(R.id.face_iv);
		if (position == PAGE_SIZE) {
			// 删除键
			faceIv.setImageResource(R.drawable.buzhai_face_del_selector);
		} else if (position < mFaces.size()) {
			faceIv.setImageResource(mFaces.get(position));
		} else {
			// A recycled cell may still show an earlier face, so blank cells clear their image
			// explicitly.
			faceIv.setImageDrawable(null);
		}
		return convertView;
	}
}
