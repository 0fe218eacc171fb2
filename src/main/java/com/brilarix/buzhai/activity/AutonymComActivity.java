package com.brilarix.buzhai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brilarix.buzhai.R;
import com.brilarix.buzhai.utils.SettingUtils;

/**
 * 公司认证. Shows the company from the profile; tv_card opens the certificate upload, as
 * AutonymActivity does for the real-name check.
 */
public class AutonymComActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_autonymcom);

		String company = SettingUtils.getInstance().getCompany();
		((TextView) findViewById(R.id.company)).setText(TextUtils.isEmpty(company) ? "未填写公司" : company);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.tv_card).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_card:
			startActivity(new Intent(this, AutonymPicActivity.class));
			// Like AutonymActivity: back on the upload page skips this page.
			finish();
			break;
		}
	}

}
