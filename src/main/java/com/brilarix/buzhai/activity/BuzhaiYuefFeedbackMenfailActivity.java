/*
 * Result screen for a dining request, reached either from the party list or from the dining flow.
 * Intent extras are read first and the views are looked up. isParty2this then chooses a path. From
 * the party list, the restaurant fields passed in fill the page, and a nonzero partner id selects
 * the invitation view. Otherwise the restaurant comes from the serialized MenYuefInfo, and
 * getIsYuefpeid decides between the invitation view and the seat-taken view. dowmclickNum makes
 * the bottom button either close the screen or open a chat, and is_getWucanOk makes back close
 * every registered activity.
 */
package com.brilarix.buzhai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.bean.MenYuefInfo;
import com.brilarix.buzhai.fragment.PartyFragment;
import com.brilarix.buzhai.utils.LogUtil;
import com.brilarix.buzhai.utils.SettingUtils;

import org.json.JSONObject;

/**
 * 约饭
 * 男回传数据
 * 1.从约饭飘过来
 * 2.从派对飘过来
 *
 */
public class BuzhaiYuefFeedbackMenfailActivity extends BaseActivity implements View.OnClickListener {
	private Button back;
	private ImageView businessImg1;
	private TextView tv_addr1;
	private TextView tv_down;
	private TextView tv_name;
	private TextView tv_one;
	private TextView tv_two;
	private TextView dd;
	private TextView type;
	
	private String partyFragment;
	// 约饭
	private String cantingUrl,cantingName,cantingAddress,name;
	private int wuCanPartnerId;
	private MenYuefInfo menyuefinfo; //约饭餐厅信息

	
	/**
	 * 0 makes tv_down close the screen and 1 opens a chat with the partner. It starts at 0, so any
	 * path that never sets it closes the screen.
	 */
	private int dowmclickNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buzhai_yueffeedbackmenfail);
		getIntentDate();
		
		
		initView();
		isParty2this();
	}
	/**
	 * wuCanPartnerId defaults to 0 when absent, and menyuefinfo stays null unless the extra is
	 * present.
	 */
	private void getIntentDate() {
		partyFragment=getIntent().getStringExtra("partyFragment");
		cantingUrl=getIntent().getStringExtra("cantingUrl");
		cantingName=getIntent().getStringExtra("cantingName");
		cantingAddress=getIntent().getStringExtra("cantingAddress");
		name=getIntent().getStringExtra("name");
		wuCanPartnerId=getIntent().getIntExtra("wuCanPartnerId", 0);
		if (getIntent().hasExtra("menyuefinfo")) {
			menyuefinfo=(MenYuefInfo) getIntent().getSerializableExtra("menyuefinfo");
		}
	}
	private void initView() {
		businessImg1 = (ImageView) findViewById(R.id.businessImg1);
		tv_addr1 = (TextView) findViewById(R.id.tv_addr1);
		tv_down = (TextView) findViewById(R.id.tv_down);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_one = (TextView) findViewById(R.id.tv_one);
		tv_two = (TextView) findViewById(R.id.tv_two);
		type = (TextView) findViewById(R.id.type);
		dd = (TextView) findViewById(R.id.dd);
		tv_down.setOnClickListener(this);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);

		// Both hint texts start hidden; the chosen path below reveals at most one of them.
		tv_one.setVisibility(View.INVISIBLE);
		tv_two.setVisibility(View.INVISIBLE);
	}
	/**
	 * 判断是不是派对传过来的    如果是从派对进来的显示邀约信息，不是的话显示请求
	 */
	public void isParty2this(){
		setMenorWumenType();
		// A nonzero id is published to BApplication.accepterUserId before either path runs; 0
		// leaves the shared value untouched.
		if (wuCanPartnerId !=0) {
			BApplication.accepterUserId=wuCanPartnerId;
		}
		// Only the exact text "partyFragment" selects the local path; null or any other value
		// triggers the server check in initDate.
		if ("partyFragment".equals(partyFragment)) {
			initparView();
			if (wuCanPartnerId !=0) {
				tv_one.setVisibility(View.INVISIBLE);
				tv_two.setVisibility(View.VISIBLE);
				type.setText("我的邀约");
				tv_down.setText("私聊");
				dowmclickNum=1;	
			}else {
				type.setText("座位被抢了");
				tv_two.setVisibility(View.INVISIBLE);
				tv_one.setVisibility(View.VISIBLE);
				tv_down.setText("继续抢座位");
				dowmclickNum=0;
			}
			
		}else{
			initDate();
		}
	}
	private void initparView() {
		LogUtil.i("==- wuCan  fe:::::"+wuCanPartnerId+"::"+cantingAddress+":::"+cantingName);
		// Values can arrive as the literal text "null" as well as a real null; both hide the field
		// instead of printing the word.
		if (cantingName != null&&!"null".equals(cantingName)) {
			tv_name.setText(cantingName);
		} else {
			tv_name.setVisibility(View.INVISIBLE);
		}
		if (cantingAddress != null&&!"null".equals(cantingAddress)) {
			tv_addr1.setText(cantingAddress);
		} else {
			tv_addr1.setVisibility(View.INVISIBLE);
		}
		if (cantingUrl != null&&!"null".equals(cantingUrl)) {
			BApplication.mApp.displayImage(cantingUrl, businessImg1);
		} else {
			businessImg1.setVisibility(View.INVISIBLE);
		}
	}
	private void initDate() {
		if (menyuefinfo!=null) {
			name=menyuefinfo.getUsername();
			tv_name.setText(menyuefinfo.getCantingName());
			tv_addr1.setText(menyuefinfo.getCantingAddress()); 
			BApplication.mApp.displayImage(menyuefinfo.getCantingPictureUrl(),
					businessImg1);
			// The partner id is replaced by the restaurant info's business id, so the request and
			// any later chat use that id, not the intent extra.
			wuCanPartnerId=menyuefinfo.getBusinessId();
		}
		BApi.sharedAPI().getIsYuefpeid(this, wuCanPartnerId,
				new BApi.BApiResponse() {
			@Override
			public void onResponseSuccess(String jsonReply) {
				LogUtil.i("==- ::"+jsonReply);
				// Parse errors are swallowed, leaving the views as initView set them and
				// dowmclickNum at its current value.
				try {
					JSONObject jo = new JSONObject(jsonReply);
					// ret 200 switches to the invitation view and enables chat and closing
					// everything on back. ret 1108 shows the seat-taken view. Any other ret
					// changes nothing.
					if (jo.has("ret") && jo.getInt("ret") == 200) {
						is_getWucanOk=true;
						tv_one.setVisibility(View.INVISIBLE);
						tv_two.setVisibility(View.VISIBLE);
						tv_down.setText("私聊");
						type.setText("我的邀约");
						dowmclickNum=1;
						BApplication.accepterUserId=wuCanPartnerId;
					}else if(jo.has("ret") && jo.getInt("ret") == 1108){
						tv_one.setVisibility(View.VISIBLE);
						tv_two.setVisibility(View.INVISIBLE);
						tv_down.setText("继续抢座位");
						type.setText("座位被抢了");
						dowmclickNum=0;
					}
				} catch (Exception e) {
				}
			}
			@Override
			public void onResponseFail(String jsonReply,
					int ret, String errorMessage) {
				LogUtil.i("==- ::"+jsonReply);
				tv_one.setVisibility(View.VISIBLE);
				tv_two.setVisibility(View.INVISIBLE);
				tv_down.setText("继续抢座位");
				dowmclickNum=0;
			}

			@Override
			public void onRequestFailed(String jsonReply) {
				LogUtil.i("==- ::"+jsonReply);
				tv_one.setVisibility(View.VISIBLE);
				tv_two.setVisibility(View.INVISIBLE);
				tv_down.setText("继续抢座位");
				dowmclickNum=0;
			}

			@Override
			public void onHit(String jsonReply) {
				// This callback only logs and leaves the screen unchanged.
				LogUtil.i("==- ::"+jsonReply);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			if (is_getWucanOk) {
				cancelAllActivity();
			}else{
				finish();
			}
			break;
		case R.id.tv_down:
			if (dowmclickNum==0) {
				finish();
			}else if( dowmclickNum==1){
				// The int id is concatenated with an empty string because the chat screen receives
				// "userId" as a String extra.
				startActivity(new Intent(this, ChatActivity.class).putExtra(
						"userId", wuCanPartnerId+""));
			}
			break;
		default:
			break;
		}
	}
	/**
	 * A held back key repeats with a nonzero count, so only the first press acts. The method
	 * returns false for every key and never calls super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (is_getWucanOk) {
				cancelAllActivity();
			}else{
				finish();
			}
		}
		return false;
	}
	/**
	 * Each registered activity is finished and the list cleared. The party list is flagged to
	 * refresh, and this screen is finished separately because the code here never adds it to the
	 * list.
	 */
	public void cancelAllActivity(){
		if(BApplication.activitylist!=null&&BApplication.activitylist.size()>0){
			for (Activity activity : BApplication.activitylist) {
				activity.finish();
			}
			BApplication.activitylist.clear();;
		}
		PartyFragment.is_statuflash = true;
		finish();	
	}
	/**
	 * Set only by a ret 200 reply, so the party path and every failed request leave back as a
	 * plain finish.
	 */
	private boolean is_getWucanOk;
	public void setMenorWumenType(){
		// Gender 1 gets the men's background and text; every other value, including unset ones,
		// gets the women's variants.
		if( SettingUtils.getInstance().getMyGender() == 1 ){
			dd.setBackgroundResource(R.drawable.buzhai_yuef_three2);
			tv_two.setText(""+getResources().getString(R.string.buzhai_yue_feedback_men));
		}else{
			dd.setBackgroundResource(R.drawable.buzhai_yuef_four3);
			tv_two.setText(""+getResources().getString(R.string.buzhai_yue_feedback_wumen));
		}
	}
}
