package com.brilarix.buzhai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilarix.buzhai.activity.HomeActivity;
import com.brilarix.buzhai.activity.LoginOrRegActivity;
import com.brilarix.buzhai.activity.PostAllpartyActivity;
import com.brilarix.buzhai.activity.PublishStateActivity;
import com.brilarix.buzhai.activity.UserInfoActivity;
import com.brilarix.buzhai.activity.VipActivity;
import com.brilarix.buzhai.utils.SettingUtils;
import com.alipay.sdk.app.PayTask;
import com.brilarix.buzhai.cache.CacheManager;
import com.brilarix.buzhai.db.ChatHistoryDbManager;
import com.brilarix.buzhai.utils.Apn;
import com.brilarix.buzhai.utils.DateUtils;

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

	/** The message centre from the home popup and its dots; each list clears its own dot. */
	@Test
	public void messageCentreListsLikesCommentsAndSignUpsAndClearsTheirDots() throws Exception {
		long owner = PartiesTest.user("13870000001", "消息主", 1, true);
		StatesTest.publishState("晒太阳", null, 31.23, 121.47);
		StatesTest.publishState("看日落", null, 31.23, 121.47);
		PartiesTest.publish("一起喝咖啡", 31.23, 121.47, "上海市");
		JSONArray states = StatesTest.statesOf("13870000001");
		Answer a = new Answer();
		BApi.sharedAPI().getMyPartys(BApplication.mApp, 1, 0, 0, null, a);
		String party = a.await().json().getJSONArray("activitys").getJSONObject(0).getString("id");
		long fan = PartiesTest.user("13870000002", "粉丝", 0, true);
		String fans = PartiesTest.session().getString("token", null);
		// a chat message waiting for the owner comes with the first fetch, so the notices below come as new ones
		ChatTest.send(ChatTest.phoneOf(fan), owner, "mc-1", "你好");
		HomeActivity home = AccountsTest.logInAndChat("13870000001", "secret8");
		waitFor(ChatTest.text(HomeActivity.unreadDot, "1"));

		// on the fan's phone: two likes, a comment on a state and then on the party, a sign-up, each fetched before the
		// next (Robolectric mixes up ordered broadcasts sent to one receiver at the same time)
		String his = PartiesTest.session().getString("token", null);
		for (int i = 0; i < 2; i++) {
			BApi.sharedAPI().zanState(home, states.getJSONObject(i).getString("id"), a = on(fans));
			told(a, his, 101, i + 1);
		}
		BApi.sharedAPI().replyState(home, owner, states.getJSONObject(1).getString("id"), "真美", 0, a = on(fans));
		told(a, his, 102, 1);
		BApi.sharedAPI().replyParty(home, party, "我也去", 0, owner, a = on(fans));
		told(a, his, 102, 2);
		BApi.sharedAPI().baomingParty(home, party, a = on(fans));
		told(a, his, 103, 1);

		home.findViewById(R.id.msg_layout).performClick();
		final View pop = shadowOf(BApplication.mApp).getLatestPopupWindow().getContentView();
		// the last notice's updatepage broadcast may still be on its way
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "[true, true, true]".equals(dots(pop));
			}
		});
		assertEquals(View.VISIBLE, home.findViewById(R.id.unreadDot).getVisibility());

		// the likes: who liked which state, newest first; a row opens the user
		pop.findViewById(R.id.lay_Zan).performClick();
		Activity likes = next(home);
		ListView list = (ListView) likes.findViewById(R.id.search_result_list);
		waitFor(PartiesTest.rowsOf(list, R.id.name, 2));
		assertEquals("[晒太阳, 看日落]", PartiesTest.rows(list, R.id.state_text).toString());
		assertEquals("[粉丝, 粉丝]", PartiesTest.rows(list, R.id.name).toString());
		list.performItemClick(PartiesTest.row(list, 0), list.getHeaderViewsCount(), 0);
		Intent user = shadowOf(likes).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), user.getComponent().getClassName());
		assertEquals(fan, user.getLongExtra("userId", 0));
		PartiesTest.backTo(home);
		assertEquals("[false, true, true]", dots(pop));

		// the comments, on the party too; a party's comment opens the party
		home.findViewById(R.id.msg_layout).performClick();
		pop.findViewById(R.id.lay_Ping).performClick();
		Activity comments = next(home);
		list = (ListView) comments.findViewById(R.id.search_result_list);
		waitFor(PartiesTest.rowsOf(list, R.id.name, 2));
		assertEquals("[我也去, 真美]", PartiesTest.rows(list, R.id.content).toString());
		PartiesTest.row(list, 0).findViewById(R.id.content).performClick();
		final TextView content = (TextView) next(comments).findViewById(R.id.content);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return content.getText().toString().equals("一起喝咖啡buzhai");
			}
		});
		PartiesTest.backTo(home);
		assertEquals("[false, false, true]", dots(pop));

		// the sign-ups: the last dot goes, and with it the one on the title bar
		home.findViewById(R.id.msg_layout).performClick();
		pop.findViewById(R.id.lay_Party).performClick();
		list = (ListView) next(home).findViewById(R.id.search_result_list);
		waitFor(PartiesTest.rowsOf(list, R.id.name, 1));
		PartiesTest.backTo(home);
		assertEquals("[false, false, false]", dots(pop));
		assertEquals(View.INVISIBLE, home.findViewById(R.id.unreadDot).getVisibility());
	}

	/** The position goes to the server once the delay the code gives has passed. */
	@Test
	public void positionIsSavedToTheServerAfterTheDelay() throws Exception {
		register("13870000003", "secret3", "定位者", 1);
		StatesTest.at(31.23, 121.47);
		logIn("13870000003", "secret3");
		Answer before = new Answer();
		BApi.sharedAPI().getLastLocation(BApplication.mApp, before);
		assertEquals(0, before.await().json().getInt("lat"));
		ShadowLooper.idleMainLooper(DateUtils.getSendLatLngTime(), TimeUnit.MILLISECONDS);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				Answer last = new Answer();
				BApi.sharedAPI().getLastLocation(BApplication.mApp, last);
				return last.await().json().getInt("lat") == 31230000 && last.json().getInt("lon") == 121470000;
			}
		});
	}

	/** A new answer for a call made with the session of the phone given (BApi reads it when called). */
	static Answer on(String token) {
		PartiesTest.session().edit().putString("token", token).commit();
		return new Answer();
	}

	/** Waits for a call made on another phone, back to this phone's session, until n notices of a kind (admin) have come. */
	static void told(Answer call, String token, final int admin, final int n) throws Exception {
		assertEquals(call.body, 200, call.await().code);
		on(token);
		final ChatHistoryDbManager notices = ChatHistoryDbManager.getInstance(BApplication.mApp);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return notices.findUnreadNotify(admin) == n;
			}
		});
	}

	/** Which of the popup's dots show: likes, comments, sign-ups. */
	static String dots(View pop) {
		return Arrays.asList(pop.findViewById(R.id.msg_zan_dot).getVisibility() == View.VISIBLE,
				pop.findViewById(R.id.ping_tv_dot).getVisibility() == View.VISIBLE,
				pop.findViewById(R.id.party_tv_dot).getVisibility() == View.VISIBLE).toString();
	}
}
