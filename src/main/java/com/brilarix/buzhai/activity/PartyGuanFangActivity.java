package com.brilarix.buzhai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.bean.PartyObjInfo;
import com.brilarix.buzhai.utils.DateUtils;

/**
 * 官方活动详情. The party comes in the "json" extra as a PartyObjInfo, as PartyActivity receives
 * it; the page shows its subject, picture, content, time and address. Back finishes it.
 */
public class PartyGuanFangActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buzhai_activity_party_guanfang);

		PartyObjInfo party = (PartyObjInfo) getIntent().getSerializableExtra("json");
		((TextView) findViewById(R.id.party_title)).setText(party.getSubject());
		BApplication.mApp.displayImageBig(party.getPictureUrls(),
				(ImageView) findViewById(R.id.party_guanfang_img));
		((TextView) findViewById(R.id.party_content)).setText(party.getContent());
		// Same wording as the banner rows (PartyBannerAdapter).
		((TextView) findViewById(R.id.party_time)).setText("时间：" + DateUtils.getHuoDongtime(party.getAppointmentTime() + ""));
		((TextView) findViewById(R.id.party_address)).setText("地址：" + party.getCantingAddress());

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PartyGuanFangActivity.this.finish();
			}
		});
	}

}
