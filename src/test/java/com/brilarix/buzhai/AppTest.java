package com.brilarix.buzhai;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.amap.api.location.LocationManagerProxy;
import com.brilarix.buzhai.db.ChatHistoryDbManager;
import com.brilarix.buzhai.db.ContactDbManager;
import com.brilarix.buzhai.db.EaseDbManager;
import com.brilarix.buzhai.eases.DemoHelper;
import com.brilarix.buzhai.utils.PhotoAlbumUtils;
import com.brilarix.buzhai.utils.SettingUtils;

/**
 * Robolectric makes a new application for each test, but the app's singletons are static and keep
 * the last one's preferences and databases: each test ends by dropping them, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@After
	public void dropSingletons() throws Exception {
		for (Class<?> c : new Class<?>[] { SettingUtils.class, ChatHistoryDbManager.class, ContactDbManager.class,
				EaseDbManager.class, DemoHelper.class, PhotoAlbumUtils.class, LocationManagerProxy.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}
}
