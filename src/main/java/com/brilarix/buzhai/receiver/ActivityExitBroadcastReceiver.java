/*
 * Lets an activity close itself when the app-wide exit action is broadcast: the activity wraps
 * itself in one receiver, calls register() to start listening and later unregister() on the same
 * instance, and onReceive simply finishes the held activity.
 */
package com.brilarix.buzhai.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * 应用退出时销毁activity的广播接收器
 */
public class ActivityExitBroadcastReceiver extends BroadcastReceiver {
	
	private static final String TAG = ActivityExitBroadcastReceiver.class.getSimpleName();
	private final Activity activity;
	
	public ActivityExitBroadcastReceiver(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * 注册销毁activity的广播
	 */
	public ActivityExitBroadcastReceiver register(){
		Log.d(TAG, "register()");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.brilarix.buzhai.exit");
		// Registration goes through the held activity, so unregister() must later be called on
		// this same receiver instance and activity.
		activity.registerReceiver(this, intentFilter);
		return this;
	}
	
	/**
	 * 反注册广播
	 */
	public void unregister(){
		Log.d(TAG, "unregister()");
		activity.unregisterReceiver(this);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive()");
		activity.finish();
	}
}
