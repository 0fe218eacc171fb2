/*
 * Full-screen, zoomable gallery showing either local pictures, which can be deleted, or network
 * pictures, which can be saved to storage. The "local" extra picks the adapter mode, the action
 * icon's image and the dialog text. Every action goes through a confirmation dialog whose positive
 * button either removes the current picture and refreshes through update, or starts a background
 * thread that fetches the current picture through ImageUtils. mCurrentPosition is shared by the
 * gallery's selection listener, the delete path and that thread. back() hands the edited list to
 * the caller: result code 456 with "mImageUrls" for local lists, or RESULT_OK with "mPictures" for
 * network ones.
 */
package com.brilarix.buzhai.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Toast;

import com.brilarix.buzhai.R;
import com.brilarix.buzhai.adapter.MyImageAdapter;
import com.brilarix.buzhai.utils.ImageUtils;
import com.brilarix.buzhai.view.PictuerGallery;

import java.util.ArrayList;

public class ShowOtherPicturesActivity extends BaseActivity {
    private static final String TAG = ShowOtherPicturesActivity.class.getSimpleName();
    private PictuerGallery mGallery;
    private View mDelIv;
    private ArrayList<String> mPictures = new ArrayList<String>();
    private int mCurrentPosition;
    private MyImageAdapter mAdapter;
    private View mBackIv;
    private View mTitleBar;
    /**
     * Read before initView, which uses it to choose the adapter mode.
     */
    private boolean mIsLocal;
    /**
     * Set only after a local delete; back() checks it to decide whether to return the list.
     */
    private boolean bNeedUpdate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.buzhai_activity_my_pictures_display);
        Log.d(TAG, "onCreate");
        // The extras are read before initView because initView strips an entry from mPictures and
        // picks the adapter by mIsLocal.
        mIsLocal = getIntent().getExtras().getBoolean("local");
        mPictures = getIntent().getStringArrayListExtra("pictures");
        mCurrentPosition = getIntent().getIntExtra("selection", 0);

        initView();

        if(!mIsLocal){
            mDelIv.setVisibility(View.VISIBLE);
            mDelIv.setBackgroundResource(R.drawable.pic_save_to_disk);
        }else{
            mDelIv.setBackgroundResource(R.drawable.brilarix_picture_delete_btn);
            mDelIv.setVisibility(View.VISIBLE);
        }
        update(mCurrentPosition);

        mTitleBar.setVisibility(View.INVISIBLE);
    }

    private void initView() {
        Log.d(TAG, "initView");
        // Removes the first element equal to "add", so that entry is not shown as a picture.
        if(mPictures != null && mPictures.size() > 0){
            mPictures.remove("add");
        }

        mTitleBar = findViewById(R.id.brilarix_delete_layout);

        mBackIv = findViewById(R.id.brilarix_back);
        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }

        });

        mDelIv = findViewById(R.id.brilarix_delete);

        mDelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.d(TAG, "onClick delete");

                AlertDialog.Builder builder=new AlertDialog.Builder(ShowOtherPicturesActivity.this);
				builder.setIcon(R.drawable.icon_small);
				builder.setTitle("提示");
				if (mIsLocal) {
					builder.setMessage("删除这张照片吗");
				}else {
					builder.setMessage("保存此照片到本地吗");
				}
				
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
						if (mIsLocal) {
							
							bNeedUpdate = true;
		                    // Removes by int index, not by value. For example, with 3 pictures and
		                    // the last one (index 2) shown, removing it leaves size 2, so the
		                    // index is pulled back to 1 before the refresh.
		                    mPictures.remove(mCurrentPosition);
		                    if(mCurrentPosition > (mPictures.size() -1))
		                        mCurrentPosition = mPictures.size()-1;

		                    update(mCurrentPosition);
							
						}else {
							// Saving is only attempted when external storage reports
							// MEDIA_MOUNTED.
							String state = Environment.getExternalStorageState();
							boolean sdCardExist = state.equals(android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
							if(sdCardExist){     // 存在保存
								addPictoLocation();    
							}else{
								Toast.makeText(ShowOtherPicturesActivity.this, "未找到你的储存卡", Toast.LENGTH_SHORT).show();
							}
						}
						
					}
				});
				
				builder.setNegativeButton("取消", null);
				Dialog dialog=builder.create();
				dialog.show();
                
                
            }
        });

        mGallery = (PictuerGallery) findViewById(R.id.pic_gallery);
        //如果是本地的
        if(mIsLocal){
            mAdapter = new MyImageAdapter(this, 1);
        }else{
            mAdapter = new MyImageAdapter(this, 0);
        }
        mGallery.enableZoom();
        mGallery.setAdapter(mAdapter);
        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                Log.d(TAG, "onItemSelected");
                mCurrentPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                if (mTitleBar.isShown()) {
                    mTitleBar.setVisibility(View.INVISIBLE);
                } else {
                    mTitleBar.setVisibility(View.VISIBLE);
                }
            }

        });
    }

    private void update(int selection) {
        Log.d(TAG, "update " + selection);
        // After the last picture is deleted, back() returns the empty list to the caller and
        // finishes the screen.
        if (mPictures.size() == 0) {
            back();
        }

        mAdapter.setData(mPictures);
        // Clamps the index to the last item: selection 4 with 2 pictures shows index 1.
        int i = selection > mPictures.size() -1 ? mPictures.size() -1 : selection;
        mGallery.setSelection(i);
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
        // Returning false leaves the key unconsumed, but back() has already called finish().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return false;
    }

    private void back() {

        // In local mode with no deletion, no result is set here.
        if (mIsLocal) {
            if (bNeedUpdate) {
                Intent intent = new Intent(ShowOtherPicturesActivity.this,
                        PublishStateActivity.class);
                intent.putStringArrayListExtra("mImageUrls",
                        mPictures);

                // 456 is a custom result code, so the caller has to check for it rather than for
                // RESULT_OK, and read the list under "mImageUrls".
                setResult(456, intent);
            }
        } else {
            if (bNeedUpdate) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("mPictures", mPictures);

                setResult(Activity.RESULT_OK, intent);
            } else {
                setResult(Activity.RESULT_CANCELED, null);
            }
        }

        finish();
    }
/**
 * Runs on a new thread and reads the path at mCurrentPosition when the thread runs, not when the
 * dialog button was pressed. It passes that path, with this activity, to
 * ImageUtils.getLocalOrNetBitmap.
 */
public void addPictoLocation(){
    	
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String string = mPictures.get(mCurrentPosition);
		        ImageUtils.getLocalOrNetBitmap(string, ShowOtherPicturesActivity.this);
			}
		}).start();
    }
}
