/*
 * Entry screen for the women's dining flow, matching the men's entry screen but with its own
 * layout and dialog text, and with BuzhaiYueFChose as the chooser it opens. It resets the shared
 * activity list to hold only itself. When the "unopend" extra equals "unopend", the choose button
 * is greyed and gets no listener. Otherwise a tap sends users whose VIP setting is not 1 to a
 * membership dialog. Level 1 users need a last known location before the chooser starts.
 */
package com.brilarix.buzhai.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.utils.DialogUtils;
import com.brilarix.buzhai.utils.SettingUtils;

/**
 * 约饭 女入口
 *
 */
public class BuzhaiYueFWuMenMainActivity extends BaseActivity implements
		View.OnClickListener {

	private Button back;
	private TextView tv_choose_ct;

	private String unopend;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buzhai_yuefwumen);
		// The extra is read before the list reset, but neither step depends on the other, so their
		// order is free.
		unopend = getIntent().getStringExtra("unopend");
		if (BApplication.activitylist != null) {
			BApplication.activitylist.clear();
			BApplication.activitylist.add(this);
		}
		tv_choose_ct = (TextView) findViewById(R.id.tv_choose_ct);
		// A null extra fails this equals check and leaves the button active, the same as any other
		// value.
		if ("unopend".equals(unopend)) {
			tv_choose_ct.setBackgroundResource(R.drawable.buzhai_yuefchosebghui);
		} else {
			tv_choose_ct.setOnClickListener(this);
		}

		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
	}

	private AMapLocation mMyLocation;	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.tv_choose_ct:
			// Only a stored value of exactly 1 reaches the location check; every other value shows
			// the dialog.
			if(SettingUtils.getInstance().getMySVip()!=1){
				showItemDialog();
			}else{
				mMyLocation=BApplication.mApp.getLastLocation();
				// A null location shows the warning and returns early, so BuzhaiYueFChose is
				// started only with a known position.
				if (mMyLocation==null) {
					DialogUtils.showWarnDialog_del(0,R.layout.buzhai_popupwindows_check_delete_pic,7,this,null,null,null,"");
					return;
				}
			Intent intent = new Intent(this, BuzhaiYueFChose.class);
			startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	private void showItemDialog() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// 完整布局
		View mView = LayoutInflater.from(this).inflate(R.layout.buzhai_popupwindows_check_vip, null);
		
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		// The custom view is installed on the dialog window after show(), replacing the dialog's
		// default layout.
		dialog.show();
		
		Window window = dialog.getWindow();
		window.setContentView(mView);
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.DialogStyle);

		TextView join = (TextView) mView.findViewById(R.id.join);
		TextView dont_join = (TextView) mView.findViewById(R.id.know);
		TextView context = (TextView) mView.findViewById(R.id.content);
		context.setText(getResources().getString(R.string.dialog_party_wcwumen));
		join.setText("成为精英会员");
		join.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BuzhaiYueFWuMenMainActivity.this,
						VipActivity.class);
				startActivity(intent);
				dialog.dismiss();
				// Finishing here means leaving VipActivity returns past this screen rather than to
				// it.
				finish();
			}
		});
		dont_join.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
	}

}
