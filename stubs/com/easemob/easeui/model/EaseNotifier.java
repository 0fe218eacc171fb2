// Stand-in for EaseUI (Easemob's UI library, not served by any registry): new-message notification.
package com.easemob.easeui.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.easemob.chat.EMMessage;
import com.easemob.easeui.utils.EaseCommonUtils;

/**
 * 新消息通知：在通知栏显示“昵称: 消息摘要”，带声音和振动，点击打开应用
 */
public class EaseNotifier {

	private static final int NOTIFY_ID = 525;

	private final Context appContext;

	public EaseNotifier(Context appContext) {
		this.appContext = appContext;
	}

	/**
	 * Shows a notification on every call, with no check of the settings or of whether the app is
	 * in the foreground, unlike EaseUI's notifier.
	 */
	public synchronized void onNewMsg(EMMessage message) {
		String text = EaseCommonUtils.getUserNick(message.getFrom()) + ": " + EaseCommonUtils.getMessageDigest(message);

		PackageManager packageManager = appContext.getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage(appContext.getPackageName());
		PendingIntent pendingIntent = PendingIntent.getActivity(appContext, NOTIFY_ID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(appContext)
				.setSmallIcon(appContext.getApplicationInfo().icon)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentTitle(packageManager.getApplicationLabel(appContext.getApplicationInfo()))
				.setContentText(text)
				.setTicker(text)
				.setContentIntent(pendingIntent)
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
				.getNotification();
		NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(NOTIFY_ID, notification);
	}
}
