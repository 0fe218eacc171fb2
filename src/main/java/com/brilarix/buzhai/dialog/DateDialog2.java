/*
 * Shows three wheels in a dialog. The first lists the strings returned by DateUtils.getTodays();
 * the other two list zero-padded numbers from START_MONTH..END_MONTH and START_DAY..END_DAY.
 * onCreate builds the wheels and adapters, wires the buttons and moves the three wheels to indices
 * 1, 6 and 4. The confirm button reads all three wheels, passes the result to the PickerCallback
 * and dismisses the dialog; cancel only dismisses it. The wheels exist only after onCreate, so
 * setDefault and setYearNot must be called after the dialog is created.
 */
package com.brilarix.buzhai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brilarix.buzhai.R;
import com.brilarix.buzhai.utils.DateUtils;
import com.brilarix.buzhai.wheel.widget.OnWheelScrollListener;
import com.brilarix.buzhai.wheel.widget.WheelView;

public class DateDialog2 extends Dialog implements View.OnClickListener {

	private WheelView year;
	private ArrayIndexAdapter yearAdapter;
	private WheelView month;
	private NumericAdapter monthAdapter;

	/**
	 * These range bounds are read once, in onCreate, when the adapters are built, so setMonthRange
	 * and setDayRange change the wheels only if they are called before that.
	 */
	private int START_MONTH = 0;
	private int END_MONTH = 23;
	private int START_DAY = 0;
	private int END_DAY = 59;
	private WheelView day;
	private NumericAdapter dayAdapter;

	private Button btCommit;
	private Button btCancle;

	/**
	 * The scroll listeners set these to raw wheel indices; update overwrites them from the wheels
	 * before calling the callback.
	 */
	private int mSelectedYear;
	private int mSelectedMonth = 0;
	private int mSelectedDay = 0;

	private Context mContext;
	private DateDialog.PickerCallback mCallback;

	private TextView mName;
	private String[] days;
	private TextView mInfoTv;

	public DateDialog2(Context context, DateDialog.PickerCallback callback) {
		super(context, R.style.dialog);
		mContext = context;
		mCallback = callback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buzhai_dialog_date2);
		days = DateUtils.getTodays();
		year = (WheelView) findViewById(R.id.wheel1);
		year.setVisibleItems(0);
		yearAdapter = new ArrayIndexAdapter(mContext, days, 0);
		year.setViewAdapter(yearAdapter);

		month = (WheelView) findViewById(R.id.wheel2);
		month.setVisibleItems(3);
		monthAdapter = new NumericAdapter(mContext, START_MONTH, END_MONTH);
		month.setViewAdapter(monthAdapter);

		day = (WheelView) findViewById(R.id.wheel3);
		day.setVisibleItems(3);

		dayAdapter = new NumericAdapter(mContext, START_DAY, END_DAY);
		day.setViewAdapter(dayAdapter);

		mInfoTv = (TextView) findViewById(R.id.info);
		mName = (TextView) findViewById(R.id.name);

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

		year.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}

			public void onScrollingFinished(WheelView wheel) {
				mSelectedYear = year.getCurrentItem();
			}
		});

		month.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}

			public void onScrollingFinished(WheelView wheel) {
				mSelectedMonth = month.getCurrentItem();
			}
		});

		day.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}

			public void onScrollingFinished(WheelView wheel) {
				mSelectedDay = day.getCurrentItem();
			}
		});
		// This runs after the wheels and adapters exist. With the default ranges, the second and
		// third wheels show 06 and 04.
		setDefault(1, 6, 4);

	}

	public void setModifyOnce() {
	}

	/**
	 * Disables the first wheel; it needs onCreate to have run.
	 */
	public void setYearNot() {
		year.setEnabled(false);

	}

	public void setTitelName(String name) {
		mName.setText(name);
	}

	/**
	 * Stores the bounds in ascending order, so (12, 1) gives 1..12.
	 */
	public void setMonthRange(int start, int end) {
		START_MONTH = Math.min(start, end);
		END_MONTH = Math.max(start, end);
	}

	public void setDayRange(int start, int end) {
		START_DAY = Math.min(start, end);
		END_DAY = Math.max(start, end);
	}

	/**
	 * Takes wheel indices, not values: with START_MONTH 1, month index 0 shows 01.
	 */
	public void setDefault(int year, int month, int day) {
		this.year.setCurrentItem(year);
		this.month.setCurrentItem(month);
		this.day.setCurrentItem(day);
	}

	private void update() {
		// Month and day are sent as wheel index plus one, so index 0 arrives as 1. The first value
		// is the raw index into days.
		this.mSelectedYear = this.year.getCurrentItem();
		this.mSelectedMonth = this.month.getCurrentItem() + 1;
		this.mSelectedDay = this.day.getCurrentItem() + 1;
		if (mCallback != null) {
			mCallback.select(mSelectedYear, mSelectedMonth,
					mSelectedDay);
		}
	}

	/**
	 * Required by View.OnClickListener; the buttons use their own listeners, set in onCreate.
	 */
	@Override
	public void onClick(View v) {

	}
}
