package com.brilarix.buzhai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brilarix.buzhai.R;

/**
 * Shown to a visitor with no user id: one button opens LoginActivity, the other starts
 * registration with RegisterNewUserActivityOne.
 */
public class LoginOrRegActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buzhai_activity_login_or_reg);
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.reg_newUser).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			startActivity(new Intent(this, LoginActivity.class));
			break;
		case R.id.reg_newUser:
			startActivity(new Intent(this, RegisterNewUserActivityOne.class));
			break;
		default:
			break;
		}
	}

}
