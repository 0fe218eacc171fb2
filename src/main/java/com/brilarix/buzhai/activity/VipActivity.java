package com.brilarix.buzhai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.utils.SettingUtils;

/**
 * 开通精英会员. The layout lists what membership gives; the Alipay button pays on a background
 * thread and a toast tells the result.
 */
public class VipActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buzhai_activity_vip);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.openVipAli).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.openVipAli:
			// Alipay tells the server of the payment through notify_url; out_trade_no names the user.
			pay("out_trade_no=\"" + SettingUtils.getInstance().getMyUserId() + "_" + System.currentTimeMillis()
					+ "\"&subject=\"精英会员\"&body=\"不宅精英会员\"&total_fee=\"299\"&notify_url=\"" + BApi.SERVER
					+ "vipNotify.action\"");
			break;
		}
	}

	/**
	 * PayTask.pay blocks until Alipay answers, so it runs on its own thread. resultStatus 9000
	 * is paid, 6001 is cancelled by the user, anything else failed.
	 */
	private void pay(final String orderInfo) {
		new Thread() {
			@Override
			public void run() {
				String result = new PayTask(VipActivity.this).pay(orderInfo);
				final String text;
				if (result.contains("resultStatus={9000}")) {
					text = "支付成功";
				} else if (result.contains("resultStatus={6001}")) {
					text = "支付取消";
				} else {
					text = "支付失败";
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(VipActivity.this, text, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}.start();
	}

}
