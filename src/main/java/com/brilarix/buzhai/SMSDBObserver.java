/*
 * Watches the SMS provider and, on each change, scans the inbox newest first for the first message
 * whose body contains a fixed verification phrase, then posts that whole body to the constructor's
 * handler as a MSG_RX message. The same handler is given to the ContentObserver superclass, so
 * onChange runs on that handler's thread. onChange only fires once the observer is registered with
 * a content resolver.
 */
package com.brilarix.buzhai;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

public class SMSDBObserver extends ContentObserver {

	private Context mContext;
	private Handler mHandler;
	private static String TAG = "SMSDBObserver";
	public static final int MSG_RX = 0x1;

	public SMSDBObserver(Context context, Handler handler) {
		super(handler);
		this.mContext = context;
		this.mHandler = handler;
	}

	// 短信库的Uri
	public static final String SMS_URI_ALL = "content://sms/";
	public static final String SMS_URI_INBOX = "content://sms/inbox";
	public static final String SMS_URI_SEND = "content://sms/sent";
	public static final String SMS_URI_DRAFT = "content://sms/draft";
	public static final String SMS_URI_OUTBOX = "content://sms/outbox";
	public static final String SMS_URI_FAILED = "content://sms/failed";
	public static final String SMS_URI_QUEUED = "content://sms/queued";

	@Override
	public void onChange(boolean selfChange) {
		Uri inboxUri = Uri.parse(SMS_URI_INBOX);

		Cursor cr = null;
		try {
			// Any query exception is swallowed, leaving cr null, so the method returns without
			// posting anything.
			cr = mContext.getContentResolver().query(inboxUri, null, null,
					null, "date desc");// 阅读短信库
		} catch (Exception e) {
		}
		// 在收件箱中查找最新的验证码短信
		if (cr != null) {
			Log.i(TAG, "the number of rx is " + cr.getCount());
			String verifyCode = null;
			// Rows are sorted by date descending, so the first match is the newest one.
			while (cr.moveToNext()) {
				String body = cr.getString(cr.getColumnIndex("body"));
				if (body != null && body.contains("【将爱网】不宅请您认证自己的手机，验证码:")) {
					verifyCode = body;
					break;
				}
			}
			// match
			if (verifyCode != null) {
				// The message object is the full SMS body, not a code cut out of it.
				mHandler.obtainMessage(MSG_RX, verifyCode).sendToTarget();
			}
			try {
				cr.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	public interface VerifyCodeCallback {
		public void onSuccess(String number);
	}
}
