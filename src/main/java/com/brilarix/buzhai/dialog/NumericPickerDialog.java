/*
 * Single-wheel picker for an integer between min and max, shown with a unit suffix through
 * NumericAdapter. Wheel index i stands for min + i: setDefault subtracts min to place the wheel,
 * and scrollUpdate and update add it back. On confirm, the chosen integer goes to NumericCallback
 * and the dialog closes; cancel only closes it.
 */
package com.brilarix.buzhai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brilarix.buzhai.R;
import com.brilarix.buzhai.wheel.widget.OnWheelScrollListener;
import com.brilarix.buzhai.wheel.widget.WheelView;

public class NumericPickerDialog extends Dialog {

	private WheelView wheel;
	private Button btCommit;
	private Button btCancle;

	private NumericAdapter wheelAdapter;

	private Context mContext;
	private NumericCallback mCallback;

	private String mName;
	private TextView name;
	private int min;
	private int max;

	/**
	 * Holds the selected value, not the index. It starts at 0 and is what onCreate passes to
	 * setDefault.
	 */
	private int mSelected;
	private TextView mInfoTv;
	private String unit;

	public NumericPickerDialog(Context context, String name, int min, int max,
			String unit, NumericCallback callback) {
		super(context, R.style.dialog);
		mContext = context;
		mName = name;
		mCallback = callback;
		this.min = min;
		this.max = max;
		this.unit = unit;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buzhai_dialog_numeric);

		wheel = (WheelView) findViewById(R.id.wheel);
		name = (TextView) findViewById(R.id.name);
		name.setText(mName);
		wheel.setVisibleItems(3);
		// Example: min 40, max 120 and unit kg give 81 items, with index 3 shown as 43kg.
		wheelAdapter = new NumericAdapter(mContext, min, max, this.unit);
		wheel.setViewAdapter(wheelAdapter);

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

		wheel.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}

			public void onScrollingFinished(WheelView wheel) {
				scrollUpdate(0);
			}
		});
		mInfoTv = (TextView) findViewById(R.id.info);
		setDefault(mSelected);

	}

	private void scrollUpdate(int currMaxItem) {
		mSelected = min + wheel.getCurrentItem();
	}

	/**
	 * The wheel is read only when a callback is set; without one, mSelected keeps the last
	 * scrolled value.
	 */
	private void update() {
		if (mCallback != null) {
			mSelected = min + wheel.getCurrentItem();
			mCallback.select(mSelected);
		}
	}

	/**
	 * Needs the wheel from onCreate. setDefault(43) with min 40 moves the wheel to index 3.
	 */
	public void setDefault(int value) {
		wheel.setCurrentItem(value - min);
		scrollUpdate(0);
	}

	/**
	 * The null check lets this be called before onCreate, but then it does nothing.
	 */
	public void setModifyOnce() {
		if (mInfoTv != null) {
			mInfoTv.setVisibility(View.VISIBLE);
		}
	}

	public interface NumericCallback {
		public void select(int value);
	}
}
