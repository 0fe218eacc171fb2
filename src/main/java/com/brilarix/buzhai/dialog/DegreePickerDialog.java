/*
 * Lets the user pick one entry from a caller-supplied string array on a single wheel. When confirm
 * is pressed, it reports the chosen index, not the string, to DegreePickerCallback. onCreate
 * builds the wheel, sets the title text, wires the buttons and places the wheel at value. value is
 * refreshed from the wheel after each scroll and again on confirm.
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

public class DegreePickerDialog extends Dialog {

	private WheelView wheel;
	private Button btCommit;
	private Button btCancle;
	private ArrayIndexAdapter wheelAdapter;

	private Context mContext;
	private DegreePickerCallback mCallback;

	private TextView name;
	private String mName;
	private TextView mInfoTv;
	private String[] degree;
	/**
	 * Index into degree of the current choice; it starts at 0.
	 */
	private int value;

	public DegreePickerDialog(Context context, String name, String[] degree,
			DegreePickerCallback callback) {
		super(context, R.style.dialog);
		mContext = context;
		mName = name;
		this.degree = degree;
		mCallback = callback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buzhai_dialog_numeric);

		wheel = (WheelView) findViewById(R.id.wheel);

		name = (TextView) findViewById(R.id.name);
		name.setText(mName);

		wheel.setVisibleItems(0);
		wheelAdapter = new ArrayIndexAdapter(mContext, degree, 0);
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
		// value is still 0 here on first creation, since setDefault needs the wheel that is built
		// in this method.
		setDefault(this.value);

	}

	private void update() {
		this.value = wheel.getCurrentItem();
		if (mCallback != null) {
			mCallback.select(this.value);
		}
	}

	/**
	 * currMaxItem is not read; the index is taken straight from the wheel.
	 */
	private void scrollUpdate(int currMaxItem) {
		this.value = wheel.getCurrentItem();
	}

	public void setDefault(int value) {
		wheel.setCurrentItem(value);
		scrollUpdate(0);
	}

	/**
	 * Shows the info text. mInfoTv is set in onCreate, so call this after creation.
	 */
	public void setModifyOnce() {
		mInfoTv.setVisibility(View.VISIBLE);
	}

	public interface DegreePickerCallback {
		public void select(int value);
	}
}
