/*
 * Shows a feedback message after a meal date, with the background drawable and text chosen by the
 * saved gender: value 1 gets the "okmen" string and the three3 drawable, and any other value gets
 * the general string and four4. The back button and the OK text both just close the screen. The
 * intent's wuCanPartnerId is read before the layout is set, with 0 when the extra is absent.
 */
package com.brilarix.buzhai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brilarix.buzhai.R;
import com.brilarix.buzhai.utils.SettingUtils;

public class BuzhaiYueFFeedbackMenActivity extends BaseActivity implements View.OnClickListener{

	private Button back;
	private TextView tv_ok;
	private int wuCanPartnerId;
	private TextView dd;
	private TextView tv_content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentDate();
		setContentView(R.layout.activity_buzhai_yueffeedbackmen);
		dd=(TextView)findViewById(R.id.dd);
		tv_content=(TextView)findViewById(R.id.tv_content);
		if(SettingUtils.getInstance().getMyGender()==1){
			dd.setBackgroundResource(R.drawable.buzhai_yuef_three3);
			tv_content.setText(getResources().getString(R.string.buzhai_yue_feedback_okmen));
		}else{
			dd.setBackgroundResource(R.drawable.buzhai_yuef_four4);
			tv_content.setText(getResources().getString(R.string.buzhai_yue_feedback));
		}
		initView();
		initDate();
	}
	private void  getIntentDate(){
		wuCanPartnerId=getIntent().getIntExtra("wuCanPartnerId", 0);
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
			this.finish();
			break;
		case R.id.tv_ok:
			this.finish();
			break;
		default:
			break;
		}
	}

}
