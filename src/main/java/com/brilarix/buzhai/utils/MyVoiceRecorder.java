/*
 * Toggles voice recording on clicks: the first click starts an AudioRecorder and a polling thread,
 * and a later click or the time limit finishes it. The polling thread advances recodeTime every
 * 200 ms and posts messages to a Handler, which reports progress or calls complete() once the
 * limit is reached. complete() clears RECODE_STATE, which ends the polling loop, stops the
 * recorder, and then either warns about a short clip or hands the file path to the listener.
 */
package com.brilarix.buzhai.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.R;

import java.io.File;
import java.io.IOException;

@SuppressLint("HandlerLeak")
public class MyVoiceRecorder implements View.OnClickListener {
    private static final String TAG = MyVoiceRecorder.class.getSimpleName();

    private int maxSeconds = 30;// 最大录音30秒
    private int minSeconds = 1;
    /**
     * Written on the thread that handles clicks and messages and read by the polling thread, hence
     * volatile; 0 is idle and RECORD_ING (1) is recording.
     */
    private volatile int RECODE_STATE = 0;// 录音的状态 0为正常状态 1为录音中
    private int RECORD_ING = 1;

    private MyVoiceRecorderListener mCallback;
    private AudioRecorder mAudioRecorder;

    private Context mContext;
    private long mRecName_byTime;
    private Thread mRecThread;

    private float recodeTime = 0.0f; // 录音的时间
    private double voiceValue = 0.0; // 麦克风获取的音量大小

    public MyVoiceRecorder(Context context, MyVoiceRecorderListener listener) {
        mContext = context;
        mCallback = listener;
    }

    private void showWarnToast() {
        Toast toast = new Toast(mContext);
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(20, 20, 20, 20);

        // 定义一个ImageView显示在Toast中
        ImageView imageView = new ImageView(mContext);
        imageView.setImageResource(R.drawable.buzhai_voice_short);

        TextView mTv = new TextView(mContext);
        mTv.setText("时间太短   录音失败");
        mTv.setTextSize(14);
        mTv.setTextColor(Color.WHITE);

        // 将ImageView和ToastView合并到Layout中
        linearLayout.addView(imageView);
        linearLayout.addView(mTv);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setBackgroundResource(R.drawable.buzhai_record_bg);// 设置Toast背景图
        toast.setView(linearLayout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private Runnable ImgThread = new Runnable() {
        public void run() {
            recodeTime = 0.0f;
            while (RECODE_STATE == RECORD_ING) {
                // A maxSeconds of 0 disables the limit. Once the limit is reached, each pass posts
                // message 0 without sleeping, until complete() clears RECODE_STATE.
                if (recodeTime >= maxSeconds && maxSeconds != 0) {
                    imgHandle.sendEmptyMessage(0);
                } else {
                    try {
                        Thread.sleep(200);
                        // Time is counted in ticks rather than read from a clock, so five 200 ms
                        // ticks make about one second and sleep overshoot is not counted.
                        recodeTime += 0.2;
                        // Checked again after the sleep because the recording may have been
                        // completed meanwhile and the recorder already stopped.
                        if (RECODE_STATE == RECORD_ING) {
                            voiceValue = mAudioRecorder.getAmplitude();
                            imgHandle.sendEmptyMessage(1);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.d(TAG, "ImgThread stop.");
        }

        // Built with the no-argument Handler constructor when this recorder is constructed, so
        // messages run on that thread's Looper.
        Handler imgHandle = new Handler() {
            int silentInterval = 0;

            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        if (RECODE_STATE == RECORD_ING) {
                            complete();
                        }
                        break;

                    case 1:
                        if (mCallback != null) {
                            mCallback.onProgress(recodeTime);
                        }
                        break;
                }
            }
        };
    };

    private void startRecordThread() {
        mRecThread = new Thread(ImgThread);
        mRecThread.start();
    }

    private File getAmrFile() {
        return new File(BApplication.mApp.getCacheManager().getCacheBaseDir(), "ChatVoice/" + mRecName_byTime
                + ".amr");
    }

    @Override
    public void onClick(View v) {
        if (RECODE_STATE == 0) {
            // 录音时单击开始录音
            mRecName_byTime = System.currentTimeMillis();
            // The timestamp names the recording, and getAmrFile() rebuilds the same name under the
            // cache directory's ChatVoice folder with an .amr suffix.
            mAudioRecorder = new AudioRecorder("ChatVoice/" + mRecName_byTime);
            recodeTime = 0.0f;
            RECODE_STATE = RECORD_ING;
            try {
                mAudioRecorder.start();
                startRecordThread();
                mCallback.onStart();
            } catch (Exception e) {
                // A failed start returns to idle, so the next click tries again.
                RECODE_STATE = 0;
                e.printStackTrace();
            }
        } else if (RECODE_STATE == RECORD_ING) {
            // 录音时单击结束录音
            if (recodeTime >= minSeconds) {
                complete();
            }
        }
    }

    private void complete() {
        // 录音完毕
        Log.d(TAG, "complete");
        // Cleared first so the polling loop exits, and a repeated message 0, click or stop()
        // cannot complete the same recording twice.
        RECODE_STATE = 0;
        try {
            mAudioRecorder.stop();
            voiceValue = 0.0;
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (recodeTime < minSeconds) {
            showWarnToast();
        } else {
            // Seconds are truncated, so 12.6 s is reported as 12.
            mCallback.onComplete(getAmrFile().getAbsolutePath(), (int) recodeTime);
        }
    }

    public void stop() {
        if(RECODE_STATE == RECORD_ING){
            complete();
        }
    }
}
