/*
 * Confirmation screen for a dining request that shows a background picked by the stored gender, 1
 * for one variant and anything else for the other, and closes on either the back or the ok button.
 */
package com.brilarix.buzhai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brilarix.buzhai.R;
import com.brilarix.buzhai.utils.SettingUtils;

/**
 * 约饭反馈
 *
 */
public class BuzhaiYuefFeedbackWuMenActivity extends BaseActivity implements
		View.OnClickListener {

	private Button back;
	private TextView dd;
	private int wuCanPartnerId;
	private TextView tv_ok;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the intent is read here, so it can run before setContentView; wuCanPartnerId is 0
		// when the extra is missing.
		getIntentDate();
		setContentView(R.layout.activity_buzhai_yueffeedbackwumen);
		dd = (TextView)findViewById(R.id.dd);
		if( SettingUtils.getInstance().getMyGender() == 1 ){
			dd.setBackgroundResource(R.drawable.buzhai_yuef_three3);
		}else{
			dd.setBackgroundResource(R.drawable.buzhai_yuef_four4);
		}
		initView();
		initDate();
	}
	private void getIntentDate() {
		wuCanPartnerId =getIntent().getIntExtra("wuCanPartnerId", 0);
	}
	private void initView() {
		back = (Button) findViewById(R.id.back);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		back.setOnClickListener(this);
		tv_ok.setOnClickListener(this);
	}

	private void initDate() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// The ok button does the same as back and simply closes the screen.
		case R.id.tv_ok:
		
			finish();
			break;

		default:
			break;
		}

	}

}
