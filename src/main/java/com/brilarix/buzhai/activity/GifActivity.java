/*
 * Full-screen GIF viewer: it downloads the "url" extra through the cache manager and plays the
 * file on a loop. Tapping the window toggles a bottom bar holding the back button. Each time the
 * bar is shown, a what=0 message hides it again after one second.
 */
package com.brilarix.buzhai.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.view.GifView.GifView;

public class GifActivity extends BaseActivity {
	private static final String TAG = GifActivity.class.getSimpleName();
	private GifView mGifView;
	private View mBottomBar;
	private View mWindow;
	private View mBackIv;
	
	/**
	 * Message 0 hides the bottom bar; it is sent with a one-second delay from onCreate and each
	 * time the bar is shown.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mBottomBar.setVisibility(View.INVISIBLE);
				break;

			default:
				break;
			}
		}
		
	};
	private String mUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		setContentView(R.layout.buzhai_activity_gif);
		mBottomBar = findViewById(R.id.brilarix_return_layout);
		mWindow = findViewById(R.id.window);
		mWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hiding is immediate, but showing also schedules a hide. Earlier pending messages
				// are not removed, so the bar can disappear sooner than one second after a tap.
				if(mBottomBar.isShown()){
					mBottomBar.setVisibility(View.INVISIBLE);
				}else{
					mBottomBar.setVisibility(View.VISIBLE);
					mHandler.sendEmptyMessageDelayed(0, 1000);
				}
			}
		});
		mBackIv = findViewById(R.id.brilarix_back);
		mBackIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mGifView = (GifView) findViewById(R.id.gif);
		mUrl = getIntent().getStringExtra("url");
		if( mUrl != null) {
			// 相对文件名补全为下载地址
			if(! (mUrl.startsWith("http"))) mUrl = BApi.SERVER + "download_get.action?fn="+mUrl;
			// The dialog is closed by both download callbacks. With a null url, no dialog or
			// download starts and the view stays empty.
			final ProgressDialog dialog = ProgressDialog.show(GifActivity.this, null , null,true,true);
			BApplication.mApp.getCacheManager().downloadGif(GifActivity.this, mUrl, new BApplication.UrlLoadingListener() {
				@Override
				public void success(String filePath) {
					mGifView.setGifImage(filePath);
					mGifView.setLoopAnimation();
					if(dialog != null && dialog.isShowing()){
						dialog.dismiss();
					}
				}
				@Override
				public void fail() {
					if(dialog != null && dialog.isShowing()){
						dialog.dismiss();
					}
				}
			});
		}
		mHandler.sendEmptyMessageDelayed(0, 1000);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		// Releases the GIF view's resources when the screen is destroyed.
		mGifView.destroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
	}
}
