/*
 * Shows a static about page whose back button simply finishes it.
 */
package com.brilarix.buzhai.activity;

import android.os.Bundle;
import android.view.View;

import com.brilarix.buzhai.R;

public class KnowUsActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buzhai_activity_know_us);
		
		initView();
	}

	private void initView() {
		((View)findViewById(R.id.findUs)).getBackground().setAlpha(150);
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KnowUsActivity.this.finish();
			}
		});
	}

}
