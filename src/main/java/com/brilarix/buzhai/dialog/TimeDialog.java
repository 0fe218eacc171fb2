/*
 * Hour and minute picker: the first wheel lists 00..23 and the second 00..59. Both adapters start
 * at 0, so wheel indices equal the hour and the minute. The confirm button passes them straight to
 * TimeCallback and then dismisses the dialog; cancel only dismisses it. onCreate opens the wheels
 * at 18:30.
 */
package com.brilarix.buzhai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brilarix.buzhai.R;
import com.brilarix.buzhai.wheel.widget.OnWheelScrollListener;
import com.brilarix.buzhai.wheel.widget.WheelView;

public class TimeDialog extends Dialog {

	private WheelView hour;
	private NumericAdapter hourAdapter;
	private WheelView minute;
	private NumericAdapter minuteAdapter;
	private Button btCommit;
	private Button btCancle;

	private int mSelectedHour = 0;
	private int mSelectedMinute = 0;

	/**
	 * Built in onCreate from the first label of each adapter joined by a dash, giving 00-00.
	 */
	private StringBuffer dateStr;

	private Context mContext;
	private TimeCallback mCallback;

	public TimeDialog(Context context, TimeCallback callback) {
		super(context, R.style.dialog);
		mContext = context;
		mCallback = callback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buzhai_dialog_time);

		hour = (WheelView) findViewById(R.id.wheel1);
		hour.setVisibleItems(3);
		hourAdapter = new NumericAdapter(mContext, 0, 23);
		hour.setViewAdapter(hourAdapter);

		minute = (WheelView) findViewById(R.id.wheel2);
		minute.setVisibleItems(3);
		minute.setCyclic(true);
		minuteAdapter = new NumericAdapter(mContext, 0, 59);
		minute.setViewAdapter(minuteAdapter);
		dateStr = new StringBuffer();
		dateStr.append(hourAdapter.getItemText(0));
		dateStr.append("-").append(minuteAdapter.getItemText(0));

		btCommit = (Button) findViewById(R.id.bt_commit);
		btCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				update();
				dismiss();
			}
		});

		btCancle = (Button) findViewById(R.id.bt_cancel);
		btCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		hour.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}

			public void onScrollingFinished(WheelView wheel) {
				mSelectedHour = hour.getCurrentItem();
			}
		});

		minute.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}

			public void onScrollingFinished(WheelView wheel) {
				mSelectedMinute = minute.getCurrentItem();
			}
		});

		// Indices equal values here, so the dialog opens at hour 18, minute 30.
		setDefault(18, 30);

	}

	/**
	 * Takes wheel indices. It needs the wheels built in onCreate, so call it after the dialog is
	 * created to override 18:30.
	 */
	public void setDefault(int hourIndex, int minuteIndex) {
		hour.setCurrentItem(hourIndex);
		minute.setCurrentItem(minuteIndex);
	}

	/**
	 * Reads the wheels directly, so the result does not depend on the scroll listeners having
	 * fired.
	 */
	private void update() {
		mSelectedHour = hour.getCurrentItem();
		mSelectedMinute = minute.getCurrentItem();
		if (mCallback != null) {
			mCallback.select(mSelectedHour, mSelectedMinute);
		}
	}

	public interface TimeCallback {
		public void select(int hour, int minute);
	}
}
