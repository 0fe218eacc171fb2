/*
 * Checks start-up under Robolectric: the manifest's application object with its cache manager and
 * image loader, a layout inflated from resources, and the screen the launcher leads to.
 * Start.launch follows the launcher's first started intent to the next screen, so whatever
 * SettingUtils holds before that call decides whether the result is log-in or home.
 */
package com.brilarix.buzhai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.brilarix.buzhai.activity.HomeActivity;
import com.brilarix.buzhai.activity.LoginActivity;
import com.brilarix.buzhai.utils.SettingUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class StartTest extends AppTest {

	@Test
	public void applicationComesFromTheManifestAndInflatesItsLayouts() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof BApplication);
		assertNotNull(BApplication.mApp.getCacheManager());
		assertTrue(ImageLoader.getInstance().isInited());
		View login = LayoutInflater.from(BApplication.mApp).inflate(R.layout.buzhai_activity_login, null);
		assertTrue(login.findViewById(R.id.userName) instanceof EditText);
	}

	@Test
	public void freshInstallStartsAtLogIn() throws Exception {
		Activity screen = Start.launch();
		assertEquals(LoginActivity.class, screen.getClass());
		assertNotNull(screen.findViewById(R.id.passWord));
	}

	@Test
	public void savedUserStartsAtHomeWithFourTabs() throws Exception {
		// A saved user id, written before launch, is the only difference from the fresh-install
		// test and is what the launcher is expected to follow to home instead of log-in.
		SettingUtils.getInstance().saveMyUserId(1001);
		Activity screen = Start.launch();
		assertEquals(HomeActivity.class, screen.getClass());
		for (int tab : new int[] { R.id.home_party, R.id.home_state, R.id.home_chat, R.id.home_my }) {
			assertEquals(View.VISIBLE, screen.findViewById(tab).getVisibility());
		}
	}
}
