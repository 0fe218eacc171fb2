/*
 * Loads the image file named by the "img-url" extra into a ClipImageLayout and lets the user crop
 * it. On "use" it returns the crop to the caller as JPEG bytes.
 */
package com.brilarix.buzhai.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilarix.buzhai.R;
import com.brilarix.buzhai.utils.PicUtils;
import com.brilarix.buzhai.view.ClipImageLayout;

import java.io.ByteArrayOutputStream;

/**
 * 获取普通头像
 */
public class GeneralPortraitActivity extends Activity implements View.OnClickListener{
	private TextView use;
	/**
	 * Read from the intent with a default of 0; the value 123 selects RegisterNewUserActivityThree
	 * as the result intent's target class.
	 */
	private int is_regist;
	public static final String TAG = GeneralPortraitActivity.class.getSimpleName();
	private ImageView back;
	private ClipImageLayout clipImageLayout ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general_portrait);
		clipImageLayout = (ClipImageLayout)findViewById(R.id.clipImageLayout);
		back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(this);
		use = (TextView)findViewById(R.id.use);
		use.setOnClickListener(this);
		
		final String imgurl = getIntent().getStringExtra("img-url");
		is_regist = getIntent().getIntExtra("is_regist", 0);
		// Decoding is posted to the layout's message queue, so it runs after onCreate returns and
		// the view has been attached.
		clipImageLayout.post(new Runnable() {
            @Override
            public void run() {
            	Bitmap img = PicUtils.decodeFile(imgurl, 2);
            	clipImageLayout.setCropedBitmap(img);
            }
        });
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.use:
			// The cropped bitmap is compressed as JPEG at quality 60 and returned under the
			// "bitmap" extra with result code 233. The intent is only handed back through
			// setResult and is never started, so its target class is not launched.
			Bitmap bitmap = clipImageLayout.clip();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
			byte[] datas = baos.toByteArray();
			
			Intent intent ;
			if(is_regist == 123){
				intent = new Intent(GeneralPortraitActivity.this, RegisterNewUserActivityThree.class);
			}else{
				intent = new Intent(GeneralPortraitActivity.this, EditActivity.class);
			}
			intent.putExtra("bitmap", datas);
			setResult(233, intent);
			finish();
			break;

		default:
			break;
		}
	}

}
