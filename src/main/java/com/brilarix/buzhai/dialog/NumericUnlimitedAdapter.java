/*
 * Wheel adapter for minValue..maxValue with one extra fixed-label entry at index 0. Item i > 0
 * stands for minValue + i - 1, and getCurrentValue turns an index back into that value, or into -1
 * for the first entry.
 */
package com.brilarix.buzhai.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.brilarix.buzhai.R;
import com.brilarix.buzhai.wheel.adapters.AbstractWheelTextAdapter;

/**
 * Numeric Wheel adapter.
 */
public class NumericUnlimitedAdapter extends AbstractWheelTextAdapter {

	public static final int DEFAULT_MAX_VALUE = 9;

	private static final int DEFAULT_MIN_VALUE = 0;

	private int minValue;
	private int maxValue;

	private String format;

	public NumericUnlimitedAdapter(Context context) {
		this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE, null);
	}

	public NumericUnlimitedAdapter(Context context, int minValue, int maxValue) {
		super(context, R.layout.buzhai_country_layout, 0);

		this.minValue = minValue;
		this.maxValue = maxValue;
		setItemTextResource(R.id.country_name);
	}

	public NumericUnlimitedAdapter(Context context, int minValue, int maxValue,
			String format) {
		super(context, R.layout.buzhai_country_layout, 0);
		this.minValue = minValue;
		this.maxValue = maxValue;
		if (format != null) {
			this.format = format;
		}
		setItemTextResource(R.id.country_name);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = super.getItem(index, cachedView, parent);
		return view;
	}

	@Override
	public CharSequence getItemText(int index) {
		return getItem(index);
	}

	/**
	 * Indices at or beyond getItemsCount() give null. Unlike in NumericAdapter, labels are
	 * unpadded, with format appended: minValue 2, format kg and index 1 give 2kg.
	 */
	private String getItem(int index) {
		String data;
		if (index == 0) {
			data = "不限";
		} else if (index > 0 && index < getItemsCount()) {
			data = getData(minValue + index - 1);
			if (this.format != null) {
				data = data + this.format;
			}
		} else {
			data = null;
		}
		return data;
	}

	protected String getData(int value) {
		return value + "";
	}

	@Override
	public int getItemsCount() {
		// One more than the inclusive range, to make room for the leading entry: 2..5 gives 5
		// items.
		return maxValue - minValue + 2;
	}

	/**
	 * Reverses getItem's mapping: with minValue 2, item 0 gives -1 and item 4 gives 5.
	 */
	public int getCurrentValue(int currentItem) {
		if (currentItem == 0) {
			return -1;
		} else {
			return minValue + currentItem - 1;
		}
	}

}
