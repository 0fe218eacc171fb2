package com.brilarix.buzhai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;

import com.amap.api.location.LocationManagerProxy;
import com.brilarix.buzhai.activity.HomeActivity;
import com.brilarix.buzhai.activity.LoginActivity;
import com.brilarix.buzhai.db.ChatHistoryDbManager;
import com.brilarix.buzhai.db.ContactDbManager;
import com.brilarix.buzhai.db.EaseDbManager;
import com.brilarix.buzhai.eases.DemoHelper;
import com.brilarix.buzhai.utils.AES256Encryption;
import com.brilarix.buzhai.utils.PhotoAlbumUtils;
import com.brilarix.buzhai.utils.SettingUtils;
import com.easemob.chat.EMChatManager;

import bzserver.BZServer;
import dianping.DianpingServer;

/**
 * Robolectric makes a new application for each test, but the app's singletons are static and keep
 * the last one's preferences and databases: each test ends by dropping them, as a new process would,
 * and starts by dropping any that a thread of the last test made again for the old application.
 * The server replacement runs for all tests of the JVM, so each test uses its own phone numbers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void startServer() throws Exception {
		BZServer.start();
		DianpingServer.start();
	}

	@Before
	@After
	public void dropSingletons() throws Exception {
		// what the screens still have queued (their layout passes among it) runs before Robolectric takes their windows away
		ShadowLooper.idleMainLooper();
		// the screens end with the test, as with its process: else a timer of theirs (the party banner's) or a task posts
		// into the next test's start, and a layout pass of their windows there finds no application
		Field screens = ActivityThread.class.getDeclaredField("mActivities");
		Field screen = ActivityThread.ActivityClientRecord.class.getDeclaredField("activity");
		screens.setAccessible(true);
		screen.setAccessible(true);
		for (Object record : new ArrayList<Object>(((Map<?, ?>) screens.get(RuntimeEnvironment.getActivityThread())).values())) {
			ShadowInstrumentation.getInstrumentation().callActivityOnDestroy((Activity) screen.get(record));
		}
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			WindowManagerGlobal.getInstance().removeView(window, true);
		}
		// the app-wide location request keeps the LocationManager of the application that made it
		Constants.removeLocationManagerProxy();
		for (Class<?> c : new Class<?>[] { SettingUtils.class, ChatHistoryDbManager.class, ContactDbManager.class,
				EaseDbManager.class, DemoHelper.class, PhotoAlbumUtils.class, LocationManagerProxy.class, EMChatManager.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/** Runs the main looper until the condition holds (replies come from other threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Keeps what BApi hands back. */
	public static class Answer implements BApi.BApiResponse {
		public volatile String body, failure, hit;
		public volatile int code;

		public void onResponseSuccess(String jsonReply) {
			body = jsonReply;
			code = 200;
		}

		public void onResponseFail(String jsonReply, int ret, String message) {
			body = jsonReply;
			code = ret;
		}

		public void onRequestFailed(String reason) {
			failure = reason;
		}

		public void onHit(String jsonReply) {
			hit = jsonReply;
		}

		public Answer await() throws Exception {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return code != 0 || failure != null;
				}
			});
			return this;
		}

		public JSONObject json() throws Exception {
			return new JSONObject(body);
		}
	}

	/** A user made as the sign-up screens make one (a code from getVerifyCode, then register); returns its id. */
	public static long register(String mobile, String password, String name, int gender) throws Exception {
		Answer code = new Answer();
		BApi.sharedAPI().getVerifyCode(BApplication.mApp, mobile, 0L, code);
		String verify = AES256Encryption.decrypt(code.await().json().getString("code"));
		Answer user = new Answer();
		BApi.sharedAPI().register(BApplication.mApp, gender, AES256Encryption.encrypt(mobile),
				AES256Encryption.encrypt(password), "1990", "5", "20", name, 1, "工程师", "", 2, 0, 3, verify, user);
		assertEquals(user.body, 200, user.await().code);
		BApi.sharedAPI().signOff(BApplication.mApp);
		return user.json().getJSONObject("user").getLong("id");
	}

	/** Logs in on the log-in screen; returns the home screen it opens. */
	public static HomeActivity logIn(String mobile, String password) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.userName)).setText(mobile);
		((EditText) login.findViewById(R.id.passWord)).setText(password);
		login.findViewById(R.id.login).performClick();
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(login).getNextStartedActivity();
				return next[0] != null;
			}
		});
		assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
	}

	/** The screen an activity started last, created and shown. */
	public static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup().get();
	}
}
