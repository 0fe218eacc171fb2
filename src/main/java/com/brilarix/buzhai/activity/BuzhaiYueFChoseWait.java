/*
 * Shows the first restaurant the user picked and lets them cancel all picks. The name and picture
 * come from the intent extras address0/pictureurl0, or from the first element of
 * BApplication.wuCanlist when the "wait" extra equals "wait". Back, the hardware back key and a
 * confirmed cancellation all end in cancelAllActivity. That call finishes every activity
 * registered in BApplication.activitylist, flags PartyFragment to refresh, and closes this screen.
 */
package com.brilarix.buzhai.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.fragment.PartyFragment;

public class BuzhaiYueFChoseWait extends BaseActivity implements View.OnClickListener{

	private Button back;
	private TextView tv_addr1;
	private String tv_addr_str1;
	private TextView type;
	private ImageView businessImg1;
	private String wait;
	private String businessImg1_picurl;
	private TextView tv_down;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_buzhai_yue_fchosewait);
		initView();
		initDate();
	}
	private void initView() {
		tv_addr1=(TextView)findViewById(R.id.tv_addr1);
		type=(TextView)findViewById(R.id.type);
		businessImg1=(ImageView)findViewById(R.id.businessImg1);
		tv_down=(TextView)findViewById(R.id.tv_down);
		tv_down.setOnClickListener(this);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		// Extras have to be read before initDate runs, because initDate decides visibility from
		// them.
		getIntentDate();
	}
	private void  getIntentDate(){
		if(getIntent().hasExtra("wait")){
			wait=getIntent().getStringExtra("wait");
            // This label is set whenever a "wait" extra exists, whatever its value; only the value
            // "wait" switches the data source in setParty2thisDate.
            type.setText("等待中...");
		}
		if (getIntent().hasExtra("address0")){
			tv_addr_str1=getIntent().getStringExtra("address0");
		}
		if(getIntent().hasExtra("pictureurl0")){
			businessImg1_picurl=getIntent().getStringExtra("pictureurl0");
		}
	}
	
	private void initDate() {
		setParty2thisDate();
		// A null or empty picture URL hides the image, and a null name hides the address text.
		if(businessImg1_picurl==null ||"".equals(businessImg1_picurl)){
			businessImg1.setVisibility(View.GONE);
		}else{
			BApplication.mApp.displayImage(businessImg1_picurl, businessImg1);
		}
		if(tv_addr_str1!=null){
			tv_addr1.setText(tv_addr_str1);
		}else{
			tv_addr1.setVisibility(View.GONE);
		}
	}

	public void setParty2thisDate() {

		// In wait mode, the intent values are replaced by the first element of wuCanlist; later
		// elements are skipped. An empty list leaves the intent values in place.
		if("wait".equals(wait)){
			for (int i = 0; i <BApplication.wuCanlist.size() ; i++) {
				if(i==0){
					tv_addr_str1=BApplication.wuCanlist.get(i).getBusinessName();
					businessImg1_picurl=BApplication.wuCanlist.get(i).getBusinessPictureUrl();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			cancelAllActivity();
			break;
		case R.id.tv_down:
			showWarnDialog();
			break;
		default:
			break;
		}
	}
	private void showWarnDialog() {
		DisplayMetrics dm = new DisplayMetrics();
		  getWindowManager().getDefaultDisplay().getMetrics(dm);
		  View mView = LayoutInflater.from(this).inflate(R.layout.buzhai_popupwindows_check_vip, null);
			
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		
		window.setContentView(mView);
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.DialogStyle);
		
		TextView content = (TextView) mView.findViewById(R.id.content);
		TextView ok = (TextView) mView.findViewById(R.id.join);
		TextView cancel = (TextView) mView.findViewById(R.id.know);
		content.setText("取消所有已选餐厅吗？");
		ok.setText("确认");
		cancel.setText("取消");
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The cancel request is only sent after the user confirms.
				cancelWucan();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	public void cancelWucan() {
		BApi.sharedAPI().getCancleWucan(
				BuzhaiYueFChoseWait.this, new BApi.BApiResponse() {
					@Override
					public void onResponseSuccess(String jsonReply) {
						// Only a successful reply closes the screens; on failure the callbacks do
						// nothing, so the user stays here.
						cancelAllActivity();
					}

					@Override
					public void onHit(String jsonReply) {

					}
					@Override
					public void onResponseFail(String jsonReply, int ret,
							String errorMessage) {
						
					}
					@Override
					public void onRequestFailed(String jsonReply) {
						
					}
				});
	}
	@Override
	public  boolean onKeyDown(int keyCode, KeyEvent event) {
		
			// Only the first press is handled, not key repeats; returning false leaves the event
			// unconsumed, so default back handling still runs.
			if ((keyCode == KeyEvent.KEYCODE_BACK)&& (event.getRepeatCount() == 0)) {
				cancelAllActivity();
			}
			return false;
	}
	public void cancelAllActivity(){
		// Every registered activity is finished and the list is cleared, so none of them is
		// finished twice. finish() is then also called on this activity.
		if (BApplication.activitylist != null
				&& BApplication.activitylist.size() > 0) {
			for (Activity activity : BApplication.activitylist) {
				activity.finish();
			}
			BApplication.activitylist.clear();
		}
		PartyFragment.is_statuflash=true;
		finish();
	}
}
