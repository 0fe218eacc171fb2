/*
 * Entry screen of the real-name verification flow: when the stored auth status equals 1 it shows a
 * dialog at once, and tapping the card entry opens AutonymPicActivity and closes this screen.
 */
package com.brilarix.buzhai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilarix.buzhai.R;
import com.brilarix.buzhai.utils.DialogUtils;
import com.brilarix.buzhai.utils.SettingUtils;

/**
* 实名认证的
 */
public class AutonymActivity extends BaseActivity implements View.OnClickListener {

	private ImageView back;
	private TextView tv_card;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_autonym);
		tv_card = (TextView) findViewById(R.id.tv_card);
        back = (ImageView) findViewById(R.id.back);

		tv_card.setOnClickListener(this);
        back.setOnClickListener(this);
		initDate();
	}

	private void initDate() {
        //认证状态为1时弹出提示框
       if (SettingUtils.getInstance().getAuthStatus2() == 1){
           // Runs from onCreate, so the dialog appears again each time the activity is recreated,
           // such as on rotation, while the status stays 1.
           DialogUtils.showWarnDialog_del(0,
                   R.layout.buzhai_popupwindows_check_comment_succese, 2,this, null,
                   null, null, null);
       }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_card:
			Intent intent = new Intent(this, AutonymPicActivity.class);
			startActivity(intent);
            // Finishing after the launch takes this screen off the back stack, so going back from
            // the picture screen does not return here.
            finish();
            break;
		}
	}
}
