/*
 * Offers two ways to choose. Tapping the map row opens the map screen, tapping the choose text
 * opens the list chooser, and back closes this screen; each of the first two starts a new activity
 * and leaves this one on the stack.
 */
package com.brilarix.buzhai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.R;

public class BuzhaiYuefmaprchoseActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_chose;
	private RelativeLayout ll_map;
	private Button back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buzhai_yuefmaprchose);
		BApplication.activitylist.add(this);
		initView();
	}
	private void initView() {
		tv_chose = (TextView) findViewById(R.id.tv_choose);
		// The view behind the tv_map id is cast to RelativeLayout, so the layout file must declare
		// it as one.
		ll_map = (RelativeLayout) findViewById(R.id.tv_map);
		back = (Button) findViewById(R.id.back);
		tv_chose.setOnClickListener(this);
		ll_map.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_map:
			Intent intent1 = new Intent(this,BuzhaiYuefMapActivity.class);
			startActivity(intent1);
			break;
		case R.id.tv_choose:
			Intent intent = new Intent(this,BuzhaiYueFChose.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
