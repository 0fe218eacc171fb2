/*
 * Restarts the application's cache manager whenever an SD card state broadcast arrives.
 */
package com.brilarix.buzhai.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brilarix.buzhai.BApplication;

/**
 * 插入/拔出SD卡状态广播接收器
 */
public class MediaCardStateBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = MediaCardStateBroadcastReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "SD card state changed:" + intent.getAction());
		// Both branches make the same call, so a mount and any other media action, such as
		// removal, are handled alike.
		if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
			BApplication.mApp.startCacheManager();
		} else {
			BApplication.mApp.startCacheManager();
		}
	}
}
