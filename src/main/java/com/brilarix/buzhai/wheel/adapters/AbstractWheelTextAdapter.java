/*
 * Base class for wheel adapters that show text rows. getItem inflates itemResourceId only when no
 * view is passed in for reuse, finds the TextView by itemTextResourceId (or uses the root view
 * when the id is 0), and fills it from the subclass's getItemText. Observers registered by a wheel
 * are kept in a list created on first use, and notifyDataChangedEvent calls onChanged on each one.
 */
package com.brilarix.buzhai.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮文字适配器基类：从条目布局生成条目，把getItemText(index)的文字放进其中的TextView。
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	protected Context context;
	protected LayoutInflater inflater;

	/** 条目布局 */
	protected int itemResourceId;
	/** 条目布局里放文字的TextView的id，为0时条目布局本身就是TextView */
	protected int itemTextResourceId;

	/** 文字大小(sp)，为0时用布局里的大小 */
	private int textSize = 0;

	private List<DataSetObserver> datasetObservers;

	protected AbstractWheelTextAdapter(Context context, int itemResource,
			int itemTextResource) {
		this.context = context;
		itemResourceId = itemResource;
		itemTextResourceId = itemTextResource;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * 第index个条目显示的文字
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An index outside 0..count-1 returns null without inflating anything.
		if (index >= 0 && index < getItemsCount()) {
			if (convertView == null) {
				// Inflated against parent without attaching to it, so the item's layout params are
				// kept.
				convertView = inflater.inflate(itemResourceId, parent, false);
			}
			TextView textView;
			if (itemTextResourceId == 0) {
				// With id 0, the item layout's root must itself be a TextView for this cast to
				// work.
				textView = (TextView) convertView;
			} else {
				textView = (TextView) convertView.findViewById(itemTextResourceId);
			}
			CharSequence text = getItemText(index);
			// A null text is shown as an empty row.
			textView.setText(text == null ? "" : text);
			if (textSize > 0) {
				// setTextSize(int) treats the value as sp; values of 0 or below keep the size from
				// the layout.
				textView.setTextSize(textSize);
			}
			return convertView;
		}
		return null;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// 没有空条目布局，空位什么都不显示
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if (datasetObservers == null) {
			// The list is created on the first registration, so an adapter with no observers holds
			// no list.
			datasetObservers = new LinkedList<DataSetObserver>();
		}
		datasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (datasetObservers != null) {
			datasetObservers.remove(observer);
		}
	}

	/**
	 * 数据变了，通知滚轮重画
	 */
	protected void notifyDataChangedEvent() {
		if (datasetObservers != null) {
			for (DataSetObserver observer : datasetObservers) {
				observer.onChanged();
			}
		}
	}
}
