/*
 * Shows a fixed layout and nothing else: it reads no extras, sets no listeners and returns no
 * result.
 */
package com.brilarix.buzhai.activity;

import android.app.Activity;
import android.os.Bundle;

import com.brilarix.buzhai.R;

public class Shareparty2ThreeAuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shareparty2_threeauth);
    }


}
