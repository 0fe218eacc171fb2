/*
 * Displays the activity_fabupartry layout; nothing is read, stored or returned.
 */
package com.brilarix.buzhai.activity;

import android.app.Activity;
import android.os.Bundle;

import com.brilarix.buzhai.R;

public class FabuPartryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fabupartry);
	}

}
