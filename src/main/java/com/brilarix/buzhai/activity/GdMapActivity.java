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
 * Lets the user set his position when locating failed. The map is replaced by two fields holding
 * latitude and longitude in degrees, filled from the last known location. OK returns the point
 * to DianPinActivity as "lat1E6"/"lon1E6", degrees times 1e6 as doubles.
 */
public class GdMapActivity extends BaseActivity implements View.OnClickListener {

	private EditText mLatitude;
	private EditText mLongitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buzhai_activity_map);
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
				Intent data = new Intent();
				data.putExtra("lat1E6", Double.parseDouble(mLatitude.getText().toString()) * 1E6);
				data.putExtra("lon1E6", Double.parseDouble(mLongitude.getText().toString()) * 1E6);
				setResult(RESULT_OK, data);
				finish();
			} catch (NumberFormatException e) {
				Toast.makeText(this, "请输入正确的经纬度", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

}
