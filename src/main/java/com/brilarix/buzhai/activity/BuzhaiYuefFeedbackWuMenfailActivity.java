/*
 * Plain Activity, not BaseActivity, that shows the women's failure layout and looks up its image,
 * address, bottom and back views without setting content on them or attaching listeners.
 */
package com.brilarix.buzhai.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilarix.buzhai.R;

public class BuzhaiYuefFeedbackWuMenfailActivity extends Activity {
	private Button back;
	private ImageView businessImg1;
	private TextView tv_addr1;
	private TextView tv_down;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buzhai_yueffeedbackwumenfail);
		initView();
		initDate();
	}

	private void initView() {
		businessImg1 = (ImageView) findViewById(R.id.businessImg1);
		tv_addr1 = (TextView) findViewById(R.id.tv_addr1);
		tv_down = (TextView) findViewById(R.id.tv_down);
		back = (Button) findViewById(R.id.back);
	}

	private void initDate() {
	}
}
