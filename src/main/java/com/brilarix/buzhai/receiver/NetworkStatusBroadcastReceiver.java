/*
 * Refreshes Apn's cached network state whenever a connectivity-change broadcast arrives.
 */
package com.brilarix.buzhai.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.brilarix.buzhai.utils.Apn;

/** 
 * 注册此广播接收器，侦听网络状态改变的广播
 */
public class NetworkStatusBroadcastReceiver extends BroadcastReceiver {
	
	private static final String TAG = "NetworkStatusBroadcastReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive()");
		// reCheckInit clears Apn's init flag before reading again, so the cache is refreshed even
		// though it was filled earlier.
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			Apn.reCheckInit(context);
		}
	}
}
