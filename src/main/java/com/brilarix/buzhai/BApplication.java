/*
 * Holds process-wide state for the app and offers shared helpers to other classes. onCreate sets
 * up preferences, the network check, a cache manager and then the image loader. The loader's disk
 * cache lives under the cache manager's base directory, so that order matters. The display methods
 * turn bare file names into server download URLs and load bitmaps into an ImageView behind a
 * shared placeholder. handleSyncMessage parses a server sync reply and stores each message in the
 * chat history database, telling sent from received ones by the signed-in user id. Other helpers
 * post and cancel one notification, watch the SMS store for verification codes, and keep the last
 * known location through SettingUtils.
 */
package com.brilarix.buzhai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.amap.api.location.AMapLocation;
import com.brilarix.buzhai.activity.HomeActivity;
import com.brilarix.buzhai.cache.CacheManager;
import com.brilarix.buzhai.cache.InternalDiskCache;
import com.brilarix.buzhai.db.ChatHistoryDbManager;
import com.brilarix.buzhai.eases.DemoHelper;
import com.brilarix.buzhai.entity.BiznessInfoObj;
import com.brilarix.buzhai.entity.ChatHistory;
import com.brilarix.buzhai.utils.Apn;
import com.brilarix.buzhai.utils.ImageUtils;
import com.brilarix.buzhai.utils.SettingUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class BApplication extends Application{
	private static final String TAG = "BApplication";
	/**
	 * Set to this instance in onCreate, so it is null until the framework has created the
	 * application. initImageLoader and the sync callbacks reach the instance through it.
	 */
	public static BApplication mApp = null;
	/**
	 * Holds the application context, not an activity, so holding it statically does not pin any
	 * screen in memory.
	 */
	public static Context mContext;//任意一个今后会用到
	/**
	 * Only addActivity writes to this set. Being a HashSet, adding the same activity twice keeps a
	 * single entry.
	 */
	public static HashSet<Activity> activitylist = new HashSet<Activity>();
	public static double latlngfrom;//从哪个经纬度获取商家列表
	public static double longlngfrom;
	public static String dianpingTypelocation;
	private CacheManager mCacheManager;
	private SharedPreferences mPref;
	public static long accepterUserId;
	private SMSDBObserver mSmsContentObserver = null;
	public static ArrayList<BiznessInfoObj> wuCanlist = new ArrayList<BiznessInfoObj>();
	public static ArrayList<String> ImageUrls = new ArrayList<String>();
	/**
	 * Assigned in onCreate alongside mApp; getInstance returns it and gives null before onCreate
	 * runs.
	 */
	private static BApplication instance;
    public static boolean ISCHATACTIVITY = false;
    public static String isBuzhaiMaoSpring2this;
	
	public BApplication() {
		Log.i(TAG, "BApplication c-tor");
	}
	
	public final CacheManager getCacheManager() {
		return mCacheManager;
	}
	
	/**
	 * Order matters here. mApp must be set and startCacheManager must finish before
	 * initImageLoader, because the image loader's cache folder comes from
	 * mApp.getCacheManager().getCacheBaseDir().
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		Log.i(TAG, "onCreate");
		
		mApp = this;
		mContext = getApplicationContext();
		
		mPref = PreferenceManager.getDefaultSharedPreferences(this);
		Apn.reCheckInit(this);
		startCacheManager();
		initImageLoader(this);
		MobclickAgent.openActivityDurationTrack(false);
		instance = this;
		DemoHelper.getInstance().init(this);
	}
	
	public static BApplication getInstance() {
        return instance;
    }
	
	public SharedPreferences getSharedPreferences() {
		return mPref;
	}
	
	/**
	 * Wipes local data for the previous account: every chat history row, then all default shared
	 * preferences. commit writes synchronously, so the preferences are empty when this returns.
	 */
	public void userChanged() {
		Log.d(TAG, "userChanged()");
		
		ChatHistoryDbManager chatDB = ChatHistoryDbManager.getInstance(this);
		chatDB.cleanAll();

		SharedPreferences.Editor edt = mPref.edit();
		edt.clear();
		edt.commit();
		
	}
	
	/**
	 * The notification id is the signed-in user id cast to int, so each new call replaces the
	 * previous notification rather than stacking. cancelNotification removes it by the same id.
	 * Tapping it opens HomeActivity with the extra fromNotificationBar set to true.
	 */
	public void showNotification(long userId, String userName, String message) {
		
		String title = "小宅";
	
		if (!TextUtils.isEmpty(userName) && !"null".equals(userName) && userName != null) {
			title = "小宅";
		}
		
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.icon_small;
		notification.tickerText = message;
		notification.when = System.currentTimeMillis();
		int voiceSetting = SettingUtils.getInstance().getVoiceSetting();
		// Voice setting 0 gives lights only, 2 gives vibration only, and any other value, such as
		// 1, gives the default sound.
		if (voiceSetting == 0) {
			notification.defaults = Notification.DEFAULT_LIGHTS;
		} else if (voiceSetting == 2) {
			notification.defaults = Notification.DEFAULT_VIBRATE;
		} else {
			notification.defaults = Notification.DEFAULT_SOUND;
		}
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		
		// Any exception while building the intent or posting is swallowed, so a failed
		// notification never reaches the caller.
		try {
			Intent nofityIntent = new Intent(this, HomeActivity.class);
			nofityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			nofityIntent.putExtra("fromNotificationBar", true);
			PendingIntent appIntent = PendingIntent.getActivity(this, 0, nofityIntent, 0);
			
			notification.setLatestEventInfo(this, title, message, appIntent);
			notificationManager.notify((int) SettingUtils.getInstance().getMyUserId(), notification);
		} catch (Exception ex) {
			
		}
	}
	
	public void cancelNotification() {
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel((int)SettingUtils.getInstance().getMyUserId());
	}
	
	/**
	 * Stores one received message as a chat history row with isCome 1. It is marked read only when
	 * accepterStatus is true. The head URL recorded is the current user's own.
	 */
	public void syncIncomingMessage(long userId, String userName, int svip, int voiceLen, String message, long time, int admin, boolean accepterStatus) {
		Log.d(TAG, "syncIncomingMessage()");
		
		ChatHistory ch = new ChatHistory();
		ch.setUserId(userId);
		ch.setUserName(userName);
		ch.setMyHeadUrl(SettingUtils.getInstance().getMyHeaderUrl());
		ch.setMessageType(0);
		ch.setMessage(message);
		// An admin code of 8 replaces whatever text arrived with a fixed notice string before
		// saving.
		if (admin == 8) ch.setMessage("您的帐号已经在其他设备登录，请重新登录。如非本人操作，则密码可能泄漏，请及时修改密码。");
		ch.setVoiceLen(voiceLen);
		ch.setMessageTime(time);
		ch.setIsCome(1);
		ch.setIsRead(accepterStatus ? 1 : 0);
		ch.setAdmin(admin);
		ch.setSvip(svip);
		ChatHistoryDbManager chatDB = ChatHistoryDbManager.getInstance(this);
		chatDB.save(ch);
	}
		
	public void clearMyMessageSince(long time) {
		Log.d(TAG, "clearMyMessageSince() " + time);
		ChatHistoryDbManager chatDB = ChatHistoryDbManager.getInstance(this);
		chatDB.clearMyMessageSince(time);
	}
	
	
	@Override
	public void onTerminate() {
		Log.d(TAG, "onTerminate()");
		super.onTerminate();
		
		stopImageLoader();
	}
	
	/**
	 * The single-argument CacheManager constructor is tried first (the log calls it the SD card
	 * cache). Any exception from it falls back to an InternalDiskCache, so mCacheManager is set
	 * when this returns unless the fallback also throws.
	 */
	public void startCacheManager() {
		Log.d(TAG, "Trying to start CacheManager");
		
		try {
			mCacheManager = new CacheManager(this);
			Log.d(TAG, "Use SD card for CacheManager");
		} catch (Exception ex) {
			mCacheManager = new CacheManager(this, new InternalDiskCache());
			Log.d(TAG, "Use InternalDiskCache for CacheManager");
		}
	}
	
	/**
	 * The isInited guard makes a second call a no-op. The loader runs three worker threads below
	 * normal priority in FIFO order, keeps bitmaps in a weak memory cache capped at 480x800 per
	 * decode, and saves files with MD5-derived names under the UniversalImageLoader subfolder
	 * without a size limit.
	 */
	private void initImageLoader(Context context) {
		Log.d(TAG, "init ImageLoader");
		
        if (!ImageLoader.getInstance().isInited()) {
        	File cacheDir = new File(mApp.getCacheManager().getCacheBaseDir(), "UniversalImageLoader");
			
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)  
		             .threadPriority(Thread.NORM_PRIORITY - 2) // 线程优先级
		             .threadPoolSize(3)
		             .denyCacheImageMultipleSizesInMemory()
		             .discCacheFileNameGenerator(new Md5FileNameGenerator())
		             .memoryCacheExtraOptions(480, 800)
		             .tasksProcessingOrder(QueueProcessingType.FIFO)			
		             .enableLogging()
		             .enableLogging()
		             .memoryCache(new WeakMemoryCache())
		             .discCache(new UnlimitedDiscCache(cacheDir))
		             .build();
		     ImageLoader.getInstance().init(config);
        }		
	}
	
	/**
	 * After destroy, isInited is false, so every display and load method below returns at once
	 * without touching its view.
	 */
	private void stopImageLoader() {	
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().destroy();
	}
	
	/**
	 * Loads the full-size file, not the thumbnail. A value that does not start with http becomes
	 * SERVER + "download_get.action?fn=" + the value, for example "a.jpg" becomes
	 * ...download_get.action?fn=a.jpg. The placeholder is shown at start and on failure or cancel.
	 */
	public void displayImageBig(String url, final ImageView imgView) {
		if (url == null || "".equals(url) || !ImageLoader.getInstance().isInited()) {
			return;
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.buzhai_defult)
		.showImageForEmptyUri(R.drawable.buzhai_defult)
		.resetViewBeforeLoading(true)
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.bitmapConfig(Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
		
		try {
			String realUrl = url;
			if (!url.startsWith("http")) {
				realUrl = BApi.SERVER + "download_get.action?fn=" + url;
			}
			ImageLoader.getInstance().loadImage(realUrl, options, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					imgView.setImageResource(R.drawable.buzhai_defult);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					imgView.setImageResource(R.drawable.buzhai_defult);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					imgView.setImageBitmap(loadedImage);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					imgView.setImageResource(R.drawable.buzhai_defult);
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Same URL handling as the two-argument overload. The placeholder is shown centred with
	 * FIT_CENTER, and a loaded bitmap switches the view to MATRIX scaling.
	 */
	public void displayImageBig(String url, final ImageView imgView, final int flag) {
		if (url == null || "".equals(url) || !ImageLoader.getInstance().isInited()) {
			return;
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.buzhai_defult)
		.showImageForEmptyUri(R.drawable.buzhai_defult)
		.resetViewBeforeLoading(true)
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.bitmapConfig(Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
		
		try {
			String realUrl = url;
			if (!url.startsWith("http")) {
				realUrl = BApi.SERVER + "download_get.action?fn=" + url;
			}
			ImageLoader.getInstance().loadImage(realUrl, options, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					imgView.setImageResource(R.drawable.buzhai_defult);
					imgView.setScaleType(ScaleType.FIT_CENTER);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					imgView.setImageResource(R.drawable.buzhai_defult);
					imgView.setScaleType(ScaleType.FIT_CENTER);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					imgView.setImageBitmap(loadedImage);
					imgView.setScaleType(ScaleType.MATRIX);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					imgView.setImageResource(R.drawable.buzhai_defult);
					imgView.setScaleType(ScaleType.FIT_CENTER);
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Loads the thumbnail by inserting _thumb before the last dot. For example "img/a.b.png"
	 * becomes ...fn=img/a.b_thumb.png. A name with no dot makes lastIndexOf return -1, substring
	 * throws, and the catch below leaves the view untouched.
	 */
	public void displayImage(String url, final ImageView imgView) {		
		if (url == null || "".equals(url) || !ImageLoader.getInstance().isInited()) {
			return;
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.buzhai_defult)
		.showImageForEmptyUri(R.drawable.buzhai_defult)
		.resetViewBeforeLoading(true)
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.bitmapConfig(Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
		try {
			String realUrl = url;
			if (!url.startsWith("http")) {
				String prerfix = url.substring(0, url.lastIndexOf("."));
				String surfix = url.substring(url.lastIndexOf("."));
				realUrl = BApi.SERVER + "download_get.action?fn=" + (prerfix + "_thumb" + surfix);
			}
			// The final URL is stored as the view's tag. If the view is reused, for example in a
			// list row, a newer call overwrites the tag before an older load completes.
			final String tag = realUrl;
			imgView.setTag(tag);
			ImageLoader.getInstance().loadImage(realUrl, options, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					imgView.setImageResource(R.drawable.buzhai_defult);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					imgView.setImageResource(R.drawable.buzhai_defult);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Only a bitmap whose URL still matches the view's current tag, ignoring case,
					// is applied, so a slow earlier load cannot overwrite a newer image.
					Object objTag = imgView.getTag();
					if (objTag instanceof String) {
						if (objTag != null && ((String)objTag).equalsIgnoreCase(tag)) {
							imgView.setImageBitmap(loadedImage);
						}
					}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					imgView.setImageResource(R.drawable.buzhai_defult);
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Same thumbnail URL and tag check as displayImage, but the loaded bitmap is passed through
	 * ImageUtils.setMatrixBitmap with the given context before it is shown.
	 */
	public void displayImageMatrix(String url, final ImageView imgView, final Context context) {
		if (url == null || "".equals(url) || !ImageLoader.getInstance().isInited()) {
			return;
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.buzhai_defult)
		.showImageForEmptyUri(R.drawable.buzhai_defult)
		.resetViewBeforeLoading(true)
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.bitmapConfig(Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
		try {
			String realUrl = url;
			if (!url.startsWith("http")) {
				String prerfix = url.substring(0, url.lastIndexOf("."));
				String surfix = url.substring(url.lastIndexOf("."));
				realUrl = BApi.SERVER + "download_get.action?fn=" + (prerfix + "_thumb" + surfix);
			}
			final String tag = realUrl;
			imgView.setTag(tag);
			ImageLoader.getInstance().loadImage(realUrl, options, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					imgView.setImageResource(R.drawable.buzhai_defult);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					imgView.setImageResource(R.drawable.buzhai_defult);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					Object objTag = imgView.getTag();
					if (objTag instanceof String) {
						if (objTag != null && ((String)objTag).equalsIgnoreCase(tag)) {
						  	imgView.setImageBitmap(ImageUtils.setMatrixBitmap(loadedImage,context));
						}
					}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					imgView.setImageResource(R.drawable.buzhai_defult);
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * The dot split here puts the name back together unchanged, so this loads the full-size file
	 * like displayImageBig. It also uses the tag check from displayImage, and a name with no dot
	 * still throws and is caught.
	 */
	public void displayImageYurf(String url, final ImageView imgView) {
		if (url == null || "".equals(url) || !ImageLoader.getInstance().isInited()) {
			return;
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.buzhai_defult)
		.showImageForEmptyUri(R.drawable.buzhai_defult)
		.resetViewBeforeLoading(true)
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.bitmapConfig(Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
		try {
			String realUrl = url;
			if (!url.startsWith("http")) {
				String prerfix = url.substring(0, url.lastIndexOf("."));
				String surfix = url.substring(url.lastIndexOf("."));
				realUrl = BApi.SERVER + "download_get.action?fn=" + (prerfix +  surfix);
			}
			final String tag = realUrl;
			imgView.setTag(tag);
			ImageLoader.getInstance().loadImage(realUrl, options, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					imgView.setImageResource(R.drawable.buzhai_defult);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					imgView.setImageResource(R.drawable.buzhai_defult);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					Object objTag = imgView.getTag();
					if (objTag instanceof String) {
						if (objTag != null && ((String)objTag).equalsIgnoreCase(tag)) {
						  	imgView.setImageBitmap(loadedImage);
						}
					}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					imgView.setImageResource(R.drawable.buzhai_defult);
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Leaves display to the caller's listener. An http URL is used as given; otherwise isSmall
	 * picks the _thumb name (for example "a.jpg" becomes a_thumb.jpg) or the plain name under the
	 * same download path.
	 */
	public void loadImage(String url, boolean isSmall, ImageLoadingListener imageLoadingListener) {
		if (url == null || "".equals(url) || !ImageLoader.getInstance().isInited()) {
			return;
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.buzhai_defult)
		.showImageForEmptyUri(R.drawable.buzhai_defult)
		.resetViewBeforeLoading(true)
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.bitmapConfig(Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
		try {
			if (url.startsWith("http")) {
				ImageLoader.getInstance().loadImage(url, options, imageLoadingListener);
			} else if (isSmall) {
				String prerfix = url.substring(0, url.lastIndexOf("."));
				String surfix = url.substring(url.lastIndexOf("."));
				ImageLoader.getInstance().loadImage(BApi.SERVER + "download_get.action?fn=" + (prerfix + "_thumb" + surfix), options, imageLoadingListener);
			} else {
				ImageLoader.getInstance().loadImage(BApi.SERVER + "download_get.action?fn=" + url, options, imageLoadingListener);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public interface UrlLoadingListener {
		void success(String requestUrl);
		void fail();
	}
	
	//同步消息
	public synchronized void handleSyncMessage(String jsonReply) {
		// Is synchronized, so two sync replies are never written to the database at once. A
		// missing "message" array or a missing required field in an entry throws into the catch
		// below. Entries saved before that point stay saved, and the remaining entries and the
		// until value are skipped.
		Log.d(TAG, "handleSyncMessage " + jsonReply);	
		
		if (jsonReply == null) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonReply);
			
			JSONArray jsonRetArr = jsonObject.getJSONArray("message");
			
			if (jsonRetArr != null && jsonRetArr.length() > 0) {
				for(int i = 0; i<jsonRetArr.length(); i++){
					JSONObject json_data = jsonRetArr.getJSONObject(i);
					long senderId = json_data.getLong("senderId");
					long accepterId = json_data.getLong("accepterId");
					long time = json_data.getLong("time");
					// The fields svip, senderName, accepterName and message are optional and
					// default to 0 or null. senderId, accepterId, time, accepterStatus,
					// voiceLength and admin must be present.
					int svip = 0;
					if (json_data.has("svip")) {
						svip = json_data.getInt("svip");
					}
					boolean accepterStatus = json_data.getBoolean("accepterStatus");
					int voiceLength = json_data.getInt("voiceLength");
					int admin = json_data.getInt("admin");
					String senderName = null;
					if (json_data.has("senderName")) {
						senderName = json_data.getString("senderName");
					}
					String accepterName = null;
					if (json_data.has("accepterName")) {
						accepterName = json_data.getString("accepterName");
					}
					String message = null;
					if (json_data.has("message")) {
						message = json_data.getString("message");
					}
					// An admin code of 12 sets the incoming matcher flag in SettingUtils, and the
					// message is still stored as usual.
					if (admin == 12) {
						SettingUtils.getInstance().saveIncomingMatcher(true);
					}
					// A message sent by the signed-in user is stored against the other party
					// (accepterId) as outgoing (isCome 0) and already read. Every other message is
					// handed to syncIncomingMessage under the sender's id.
					if (senderId == SettingUtils.getInstance().getMyUserId()) {
						ChatHistory h = new ChatHistory();
						h.setUserId(accepterId);
						h.setUserName(accepterName);
						h.setMyHeadUrl(SettingUtils.getInstance().getMyHeaderUrl());
						h.setMessage(message);
						h.setVoiceLen((int)voiceLength);
						h.setMessageTime(time);
						h.setIsCome(0);
						h.setIsRead(1);
						h.setAdmin(admin);
						h.setSvip(svip);
						ChatHistoryDbManager chatDB = ChatHistoryDbManager.getInstance(mContext);
						chatDB.save(h);
					} else {
						mApp.syncIncomingMessage(senderId, senderName, svip, voiceLength, message, time, admin, accepterStatus);
					}
				}
				// The "timestamp" field is read before "until". If it is missing, the exception
				// skips saving until.
				long serverTime = jsonObject.getLong("timestamp");
				if (serverTime > 0) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(serverTime);
				}
				// A positive until is stored as the point from which the next sync starts. It is
				// only read when the reply held at least one message.
				long until = jsonObject.getLong("until");
				if (until > 0) {
					SettingUtils.getInstance().saveLastMessageSince(until);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public interface SyncMessageCallback {
		public void onSuccess(String activationCode);
	}
	
	/**
	 * Only one observer exists at a time; further calls do nothing until unregisterSMSDbObserver
	 * clears it. The Handler binds to the calling thread's Looper, so this must be called from a
	 * thread that has one, such as the main thread.
	 */
	@SuppressLint("HandlerLeak")
	public synchronized void registerSMSDbObserver(Activity activity, final SMSDBObserver.VerifyCodeCallback callback) {
		Log.d(TAG, "registerSMSDbObserver");
		
		if (mSmsContentObserver == null) {
			mSmsContentObserver = new SMSDBObserver( activity, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						// A message with what equal to 1 carries the SMS body as a string. Every
						// non-digit character is removed and the remaining digits are joined in
						// order, so "code:4821" yields "4821".
						String sunInfo = (String)msg.obj;
						String regEx = "[^0-9]";
						Pattern p = Pattern.compile(regEx);
						Matcher m = p.matcher(sunInfo);
						String code = m.replaceAll("").trim();// 获取手机验证码
						callback.onSuccess(code);
						deleteSMS(sunInfo);
						break;
					}
				}
			});
			
			Uri uri = Uri.parse("content://sms");
		
			getContentResolver().registerContentObserver(uri, true, mSmsContentObserver);
		}
	}
	
	/**
	 * Sets the field to null even when no observer was registered, so a later register call always
	 * creates a fresh observer.
	 */
	public synchronized void unregisterSMSDbObserver() {
		Log.d(TAG, "unregisterSMSDbObserver");
		
		if (mSmsContentObserver != null) {
			getContentResolver().unregisterContentObserver(mSmsContentObserver);
		}
		mSmsContentObserver = null;
	}
	
	//删除短信
	private void deleteSMS(String smscontent) {
		Cursor cursor = null;
		try {
			Uri deleteUri = Uri.parse("content://sms/inbox");
			cursor = mContext.getContentResolver().query(deleteUri, null, null, null, null);
			while (cursor.moveToNext()) {
				String strbody = cursor.getString(cursor.getColumnIndex("body")).trim();
				if (strbody.contains("【将爱网】不宅请您认证自己的手机，验证码:")) {
					int thread_id = cursor.getInt(cursor.getColumnIndex("_id"));
					mContext.getContentResolver().delete(Uri.parse("content://sms"), "_id=" + thread_id,null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Saves latitude, longitude, provider and fix time through SettingUtils, and getLastLocation
	 * reads them back from there.
	 */
	public void setLastLocation(AMapLocation currentLocation){
		Log.e("dev", "setLastLocation");
		SettingUtils.getInstance().saveLastLocation(currentLocation.getLatitude(), currentLocation.getLongitude(),  currentLocation.getProvider(), currentLocation.getTime());
	}
	
	public AMapLocation getLastLocation() {
		return SettingUtils.getInstance().getLastLocation();
	}
	
	/**
	 * Asks the server for the user's last location; failures and parse errors are silently
	 * ignored.
	 */
	public void syncLastUserLocation(Context context) {
		BApi.sharedAPI().getLastLocation(context, new BApi.BApiResponse() {
			
			@Override
			public void onResponseSuccess(String jsonReply) {
				try {
					JSONObject jsonObject = new JSONObject(jsonReply);
					// Coordinates arrive as integers in millionths of a degree. For example, lat
					// 39904200 becomes 39.9042 after the division below. Positions with either
					// value zero or negative are ignored.
					int lat = jsonObject.getInt("lat");
					int lon = jsonObject.getInt("lon");
					
					if (lat > 0 && lon > 0) {
						AMapLocation myLocation = mApp.getLastLocation();
						// The server value only replaces a stored location that is absent or that
						// came from the "ja" provider, which this method itself sets. A fix saved
						// under any other provider is kept.
						if (myLocation == null || myLocation.getProvider().equals("ja")) {													
							myLocation = new AMapLocation("ja");
							myLocation.setLatitude(lat / 1000000.0);
							myLocation.setLongitude(lon / 1000000.0);
							mApp.setLastLocation(myLocation);
						}
					}
				} catch (Exception ex) {}
				
			}
			
			@Override
			public void onResponseFail(String jsonReply, int code, String failReason) {}
			
			@Override
			public void onRequestFailed(String reason) {}
			
			@Override
			public void onHit(String jsonReply) {}
		});
	}
	
	public static void addActivity(Activity activity) {
		activitylist.add(activity);
	}
	
	public interface LocationUpdateCallback {
		void update(AMapLocation location);
	}
	
}
