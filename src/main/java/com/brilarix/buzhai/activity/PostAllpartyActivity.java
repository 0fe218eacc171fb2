/*
 * A full-screen picker for the category of a new gathering, with six icon/label pairs that scale
 * in when the screen opens. Tapping a pair passes its category number to gotoDianpingorPublish.
 * That method checks the stored SVip flag: if it is not 1, a membership dialog appears; if it is
 * 1, the publish screen opens with a "category" extra and the picker closes. The dismiss icon
 * plays a shrink animation on every view and finishes the picker 500 ms later.
 */
package com.brilarix.buzhai.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilarix.buzhai.R;
import com.brilarix.buzhai.utils.SettingUtils;

/**
 * 发布聚会活动选择类型页面
 */
public class PostAllpartyActivity extends Activity implements View.OnClickListener {
	private ImageView iv_diany;
	private ImageView iv_chif;
	private ImageView iv_changg;
	private ImageView iv_yund;
	private ImageView iv_liux;
	private ImageView iv_qit;
	private ImageView iv_popdismiss;

	private TextView tv_diany;
	private TextView tv_chif;
	private TextView tv_changg;
	private TextView tv_yund;
	private TextView tv_liux;
	private TextView tv_qit;

	private Intent intent;
	/**
	 * Used only to delay finish() until the closing animation has played.
	 */
	private Handler desHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_allparty);
		initPostAllPartyPopView();
	}

	private void initPostAllPartyPopView() {
		iv_diany = (ImageView) findViewById(R.id.iv_diany);
		iv_chif = (ImageView) findViewById(R.id.iv_chif);
		iv_changg = (ImageView) findViewById(R.id.iv_changg);
		iv_yund = (ImageView) findViewById(R.id.iv_yund);
		iv_liux = (ImageView) findViewById(R.id.iv_liux);
		iv_qit = (ImageView) findViewById(R.id.iv_qit);
		iv_popdismiss = (ImageView) findViewById(R.id.iv_popdismiss);

		tv_diany = (TextView) findViewById(R.id.tv_diany);
		tv_chif = (TextView) findViewById(R.id.tv_chif);
		tv_changg = (TextView) findViewById(R.id.tv_changg);
		tv_yund = (TextView) findViewById(R.id.tv_yund);
		tv_liux = (TextView) findViewById(R.id.tv_liux);
		tv_qit = (TextView) findViewById(R.id.tv_qit);

		iv_diany.setOnClickListener(this);
		iv_chif.setOnClickListener(this);
		iv_changg.setOnClickListener(this);
		iv_yund.setOnClickListener(this);
		iv_liux.setOnClickListener(this);
		iv_qit.setOnClickListener(this);
		iv_popdismiss.setOnClickListener(this);

		tv_diany.setOnClickListener(this);
		tv_chif.setOnClickListener(this);
		tv_changg.setOnClickListener(this);
		tv_yund.setOnClickListener(this);
		tv_liux.setOnClickListener(this);
		tv_qit.setOnClickListener(this);
		
		// A single Animation instance is started on all thirteen views, so they grow together.
		Animation scale = AnimationUtils.loadAnimation(this, R.anim.scale);
		iv_diany.startAnimation(scale);
		iv_chif.startAnimation(scale);
		iv_changg.startAnimation(scale);
		iv_yund.startAnimation(scale);
		iv_liux.startAnimation(scale);
		iv_qit.startAnimation(scale);
		iv_popdismiss.startAnimation(scale);
		
		tv_diany.startAnimation(scale);
		tv_chif.startAnimation(scale);
		tv_changg.startAnimation(scale);
		tv_yund.startAnimation(scale);
		tv_liux.startAnimation(scale);
		tv_qit.startAnimation(scale);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// An icon and its label share a case. The numbers are: diany 3, chif 1, changg 2, yund 4,
		// liux 5, qit 6.
		case R.id.iv_diany:
		case R.id.tv_diany:
			gotoDianpingorPublish(3, intent);
			break;
		case R.id.iv_chif:
		case R.id.tv_chif:
			gotoDianpingorPublish(1, intent);
			break;
		case R.id.iv_changg:
		case R.id.tv_changg:
			gotoDianpingorPublish(2, intent);
			break;
		case R.id.iv_yund:
		case R.id.tv_yund:
			gotoDianpingorPublish(4, intent);
			break;
		case R.id.iv_liux:
		case R.id.tv_liux:
			gotoDianpingorPublish(5, intent);
			break;
		case R.id.iv_qit:
		case R.id.tv_qit:
			gotoDianpingorPublish(6, intent);
			break;
		case R.id.iv_popdismiss:
			Animation scale = AnimationUtils
					.loadAnimation(PostAllpartyActivity.this, R.anim.scalesmall);
			iv_diany.startAnimation(scale);
			iv_chif.startAnimation(scale);
			iv_changg.startAnimation(scale);
			iv_yund.startAnimation(scale);
			iv_liux.startAnimation(scale);
			iv_qit.startAnimation(scale);
			iv_popdismiss.startAnimation(scale);
			
			tv_diany.startAnimation(scale);
			tv_chif.startAnimation(scale);
			tv_changg.startAnimation(scale);
			tv_yund.startAnimation(scale);
			tv_liux.startAnimation(scale);
			tv_qit.startAnimation(scale);
			// The 500 ms delay lets the scalesmall animation show before the activity closes.
			desHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					PostAllpartyActivity.this.finish();
				}
			}, 500);
			break;

		default:
			break;
		}
	}

	public void gotoDianpingorPublish(int num, Intent intent) {
			 // Any SVip value other than 1, including 0, shows the membership dialog and does not
			 // publish.
			 if (SettingUtils.getInstance().getMySVip() != 1) {
			 showItemDialog();
			 }else {
				 Intent intent1 = null;
				 // Category 7 opens DianPinActivity; any other number opens
				 // PublishHuoDongActivity.
				 if (num==7) {
					 intent1 = new Intent(PostAllpartyActivity.this, DianPinActivity.class);
				}else {
					intent1 = new Intent(PostAllpartyActivity.this,PublishHuoDongActivity.class);
				}
				 intent1.putExtra("category", num);
				 startActivity(intent1);
				 // Closes the picker, so going back from the publish screen skips it.
				 finish();
		}
	}
	
	/**
	 * Reuses the check_vip dialog layout with the dialog_party2 text. "join" opens VipActivity and
	 * closes both the dialog and the picker; "know" closes only the dialog, so the picker stays
	 * open.
	 */
	private void showItemDialog() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		View mView = LayoutInflater.from(this).inflate(
				R.layout.buzhai_popupwindows_check_vip, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(mView);
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.DialogStyle);
		TextView join = (TextView) mView.findViewById(R.id.join);
		TextView know = (TextView) mView.findViewById(R.id.know);
		TextView context = (TextView) mView.findViewById(R.id.content);
		context.setText(getResources().getString(R.string.dialog_party2));
		join.setText("成为精英会员");
		join.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PostAllpartyActivity.this,
						VipActivity.class);
				startActivity(intent);
				dialog.dismiss();
				finish();
			}
		});
		know.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
