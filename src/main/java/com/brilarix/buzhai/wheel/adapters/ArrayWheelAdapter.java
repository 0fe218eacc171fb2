/*
 * A wheel adapter over an array. Rows use the buzhai_country_layout layout with their text in
 * country_name, and row index shows items[index].
 */
package com.brilarix.buzhai.wheel.adapters;

import android.content.Context;

import com.brilarix.buzhai.R;

/**
 * 数组滚轮适配器，第index个条目显示items[index]
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private T items[];

	public ArrayWheelAdapter(Context context, T items[]) {
		super(context, R.layout.buzhai_country_layout, 0);
		setItemTextResource(R.id.country_name);
		this.items = items;
	}

	@Override
	protected CharSequence getItemText(int index) {
		T item = items[index];
		// CharSequence items are returned as they are, which keeps any styling; every other type
		// goes through toString.
		if (item instanceof CharSequence) {
			return (CharSequence) item;
		}
		return item.toString();
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
}
