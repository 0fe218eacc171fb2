/*
 * Lets the user choose how message alerts behave: mute, ring or vibrate. The radio buttons start
 * from the stored SettingUtils voice value, and every check change writes the new value straight
 * back.
 */
package com.brilarix.buzhai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brilarix.buzhai.R;
import com.brilarix.buzhai.utils.SettingUtils;

public class MsgAdviceActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{
	private Button mBack;
	private RadioGroup mRadioGroup;
	private int mVoiceSetting;
	private RadioButton mVoiceMute;
	private RadioButton mVoiceRing;
	private RadioButton mVoiceShock;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buzhai_activity_msg_advice);
		mVoiceSetting = SettingUtils.getInstance().getVoiceSetting();
		initView();
	}
	
	private void initView(){
		mBack = (Button) findViewById(R.id.back);
		mRadioGroup = (RadioGroup) findViewById(R.id.setting_RadioGroup);
		mVoiceMute = (RadioButton) findViewById(R.id.voice_Mute);
		mVoiceRing = (RadioButton) findViewById(R.id.voice_Ring);
		mVoiceShock = (RadioButton) findViewById(R.id.voice_Shock);
		// The listener is registered before setChecked below, so the initial check already fires
		// onCheckedChanged and saves the same value again.
		mRadioGroup.setOnCheckedChangeListener(this);
		// 0 checks mute and 2 checks vibrate; any other stored value, such as 1 or 7, checks ring.
		if (mVoiceSetting == 0) {
			mVoiceMute.setChecked(true);
		}else if(mVoiceSetting == 2){
			mVoiceShock.setChecked(true);
		}else{
			mVoiceRing.setChecked(true);
		}
		mBack.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An unmatched id leaves the previous value, which is still saved.
		if (mVoiceMute.getId() == checkedId) {
			mVoiceSetting = 0;
		}else if(mVoiceRing.getId() == checkedId){
			mVoiceSetting = 1;
		}else if(mVoiceShock.getId() == checkedId){
			mVoiceSetting = 2;
		}
		SettingUtils.getInstance().saveVoiceSetting(mVoiceSetting);
	}
	
}
