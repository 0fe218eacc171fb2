package com.brilarix.buzhai.activity;

import android.content.Intent;
import android.os.Bundle;

import com.brilarix.buzhai.R;
import com.brilarix.buzhai.eases.Easeutils;
import com.brilarix.buzhai.utils.SettingUtils;

/**
 * Start screen. A saved user id opens HomeActivity and logs in to chat again, otherwise
 * LoginActivity opens; this screen then finishes, so back never returns to it.
 */
public class WelcomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buzhai_activity_welcome);

		Intent intent;
		if (SettingUtils.getInstance().getMyUserId() > 0) {
			intent = new Intent(this, HomeActivity.class);
			// Chat logs in again, as after the log-in screen.
			Easeutils.Login(this);
		} else {
			intent = new Intent(this, LoginActivity.class);
		}
		startActivity(intent);
		finish();
	}

}
