package com.brilarix.buzhai.activity;

import android.os.Bundle;
import android.view.View;

import com.brilarix.buzhai.R;

/**
 * Shows the user agreement, whose text is in the layout. Back finishes it.
 */
public class AgreementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AgreementActivity.this.finish();
			}
		});
	}

}
