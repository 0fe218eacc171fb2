/*
 * Shows two feature images and a back button. After layout, the images are resized so each one's
 * height is its measured width times 1.77777.
 */
package com.brilarix.buzhai.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brilarix.buzhai.R;

public class FunctionActivity extends BaseActivity implements View.OnClickListener{
	private Button mBack;
	private ImageView funcution1;
	private ImageView funcution2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buzhai_activity_function);
		initView();
	}
	private void initView() {
		mBack = (Button)findViewById(R.id.back);
		funcution1 = (ImageView)findViewById(R.id.funcution1);
		funcution2 = (ImageView)findViewById(R.id.funcution2);
		// Removes itself first, so the resize happens only on the first draw pass; returning true
		// lets that pass continue. For example, a width of 540 gives (int)(959.99…) = 959 pixels
		// of height for both images.
		funcution1.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				funcution1.getViewTreeObserver().removeOnPreDrawListener(this);
				width=funcution1.getMeasuredWidth();
				LinearLayout.LayoutParams f=new LinearLayout.LayoutParams(width,(int)(width*1.77777));
				funcution1.setLayoutParams(f);
				funcution2.setLayoutParams(f);
				return true;
			}
		});
		mBack.setOnClickListener(this);
	}
	/**
	 * Set only by the pre-draw listener above.
	 */
	private int width;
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
	
}
