package com.brilarix.buzhai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.R;

/**
 * Map way of choosing restaurants for 约饭: the user picks a point and BuzhaiYueFChose lists the
 * restaurants around it. The map is replaced by two fields holding latitude and longitude in
 * degrees, filled from the last known location.
 */
public class BuzhaiYuefMapActivity extends BaseActivity implements View.OnClickListener {

	private EditText mLatitude;
	private EditText mLongitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buzhai_yuefmap);
		// Finished with the other 约饭 screens once the choice is published.
		BApplication.activitylist.add(this);
		mLatitude = (EditText) findViewById(R.id.location1);
		mLongitude = (EditText) findViewById(R.id.location2);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);

		AMapLocation location = BApplication.mApp.getLastLocation();
		if (location != null) {
			mLatitude.setText(String.valueOf(location.getLatitude()));
			mLongitude.setText(String.valueOf(location.getLongitude()));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_ok:
			try {
				// BuzhaiYueFChose searches around "latln"/"longln" only with this marker.
				Intent intent = new Intent(this, BuzhaiYueFChose.class);
				intent.putExtra("latln", Double.parseDouble(mLatitude.getText().toString()));
				intent.putExtra("longln", Double.parseDouble(mLongitude.getText().toString()));
				intent.putExtra("isBuzhaiMaoSpring2this", "isBuzhaiMaoSpring2this");
				startActivity(intent);
			} catch (NumberFormatException e) {
				Toast.makeText(this, "请输入正确的经纬度", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

}
