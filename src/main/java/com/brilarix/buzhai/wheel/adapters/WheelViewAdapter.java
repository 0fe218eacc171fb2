/*
 * Supplies a wheel's item count and item views, reusing convertView when given, plus an empty
 * placeholder view, and lets observers register for data-set changes.
 */
package com.brilarix.buzhai.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
	
	public int getItemsCount();
	
    public View getItem(int index, View convertView, ViewGroup parent);
    
    public View getEmptyItem(View convertView, ViewGroup parent);
    
    public void registerDataSetObserver(DataSetObserver observer);

    public void unregisterDataSetObserver(DataSetObserver observer);
}
