package com.brilarix.buzhai.activity;

import android.os.Bundle;
import android.view.View;

import com.brilarix.buzhai.R;

/**
 * Page shown instead of AutonymActivity once the real-name check has passed (authStatus2 == 2).
 * Back finishes it.
 */
public class AutonymSucessActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_autonymsucess);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AutonymSucessActivity.this.finish();
			}
		});
	}

}
