/*
 * Wheel adapter that shows the integers minValue..maxValue as two-digit zero-padded labels with an
 * optional suffix, where item i stands for minValue + i.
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
public class NumericAdapter extends AbstractWheelTextAdapter {

	/**
	 * When true, values are reduced mod 100 before padding, so 2009 shows as 09.
	 */
	private boolean yearAdapter;
	
	public void setYearAdapter(boolean b) {
		this.yearAdapter = b;
	}

	public static final int DEFAULT_MAX_VALUE = 9;

	private static final int DEFAULT_MIN_VALUE = 0;

	private int minValue;
	private int maxValue;

	private String format;

	/**
	 * Covers 0..9 with no suffix.
	 */
	public NumericAdapter(Context context) {
		this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE, null);
	}

	public NumericAdapter(Context context, int minValue, int maxValue) {
		super(context, R.layout.buzhai_country_layout, 0);

		this.minValue = minValue;
		this.maxValue = maxValue;
		setItemTextResource(R.id.country_name);
	}
	/**
	 * Replaces the range and notifies the wheel so it redraws with the new item count.
	 */
	public void update(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		notifyDataChangedEvent();
	}
	public NumericAdapter(Context context, int minValue, int maxValue,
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
	 * Returns null outside 0..getItemsCount()-1. Example: with minValue 30 and format kg, index 2
	 * gives getData(32) = 32, then 32kg.
	 */
	private String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			String data = getData(minValue + index);
			if (this.format != null) {
				data = data + this.format;
			}
			return data;
		}
		return null;
	}

	/**
	 * Values of 9 or less get a leading 0: 5 becomes 05, while 12 stays 12.
	 */
	protected String getData(int value) {
		String data;
		if (this.yearAdapter) {
			// two-digit year, zero padded
			int v = value % 100;
			if (v <= 9) {
				data = "0" + v;
			} else {
				data = "" + v;
			}
		} else {
			if (value <= 9) {
				data = "0" + value;
			} else {
				data = "" + value;
			}
		}
		return data;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

}
