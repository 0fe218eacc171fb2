/*
 * Shows a dialog-style screen for starting a post: page one of a two-page pager offers text,
 * camera, album and voice entries, and page two holds a press-and-hold record button. Text, camera
 * and album hand off to PublishStateActivity or PhotoAlbumActivity and then close this screen, and
 * a "com.brilarix.buzhai.changePhoto" broadcast also closes it. A voice recording starts on touch
 * down, where a background thread samples the amplitude every 200 ms and posts to a main-thread
 * Handler that animates the volume image or stops at maxSeconds. On release or auto-stop the file
 * is uploaded, the returned url is published with the duration and last known location, and the
 * activity finishes on success. RECODE_STATE is shared by the UI thread and the sampling thread,
 * and the loop ends as soon as it leaves RECORD_ING.
 */
package com.brilarix.buzhai.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.entity.ImageBucket;
import com.brilarix.buzhai.entity.ImageItem;
import com.brilarix.buzhai.utils.AudioRecorder;
import com.brilarix.buzhai.utils.Bimp;
import com.brilarix.buzhai.utils.PhotoAlbumUtils;
import com.brilarix.buzhai.utils.Utils;
import com.brilarix.buzhai.view.ViewPagerNoSliding;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener: onClick serves the close button and the four page-one buttons, and
 * onTouch serves the record button.
 */
public class PublishStateDialogActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener {

	private final static String TAG = PublishStateDialogActivity.class
			.getSimpleName();
	public final static int CAT_SUBJECT = 0;
	public final static int CAT_STATE = 1;

	private ImageView close;// 关闭
	private LinearLayout mViewLayout;// 显示框
	private Intent intent;// 发布
	private Animation translate;// 显示动画
	private View mPagerOne, mPagerTwo;
	private ViewPagerNoSliding viewPager;// 滑动栏
	private ImageView publishText, publishCamrea,publishPhoto,publishVoice;// 文本+相机+相册+语音
	private Button reocdeVoice;
	private ArrayList<View> views;// pager页面集合
	private ArrayList<ImageBucket> dataList;
	private PhotoAlbumUtils helper;
	private List<ImageItem> imageList;
	/**
	 * RECODE_STATE takes RECORD_NO (0), RECORD_ING (1) or RECODE_ED (2); minSeconds and maxSeconds
	 * bound a recording in seconds, and a maxSeconds of 0 disables the automatic stop.
	 */
	private int width,minSeconds = 2,maxSeconds=120,RECODE_STATE=0,
				RECORD_NO=0, RECORD_ING=1, RECODE_ED=2;
	/**
	 * recodeTime advances by 0.2 per 200 ms sampling tick; height is the last touch Y relative to
	 * the record button, and a value below -50 means the user dragged up to cancel.
	 */
	private float  recodeTime=0.0f,height;//录音时长
	/**
	 * Latest recorder amplitude, read by setDialogImage to choose a frame and reset to 0.0 after
	 * stopping.
	 */
	private double voiceValue = 0.0;
	private Dialog mDialog;
	private ImageView mRecVolImg;
	private AudioRecorder mAudioRecorder;
	/**
	 * Millisecond timestamp taken on touch down; both the AudioRecorder name and getAmrFile build
	 * on it, so they must use the same value.
	 */
	private long mRecName_byTime;
	private File voiceFile;
	private Thread mRecThread;  //录音线程
	protected int mVoiceLen;
	protected ProgressDialog mPublishDalog;
	private double latitude, longitude;
    private AMapLocation mMyLocation;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	Log.e("gxd", "PublishStateDialogActivity");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buzhai_activity_dialog_publish_state);
		initDate();
		initView();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.brilarix.buzhai.changePhoto");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(mBroadcastReceiver, intentFilter);
	}

	/**
	 * Loads the image buckets and takes the one named exactly "Camera", reversing its list in
	 * place; with no such bucket imageList stays null, and with several the last match wins.
	 */
	private void initDate() {
		helper = PhotoAlbumUtils.getHelper();
		helper.init(getApplicationContext());
		dataList = helper.getImagesBucketList(false);
		
		for (int i = 0; i < dataList.size(); i++) {
			if (dataList.get(i).bucketName.equals("Camera")) {
				imageList = dataList.get(i).imageList;
				Collections.reverse(imageList);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
		// A recording still running at destroy is stopped without upload; the state goes to
		// RECORD_NO first so the sampling loop exits.
		if (RECODE_STATE == RECORD_ING) {
			RECODE_STATE = RECORD_NO;
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			try {
				mAudioRecorder.stop();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Inflates both pager pages, wires their buttons and installs the fixed two-view adapter.
	 */
	private void initViewPager() {
		viewPager = (ViewPagerNoSliding) findViewById(R.id.state_viewpage);
		views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		mPagerOne = inflater.inflate(R.layout.layout1, null);
		mPagerTwo = inflater.inflate(R.layout.layout2, null);
		publishText = (ImageView) mPagerOne.findViewById(R.id.publishText);
		publishCamrea = (ImageView) mPagerOne.findViewById(R.id.publishCamrea);
		publishPhoto = (ImageView) mPagerOne.findViewById(R.id.publishPhoto);
		publishVoice = (ImageView)mPagerOne.findViewById(R.id.publishVoice);
		reocdeVoice = (Button)mPagerTwo.findViewById(R.id.recodeVoice);
		
		
		/*
		 * 设置第一页Item的长宽相等
		 */
		publishText.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						// The listener stays registered, so every pre-draw re-applies square
						// params from publishText's measured width; e.g. a width of 180 px makes
						// all four buttons 180x180.
						width = publishText.getMeasuredWidth();
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
								width, width);
						publishText.setLayoutParams(param);
						publishCamrea.setLayoutParams(param);
						publishPhoto.setLayoutParams(param);
						publishVoice.setLayoutParams(param);
						// Returning true lets the current draw go ahead.
						return true;
					}
				});
		views.add(mPagerOne);
		views.add(mPagerTwo);
		viewPager.setAdapter(new MyPagerAdapter(views));
		viewPager.setCurrentItem(0);

		

		publishText.setOnClickListener(this);
		publishCamrea.setOnClickListener(this);
		publishPhoto.setOnClickListener(this);
		publishVoice.setOnClickListener(this);
		// The record button uses a touch listener because press and release separately start and
		// stop recording.
		reocdeVoice.setOnTouchListener(this);
	}

	private void initView() {
		close = (ImageView) findViewById(R.id.close);
		close.setOnClickListener(this);
		mViewLayout = (LinearLayout) findViewById(R.id.info_layout);
		// Alpha 200 out of 255 leaves the panel background partly see-through.
		mViewLayout.getBackground().setAlpha(200);// 透明度
		translate = AnimationUtils.loadAnimation(this,
				R.anim.state_fade_in_bottom);
		mViewLayout.setAnimation(translate);
		initViewPager();
	}

	/**
	 * Camera output path, kept between the capture request in onClick and its result in
	 * onActivityResult.
	 */
	private String path = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 0:
			// The photo is added only while fewer than 9 are held and capture succeeded, but
			// PublishStateActivity opens even after a cancelled capture.
			if (Bimp.getDrr().size() < 9 && resultCode == -1) {
				Bimp.getDrr().add(path);
			}
			Intent intent = new Intent(this, PublishStateActivity.class);
			intent.putExtra("isPhoto", true);
			startActivity(intent);
			finish();
			break;
		case 1:
			// Album results open the editor only on RESULT_OK; a cancel leaves this screen open.
			if(resultCode==-1){
				Intent intents = new Intent(this,PublishStateActivity.class);
				intents.putExtra("isPhoto", true);
				startActivity(intents);
				finish();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyDown " + keyCode);
		// Back finishes at once instead of running the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 如果是返回键,直接关闭
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
     * 监听到有改动发送消息关闭
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any change announced by this broadcast closes the screen.
            if (intent.getAction().equals("com.brilarix.buzhai.changePhoto")) {
                finish();
            }
        }
    };
	@Override
	public void onClick(View v) {
		int i = v.getId();
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;
		case R.id.publishText:
			intent = new Intent(this, PublishStateActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.publishCamrea:
			// Camera output goes to BuZhai/myimage on external storage, named by current millis
			// plus ".jpg"; mkdirs creates the folder before the camera writes there.
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/BuZhai/myimage/", String.valueOf(System
							.currentTimeMillis()) + ".jpg");
			file.getParentFile().mkdirs();
			path = file.getPath();
			Uri imageUri = Uri.fromFile(file);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(openCameraIntent, 0);
			break;
		case R.id.publishPhoto:
			intent = new Intent(this,PhotoAlbumActivity.class);
			// Passes the reversed Camera bucket list (possibly null) along with an "open4dialog"
			// marker.
			intent.putExtra("imagelist", (Serializable)imageList);
			intent.putExtra("open4dialog", "open4dialog");
			startActivityForResult(intent,1);
			break;
		case R.id.publishVoice:
			// Moves the pager to index 1, the page holding the record button.
			viewPager.setCurrentItem(1);
			break;
			
			
		}
	}

	/*
	 * 录音相关
	 */
	private void startRecordThread(){ //启动声音采样线程
		// A new sampling thread is started for each recording.
		mRecThread = new Thread(ImgThread);
		mRecThread.start();
		}
	
	private void showVoiceDialog(){
		mDialog = new Dialog(this, R.style.DialogStyle);
		// 悬浮对话框的主布局管理器
			mDialog.requestWindowFeature(mDialog.getWindow().FEATURE_NO_TITLE);//隐藏标题
			// 去掉对话框标题
			mDialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN); // 设置全屏
			mDialog.setContentView(R.layout.buzhai_record_dialog); // 设置视图显示
			// mRecVolImg belongs to the new dialog and is what setDialogImage and the cancel icon
			// update.
			mRecVolImg = (ImageView) mDialog.findViewById(R.id.record_dialog_img);
			mDialog.show(); // 显示悬浮对话框
	}
	/*
	 *短时间提示
	 */
	private void showWarnToast(){
		// Builds a centred toast with a custom icon-and-text view telling the user the recording
		// was too short.
		Toast toast = new Toast(this);
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);  //设置垂直展示。
		linearLayout.setPadding(20, 20, 20, 20);
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.buzhai_voice_short);
		TextView mTv = new TextView(this);
		mTv.setText("时间太短   录音失败");
		mTv.setTextSize(14);
		mTv.setTextColor(Color.WHITE);
		linearLayout.addView(imageView);
		linearLayout.addView(mTv);
		linearLayout.setGravity(Gravity.CENTER); //设置内容位置。
		linearLayout.setBackgroundResource(R.drawable.buzhai_record_bg);
		toast.setView(linearLayout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	
	/*
	 * 上传语音
	 * rec:文件
	 * voiceLen:时长
	 */	
	private void sendVoice(File rec, int voiceLen){
		// The progress dialog is dismissed by the failure callbacks of either request or by
		// publish success; the chain runs uploadVoiceResponse, then publish, then
		// mPublishResponse.
		mPublishDalog = ProgressDialog.show(this, null, "发布中...请稍候", true, true);
		BApi.sharedAPI().uploadVoice(this, rec, voiceLen, uploadVoiceResponse);
	}
	
	/**
	 * Each pass sleeps 200 ms and adds 0.2 s, so about 600 passes reach the 120 s cap; after that
	 * it posts message 0 on every pass without sleeping until the Handler moves RECODE_STATE off
	 * RECORD_ING.
	 */
	private Runnable ImgThread = new Runnable() {
		@Override
		public void run() {
			recodeTime = 0.0f;
			while (RECODE_STATE == RECORD_ING) {
				if (recodeTime >= maxSeconds && maxSeconds != 0) {
					imgHandle.sendEmptyMessage(0);
				} else {
					try {
						Thread.sleep(200);   //200毫秒
						recodeTime += 0.2;
						// Rechecks the state after sleeping so no amplitude is read from a
						// recorder that was stopped during the sleep.
						if (RECODE_STATE == RECORD_ING) {
							voiceValue = mAudioRecorder.getAmplitude();
							imgHandle.sendEmptyMessage(1);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						MobclickAgent.reportError(BApplication.mContext, "录音线程出错");
					}
				}
			}
		}
		@SuppressLint("HandlerLeak")
		Handler imgHandle = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Automatic stop at maxSeconds; this path tests a fixed 1.0 s threshold rather
				// than minSeconds and has no cancel check.
				case 0:   //停止录音
					if(RECODE_STATE == RECORD_ING){
						RECODE_STATE= RECODE_ED;
						if (mDialog.isShowing()) {
							mDialog.dismiss();
						}
						try {
							mAudioRecorder.stop();
							voiceValue = 0.0;
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (recodeTime < 1.0) {
							showWarnToast();
							RECODE_STATE= RECORD_NO;
						}
						else {
							voiceFile = getAmrFile();
							// The cast truncates, so 120.2 s is sent as 120.
							sendVoice(voiceFile,(int)recodeTime);
						}
					}
					break;
				case 1:
					setDialogImage();
					break;
				default:
					break;
				}
			};
		};
	};

	/**
	 * Filled from the upload reply's "url"; if parsing fails it keeps its previous value and
	 * publish still runs.
	 */
	private String mUploadedVoiceUrl = null;
	
	// 声音响应
	private BApi.BApiResponse uploadVoiceResponse = new BApi.BApiResponse() {
		@Override
		public void onHit(String jsonReply) {
		}

		@Override
		public void onResponseSuccess(String jsonReply) {
			try {
				JSONObject obj = new JSONObject(jsonReply);
                mUploadedVoiceUrl = obj.getString("url");
			} catch (JSONException e) {
				e.printStackTrace();
				MobclickAgent.reportError(PublishStateDialogActivity.this, "上传语音文件出现异常!");
			}
			// Publishing continues whether or not the url was parsed.
			publish();
		}

		@Override
		public void onResponseFail(String jsonReply, int ret, String errorMessage) {
			mPublishDalog.dismiss();
		}

		@Override
		public void onRequestFailed(String jsonReply) {
			mPublishDalog.dismiss();
		}
	};
	
	/*
	 * 发布
	 */
	private void publish() {   //无文字，语音+地理数据
		mMyLocation = BApplication.mApp.getLastLocation();
		if (mMyLocation != null) {
			latitude = mMyLocation.getLatitude();
			longitude = mMyLocation.getLongitude();
		} else {
			latitude = 0;
			longitude = 0;
		}
		
		BApi.sharedAPI().publishSubject(
				this,
				null,
				null,
				mUploadedVoiceUrl,
				(short)recodeTime,
				(int) (latitude * 1E6),
				(int) (longitude * 1E6),
				mPublishResponse);
	}
	
	// 发布响应
	private BApi.BApiResponse mPublishResponse = new BApi.BApiResponse() {
		@Override
		public void onHit(String jsonReply) {
		}

		@Override
		public void onResponseSuccess(String jsonReply) {
			mPublishDalog.dismiss();
        	// Reports success to the caller before closing.
        	setResult(RESULT_OK, null);
            finish();
		}

		@Override
		public void onResponseFail(String jsonReply, int ret, String errorMessage) {
			mPublishDalog.dismiss();
			
			switch (ret) {
            // Reply code 1105 is handed to Utils.promptInfoRate; every other failure code shows a
            // generic toast.
            case 1105:
            	Utils.promptInfoRate(PublishStateDialogActivity.this);
				break;
            default:
        		Toast.makeText(PublishStateDialogActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
				break;
			}

		}

		@Override
		public void onRequestFailed(String jsonReply) {
			mPublishDalog.dismiss();
		}
	};
	
	
    /**
     * 根据音量显示录音动画
     */
    private void setDialogImage() {
		if(height > -50){  //手指在线
			if( voiceValue < 200.0 ){
				mRecVolImg.setImageResource(R.drawable.buzhai_record_animate_01);
			}
			else if (voiceValue > 200.0 && voiceValue < 400) {
				mRecVolImg.setImageResource(R.drawable.buzhai_record_animate_02);
			} else if (voiceValue > 400.0 && voiceValue < 800) {
				mRecVolImg.setImageResource(R.drawable.buzhai_record_animate_03);
			} else if (voiceValue > 800.0 && voiceValue < 1600) {
				mRecVolImg.setImageResource(R.drawable.buzhai_record_animate_04);
			} else if (voiceValue > 1600.0 && voiceValue < 3200) {
				mRecVolImg.setImageResource(R.drawable.buzhai_record_animate_05);
			} else if (voiceValue > 3200.0 && voiceValue < 5000) {
				mRecVolImg.setImageResource(R.drawable.buzhai_record_animate_06);
			} else if (voiceValue > 5000.0 && voiceValue < 7000) {
				mRecVolImg.setImageResource(R.drawable.buzhai_record_animate_07);
			} else if (voiceValue > 7000.0 && voiceValue < 10000.0) {
				mRecVolImg.setImageResource(R.drawable.buzhai_record_animate_08);
			} else if (voiceValue > 10000.0 && voiceValue < 14000.0) {
				mRecVolImg.setImageResource(R.drawable.buzhai_record_animate_09);
			} else if (voiceValue > 14000.0 && voiceValue < 17000.0) {
				mRecVolImg.setImageResource(R.drawable.buzhai_record_animate_10);
			} else if (voiceValue > 17000.0 && voiceValue < 20000.0) {
				mRecVolImg.setImageResource(R.drawable.buzhai_record_animate_11);
			} else if (voiceValue > 20000.0 && voiceValue < 24000.0) {
				mRecVolImg.setImageResource(R.drawable.buzhai_record_animate_12);
			} else if (voiceValue > 24000.0 && voiceValue < 28000.0) {
				mRecVolImg.setImageResource(R.drawable.buzhai_record_animate_13);
			} else if (voiceValue > 28000.0) {
				mRecVolImg.setImageResource(R.drawable.buzhai_record_animate_14);
			}
		}
	}

	
	 /**
	  * Built from the same "StateVoice/" plus mRecName_byTime name given to AudioRecorder, placed
	  * under the app cache base directory with ".amr".
	  */
	 private File getAmrFile() {
	        return new File(BApplication.mApp.getCacheManager().getCacheBaseDir(),
	        		"StateVoice/" + mRecName_byTime + ".amr");
	    }

	 
	 	/*
	 	 * 语音录制	
	 	 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Log.d(TAG, "onTouch " + event.getAction());
			switch (v.getId()) {
			case R.id.recodeVoice:
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The guard keeps a second press from creating another recorder while one is
					// running.
					if(RECODE_STATE !=RECORD_ING){
						mRecName_byTime = System.currentTimeMillis();
						mAudioRecorder = new AudioRecorder("StateVoice/" + mRecName_byTime);
						RECODE_STATE = RECORD_ING; // 录音标志置位
						height = 0; // 新的录音不沿用上次的取消位置
						showVoiceDialog();
						try { // 立即录音
							mAudioRecorder.start();
							startRecordThread();  //启动采样线程
						} catch (Exception e) {
							e.printStackTrace();
							RECODE_STATE = RECORD_NO;
							if (mDialog.isShowing()) {
								mDialog.dismiss();
							}
							}
						}

					reocdeVoice.setBackgroundResource(R.drawable.buzhai_chat_record_down);
					break;
					
				case MotionEvent.ACTION_MOVE:
					Log.v("高度值", String.valueOf(event.getY()) + ":" + height);
					// Y is relative to the button, so dragging more than 50 px above its top shows
					// the cancel icon; moving back lets the next tick restore a volume frame.
					height = event.getY();
					if(height<-50){
						mRecVolImg.setImageResource(R.drawable.buzhai_rcd_cancel_icon);
					}
					break;

				case MotionEvent.ACTION_UP:
					if(RECODE_STATE==RECORD_ING){
						RECODE_STATE= RECODE_ED;
						if (mDialog.isShowing()) {
							mDialog.dismiss();
						}
						try {
							mAudioRecorder.stop();
						} catch (IOException e) {
							e.printStackTrace();
						}
						voiceValue = 0.0;
						// With minSeconds of 2, releasing at 1.8 s shows the warning, while 5.4 s
						// with height -20 uploads a 5 s clip and height -80 shows the cancel
						// toast.
						if (recodeTime < minSeconds) {
							showWarnToast();
							RECODE_STATE= RECORD_NO;
						} 
						else {
							if(height>-50){
								voiceFile = getAmrFile();
								sendVoice(voiceFile,(int)recodeTime);
							}
							else{
								Toast.makeText(this, "已取消发送", Toast.LENGTH_SHORT).show();
							}
						}
					}
					reocdeVoice.setBackgroundResource(R.drawable.buzhai_chat_record_up);
					break;
					
				}
				break;

			}
			// Returning false leaves the event unconsumed, so the Button's own touch handling
			// still runs.
			return false;
		}
		
		
		
		/*
		 * 滑动页适配器
		 */
	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mListViews.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mListViews.get(arg1), 0);
			return mListViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved, so restoreState has nothing to restore.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

	}
	
}
