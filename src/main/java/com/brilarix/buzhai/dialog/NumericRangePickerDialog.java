/*
 * Two-wheel picker for a lower and an upper bound. The first wheel lists min..max. The second is a
 * NumericUnlimitedAdapter whose first entry means no upper bound (reported as -1) and whose other
 * entries run from the selected lower bound up to max. Each time the first wheel stops,
 * scrollUpdate rebuilds the second wheel's adapter from the new lower bound and resets it to its
 * first entry, so an upper bound below the lower one cannot be picked. Confirm sends (lower,
 * upper) to NumericRangeCallback.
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

public class NumericRangePickerDialog extends Dialog {

	private WheelView minWv;
	private Button btCommit;
	private Button btCancle;
	private NumericAdapter minAdapter;
	private NumericUnlimitedAdapter maxAdapter;
	private WheelView maxWv;
	private Context mContext;
	private NumericRangeCallback mCallback;
	private TextView mNameTv;
	private String mName;
	private int min;
	private int max;
	private int mSelectedMin;
	private int mSelectedMax;
	private TextView mInfoTv;
	private String unit;

	public NumericRangePickerDialog(Context context, String name, int min,
			int max, String unit, NumericRangeCallback callback) {
		super(context, R.style.dialog);
		mContext = context;
		mName = name;
		mCallback = callback;
		this.min = min;
		this.max = max;
		this.unit = unit;
		// Defaults: the lower bound is min and the upper bound is -1, so onCreate opens on the
		// first entry of both wheels.
		mSelectedMin = min;
		mSelectedMax = -1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buzhai_dialog_numeric_range);

		mNameTv = (TextView) findViewById(R.id.name);
		mNameTv.setText(mName);

		minWv = (WheelView) findViewById(R.id.wheel1);
		minWv.setVisibleItems(3);
		minAdapter = new NumericAdapter(mContext, min, max, this.unit);
		minWv.setViewAdapter(minAdapter);

		maxWv = (WheelView) findViewById(R.id.wheel2);
		maxWv.setVisibleItems(3);
		maxAdapter = new NumericUnlimitedAdapter(mContext, min, max, this.unit);
		maxWv.setViewAdapter(maxAdapter);

		mInfoTv = (TextView) findViewById(R.id.info);
		mInfoTv.setVisibility(View.GONE);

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

		minWv.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}

			public void onScrollingFinished(WheelView wheel) {
				scrollUpdate(0);
			}
		});

		maxWv.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}

			public void onScrollingFinished(WheelView wheel) {
				mSelectedMax = maxAdapter
						.getCurrentValue(maxWv.getCurrentItem());
			}
		});
		setDefault(mSelectedMin, mSelectedMax);

	}

	/**
	 * currMaxItem is the second wheel's index after the rebuild; 0 selects the no-limit entry.
	 */
	private void scrollUpdate(int currMaxItem) {
		mSelectedMin = min + minWv.getCurrentItem();
		maxAdapter = new NumericUnlimitedAdapter(mContext, mSelectedMin, max,
				this.unit);
		maxWv.setViewAdapter(maxAdapter);
		maxWv.setCurrentItem(currMaxItem);
	}

	private void update() {
		if (mCallback != null) {
			mSelectedMin = min + minWv.getCurrentItem();
			mSelectedMax = maxAdapter.getCurrentValue(maxWv.getCurrentItem());
			mCallback.select(mSelectedMin, mSelectedMax);
		}
	}

	/**
	 * Takes values, not indices. Example: with min 0, setDefault(2, 5) puts the first wheel at 2,
	 * rebuilds the second from 2 and moves it to 5 - 2 + 1 = 4. getCurrentValue maps that index
	 * back to 2 + 4 - 1 = 5.
	 */
	public void setDefault(int minValue, int maxValue) {
		minWv.setCurrentItem(minValue - min);
		if (maxValue == -1) {
			scrollUpdate(0);
		} else {
			scrollUpdate(maxValue - minValue + 1);
		}
	}

	/**
	 * mInfoTv is hidden in onCreate; this shows it and needs onCreate to have run.
	 */
	public void setModifyOnce() {
		mInfoTv.setVisibility(View.VISIBLE);
	}

	public interface NumericRangeCallback {
		public void select(int min, int max);
	}
}
