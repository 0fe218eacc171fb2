/*
 * Full-screen, zoomable gallery of network pictures, which are passed in the "pictures"
 * string-list extra and open at the "selection" index. The "isMy" extra only decides whether the
 * delete icon is shown. The title bar starts hidden, and any tap on a picture toggles it. The
 * selection listener keeps mCurrentPosition in step with swipes. The back key ends the screen
 * through back(), which returns RESULT_OK with the list only when bNeedUpdate is set and
 * RESULT_CANCELED otherwise, while the back icon just finishes.
 */
package com.brilarix.buzhai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.brilarix.buzhai.R;
import com.brilarix.buzhai.adapter.MyImageAdapter;
import com.brilarix.buzhai.view.PictuerGallery;

import java.util.ArrayList;

public class ShowLivingPicturesActivity extends BaseActivity {
    private static final String TAG = ShowLivingPicturesActivity.class.getSimpleName();
    private PictuerGallery mGallery;
    private View mDelIv;
    private ArrayList<String> mPictures = new ArrayList<String>();
    private int mCurrentPosition;
    private MyImageAdapter mAdapter;
    private View mBackIv;
    private View mTitleBar;
    /**
     * Starts false and is read only by back() to pick the result code.
     */
    private boolean bNeedUpdate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.buzhai_activity_my_pictures_display);
        Log.d(TAG, "onCreate");
        initView();

        // getExtras() is used without a null check, so the activity must be started with extras.
        boolean isMy = getIntent().getExtras().getBoolean("isMy");
        if(!isMy){
            mDelIv.setVisibility(View.GONE);
        }else{
            mDelIv.setVisibility(View.VISIBLE);
        }

        // Replaces the empty list from the field initializer; update calls size() on it, so it
        // must not be null.
        mPictures = getIntent().getStringArrayListExtra("pictures");
        mCurrentPosition = getIntent().getIntExtra("selection", 0);

        update(mCurrentPosition);

        mTitleBar.setVisibility(View.INVISIBLE);
    }

    private void initView() {
        Log.d(TAG, "initView");
        mTitleBar = findViewById(R.id.brilarix_delete_layout);

        mBackIv = findViewById(R.id.brilarix_back);
        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowLivingPicturesActivity.this.finish();
            }

        });

        mDelIv = findViewById(R.id.brilarix_delete);

        mGallery = (PictuerGallery) findViewById(R.id.pic_gallery);

        // 网络图片模式
        mAdapter = new MyImageAdapter(this, 0);

        mGallery.enableZoom();
        mGallery.setAdapter(mAdapter);
        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                Log.d(TAG, "onItemSelected");
                // Keeps the index current as the user swipes, so the gallery and this field refer
                // to the same picture.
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

        mAdapter.setData(mPictures);
        // Clamps the requested index to the last item: selection 5 with 3 pictures shows index 2.
        // Nothing clamps it from below, so an empty list gives -1.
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
        if (bNeedUpdate) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("mPictures", mPictures);

            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED, null);
        }

        finish();
    }

}
