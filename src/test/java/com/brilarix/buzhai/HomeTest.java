package com.brilarix.buzhai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.TextView;

import com.brilarix.buzhai.activity.HomeActivity;
import com.brilarix.buzhai.activity.LoginOrRegActivity;
import com.brilarix.buzhai.activity.PostAllpartyActivity;
import com.brilarix.buzhai.activity.PublishStateActivity;
import com.brilarix.buzhai.activity.VipActivity;
import com.brilarix.buzhai.utils.SettingUtils;
import com.alipay.sdk.app.PayTask;
import com.brilarix.buzhai.cache.CacheManager;
import com.brilarix.buzhai.utils.Apn;

public class HomeTest extends AppTest {

	@Test
	public void tabsTitleButtonsBackAndExit() throws Exception {
		register("13850000001", "secret1", "阿宅", 1);
		HomeActivity home = logIn("13850000001", "secret1");
		TextView title = (TextView) home.findViewById(R.id.title);
		int[] tabs = { R.id.home_state, R.id.home_chat, R.id.home_my, R.id.home_party };
		String[] titles = { "圈儿", "私聊", "我的", "邀约" };
		for (int i = 0; i < tabs.length; i++) {
			home.findViewById(tabs[i]).performClick();
			assertEquals(titles[i], title.getText().toString());
		}

		home.findViewById(R.id.buzhai_pop).performClick();
		ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(PostAllpartyActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.location_layout).performClick();
		assertEquals(PublishStateActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

		home.sendBroadcast(new Intent("com.brilarix.buzhai.exit"));
		ShadowLooper.idleMainLooper();
		assertTrue(home.isFinishing());
	}

	@Test
	public void visitorsMeTabAsksToLogInOrRegister() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_my).performClick();
		assertEquals(LoginOrRegActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void networkAndMediaBroadcastsRecheckTheNetworkAndRestartTheCache() {
		ConnectivityManager connectivity = (ConnectivityManager) BApplication.mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		BApplication.mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertEquals(Apn.TYPE_WIFI, Apn.M_APN_TYPE);

		CacheManager before = BApplication.mApp.getCacheManager();
		// Robolectric finds the manifest's receiver for this system broadcast but doesn't deliver it
		Intent mounted = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard"));
		for (BroadcastReceiver receiver : shadowOf(BApplication.mApp).getReceiversForIntent(mounted)) {
			receiver.onReceive(BApplication.mApp, mounted);
		}
		assertNotSame(before, BApplication.mApp.getCacheManager());
	}

	@Test
	public void vipOfferStaysUnpaidUnlessThePaymentGoesThrough() throws Exception {
		register("13850000002", "secret2", "阿宅二", 0);
		final HomeActivity home = logIn("13850000002", "secret2");
		home.findViewById(R.id.home_my).performClick();
		// the me tab's first answer (not VIP yet) is in before paying, so it can't overwrite the one after
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				TextView balance = (TextView) home.findViewById(R.id.tv_yuer);
				return balance != null && "不宅币余额：0".equals(balance.getText().toString());
			}
		});
		VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
		vip.findViewById(R.id.openVipAli).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "支付取消".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		PayTask.paid = true;
		try {
			vip.findViewById(R.id.openVipAli).performClick();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return "支付成功".equals(ShadowToast.getTextOfLatestToast());
				}
			});
		} finally {
			PayTask.paid = false;
		}
		home.findViewById(R.id.home_party).performClick();
		home.findViewById(R.id.home_my).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SettingUtils.getInstance().getMySVip() == 1;
			}
		});
	}
}
