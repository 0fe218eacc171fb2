/*
 * Shows an about screen with a back button and two text entries that open FunctionActivity or
 * KnowUsActivity; one click handler serves all three views by switching on the view id.
 */
package com.brilarix.buzhai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brilarix.buzhai.R;

public class AboutBuZhaiActivity extends BaseActivity implements
		View.OnClickListener {

	private Button mBack;
	/**
	 * Reused by each click, so it only ever holds the most recently launched request.
	 */
	private Intent intent;
	private TextView mFuncution;
	private TextView mKnowUs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buzhai_activity_about_us);
		initView();
	}

	private void initView() {
		mBack = (Button) findViewById(R.id.back);
		mFuncution = (TextView) findViewById(R.id.funcution);
		mKnowUs = (TextView) findViewById(R.id.know_us);

		mBack.setOnClickListener(this);
		mFuncution.setOnClickListener(this);
		mKnowUs.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		case R.id.funcution:
			intent = new Intent(AboutBuZhaiActivity.this,
					FunctionActivity.class);
			startActivity(intent);
			break;
		case R.id.know_us:
			intent = new Intent(AboutBuZhaiActivity.this, KnowUsActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

}
