/*
 * Robolectric tests for the lunch-date flows, each driven through the app's activities against the
 * back end the BApi calls reach. A test sets the local hour with clock, creates users with user or
 * vip, places the phone with at, logs in, then opens the 约饭 header through tile and open and
 * follows each started screen with next, publish, answered and chat. Robolectric records started
 * intents without launching them, so the helpers build each next screen from the recorded intent.
 * State shared across calls is the static zone, which realClock resets after every test, and the
 * session token, which tests swap to act as a second user.
 */
package com.brilarix.buzhai;

import static com.brilarix.buzhai.PartiesTest.at;
import static com.brilarix.buzhai.PartiesTest.backTo;
import static com.brilarix.buzhai.PartiesTest.pay;
import static com.brilarix.buzhai.PartiesTest.pull;
import static com.brilarix.buzhai.PartiesTest.row;
import static com.brilarix.buzhai.PartiesTest.rows;
import static com.brilarix.buzhai.PartiesTest.rowsOf;
import static com.brilarix.buzhai.PartiesTest.session;
import static com.brilarix.buzhai.PartiesTest.shows;
import static com.brilarix.buzhai.PartiesTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brilarix.buzhai.activity.BuzhaiYueFChose;
import com.brilarix.buzhai.activity.BuzhaiYueFChoseWait;
import com.brilarix.buzhai.activity.BuzhaiYueFFeedbackMenActivity;
import com.brilarix.buzhai.activity.BuzhaiYueFMenMainActivity;
import com.brilarix.buzhai.activity.BuzhaiYueFWuMenMainActivity;
import com.brilarix.buzhai.activity.BuzhaiYuefFeedbackMenfailActivity;
import com.brilarix.buzhai.activity.BuzhaiYuefFeedbackWuMenActivity;
import com.brilarix.buzhai.activity.BuzhaiYuefFeedbackWuMenfailActivity;
import com.brilarix.buzhai.activity.BuzhaiYuefMapActivity;
import com.brilarix.buzhai.activity.BuzhaiYuefMenChose;
import com.brilarix.buzhai.activity.BuzhaiYuefmaprchoseActivity;
import com.brilarix.buzhai.activity.ChatActivity;
import com.brilarix.buzhai.activity.HomeActivity;
import com.brilarix.buzhai.activity.VipActivity;

/**
 * The lunch-date jobs, from the 约饭 header of the party tab's second page. Phone numbers
 * 13860000000-13860009999. The hours are the phone's and the server's local clock (both read the
 * JVM's time zone): a test puts the clock where it needs it by choosing the zone, not by the real hour.
 */
public class YueFTest extends AppTest {

	/**
	 * The password every logIn call in this class passes, for users made by user and vip alike.
	 */
	private static final String PWD = "secret8";
	/**
	 * Captured once, when the class loads, before any clock call, so realClock can put the JVM
	 * default back; otherwise later tests would run in a shifted zone.
	 */
	private static final TimeZone ZONE = TimeZone.getDefault();
	/**
	 * The zone the last clock call set, or null before a test's first call; clock measures the
	 * next shift from it.
	 */
	private static TimeZone zone;

	@After
	public void realClock() {
		// Clearing zone makes the next test's first clock call start again from GMT instead of a
		// zone left over from this one.
		TimeZone.setDefault(ZONE);
		zone = null;
	}

	@Test
	public void aWomanAndAManMeetForLunchFromThePartyTab() throws Exception {
		// 11:40 is past the 11:11 opening of his entry and still inside her morning window.
		clock(11, 40);
		long her = vip("13860000001", "约饭女", 0);
		at(39.91, 116.40, "北京市");
		HomeActivity home = logIn("13860000001", PWD);
		// the restaurants near her, then near a place she looks up
		ActivityController<BuzhaiYueFChose> chose = chose(open(home, "点击选座"));
		ListView list = (ListView) chose.get().findViewById(R.id.biz_list);
		waitFor(rowsOf(list, R.id.businessName, 3));
		assertEquals("[京味烤鸭店, 老北京炸酱面馆, 胡同涮肉]", rows(list, R.id.businessName).toString());
		chose.get().findViewById(R.id.type).performClick();
		PartiesTest.search(shadowOf(chose.get()).getNextStartedActivity(), "雍和宫", "北京市东城区", 39.949, 116.417);
		// Cycling through restart lets the screen reload its list around the place the search
		// returned, here two restaurants instead of three.
		chose.pause().stop().restart().start().resume();
		waitFor(rowsOf(list, R.id.businessName, 2));
		assertEquals("[胡同涮肉, 老北京炸酱面馆]", rows(list, R.id.businessName).toString());
		// Row 1 is the second name in the reloaded list, so the wait screen shows that restaurant.
		Activity wait = publish(chose.get(), 1);
		assertEquals("老北京炸酱面馆", ((TextView) wait.findViewById(R.id.tv_addr1)).getText().toString());
		wait.findViewById(R.id.back).performClick();
		backTo(home);
		wait = open(home, "等待匹配");
		assertEquals("等待中...", ((TextView) wait.findViewById(R.id.type)).getText().toString());
		assertEquals("老北京炸酱面馆", ((TextView) wait.findViewById(R.id.tv_addr1)).getText().toString());

		// a man near her grabs her seat, and may chat with her
		long him = vip("13860000002", "约饭男", 1);
		// Logging in again as him makes the later home screen show his entry, which now reads 座位充足
		// because her seat exists.
		home = logIn("13860000002", PWD);
		Activity seats = next(open(home, "座位充足").findViewById(R.id.tv_choose_ct));
		list = (ListView) seats.findViewById(R.id.biz_list);
		waitFor(rowsOf(list, R.id.businessName, 1));
		assertEquals("老北京炸酱面馆（发起人：约饭女)", rows(list, R.id.businessName).get(0));
		// Clicking the row's choose button sends the seat request; the result screen starts at
		// once and the answer arrives later.
		Activity result = next(row(list, 0).findViewById(R.id.busines_choose));
		answered(result, "我的邀约");
		assertEquals("她已接受你的邀约，快去私聊吧。", text(result, R.id.tv_two));
		assertEquals(String.valueOf(her), chat(result));

		// both see the date in progress; she may chat with him
		result = open(logIn("13860000001", PWD), "进行中");
		// Her in-progress page is this activity class, with the same 私聊 button leading to his id.
		assertEquals(BuzhaiYuefFeedbackMenfailActivity.class, result.getClass());
		assertEquals("我的邀约", text(result, R.id.type));
		assertEquals("老北京炸酱面馆", text(result, R.id.tv_name));
		assertEquals("东城区东四北大街88号", text(result, R.id.tv_addr1));
		assertEquals("他已接受你的邀约，快去私聊吧。", text(result, R.id.tv_two));
		assertEquals(String.valueOf(him), chat(result));

		// after lunch it is done, for both
		clock(14, 0);
		// At 14:00 the header of both users reads 完成.
		Activity done = open(logIn("13860000001", PWD), "完成");
		assertEquals("约饭成功！请准时到餐厅赴约，和他见面吧。", text(done, R.id.tv_content));
		done = open(logIn("13860000002", PWD), "完成");
		assertEquals(BuzhaiYueFFeedbackMenActivity.class, done.getClass());
		assertEquals("约饭成功！请准时到餐厅赴约，和她见面吧。", text(done, R.id.tv_content));
	}

	@Test
	public void herEntryAsksForVipAndAPositionAndOpensInTheMorning() throws Exception {
		// 9:30 is inside her morning window, so the entry opens to the women's main screen.
		clock(9, 30);
		user("13860000011", "入口女", 0, true);
		HomeActivity home = logIn("13860000011", PWD);
		Activity main = open(home, "点击选座");
		assertEquals(BuzhaiYueFWuMenMainActivity.class, main.getClass());
		main.findViewById(R.id.tv_choose_ct).performClick();
		assertTrue(shows(ShadowDialog.getLatestDialog(), "成为精英会员才能参与约饭"));
		// 'join' closes the main screen and starts the VIP screen, which pay then completes.
		ShadowDialog.getLatestDialog().findViewById(R.id.join).performClick();
		assertTrue(main.isFinishing());
		pay(next(main));

		// The VIP state takes effect only on the next log-in, so she logs in again.
		main = open(logIn("13860000011", PWD), "点击选座");
		main.findViewById(R.id.tv_choose_ct).performClick();
		// No position has been set yet for this user, so the button shows the location dialog and
		// starts nothing.
		assertTrue(shows(ShadowDialog.getLatestDialog(), "参与不宅神秘活动需要准备的位置信息，请在手机设置中开启定位服务"));
		assertNull(shadowOf(main).getNextStartedActivity());
		at(30.26, 120.15, "杭州市");
		main.findViewById(R.id.tv_choose_ct).performClick();
		assertEquals(BuzhaiYueFChose.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// past the morning her entry is shut
		clock(12, 30);
		// At 12:30 the header reads 上午开放 and the button starts no screen.
		main = open(logIn("13860000011", PWD), "上午开放");
		assertEquals(BuzhaiYueFWuMenMainActivity.class, main.getClass());
		main.findViewById(R.id.tv_choose_ct).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void hisEntryOpensAt1111WhileSeatsAreLeftAndAsksForVip() throws Exception {
		user("13860000021", "杭州女", 0, true);
		// The token user() leaves in the session, kept so the test can later publish a seat as
		// her.
		String hers = session().getString("token", null);
		user("13860000022", "入口男", 1, true);
		at(30.26, 120.15, "杭州市");
		clock(10, 0);
		// Before 11:11 his entry is greyed and reads its opening time.
		shut(logIn("13860000022", PWD), "11:11开放");
		clock(11, 40);
		HomeActivity home = logIn("13860000022", PWD);
		// At 11:40 there are no seats in his city yet, so the entry reads 座位已满.
		shut(home, "座位已满");

		String his = session().getString("token", null);
		// Publishing with her token makes the seat hers; his token is put back before he uses the
		// app again.
		session().edit().putString("token", hers).commit();
		seat("西湖醋鱼馆", "3001", 30.259, 120.148, "杭州市");
		session().edit().putString("token", his).commit();
		Activity main = open(home, "座位充足");
		main.findViewById(R.id.tv_choose_ct).performClick();
		assertTrue(shows(ShadowDialog.getLatestDialog(), "成为精英会员才能参与约饭"));
		// 'know' dismisses the VIP prompt and also finishes the main screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.know).performClick();
		assertTrue(main.isFinishing());

		clock(14, 0);
		// After lunch time his entry reads the opening time again.
		shut(logIn("13860000022", PWD), "11:11开放");
	}

	@Test
	public void sheMayCancelHerSeatWhileShePicksAtMostOneRestaurant() throws Exception {
		clock(10, 0);
		vip("13860000031", "取消女", 0);
		at(39.91, 116.40, "北京市");
		HomeActivity home = logIn("13860000031", PWD);
		BuzhaiYueFChose chose = chose(open(home, "点击选座")).get();
		ListView list = (ListView) chose.findViewById(R.id.biz_list);
		waitFor(rowsOf(list, R.id.businessName, 3));
		// With nothing marked yet, publishing only shows a toast.
		chose.findViewById(R.id.chose).performClick();
		assertEquals("你未选中约会餐厅", ShadowToast.getTextOfLatestToast());
		row(list, 0).findViewById(R.id.busines_choose).performClick();
		// A second mark is refused with a toast, so only row 0 stays marked.
		row(list, 1).findViewById(R.id.busines_choose).performClick();
		assertEquals("最多选1个餐厅", ShadowToast.getTextOfLatestToast());
		// Row 0 is already marked, so publish only presses the publish button.
		Activity wait = publish(chose, 0);
		assertEquals("京味烤鸭店", text(wait, R.id.tv_addr1));

		// "取消" keeps the seat, "确认" gives it up and closes the lunch-date screens
		wait.findViewById(R.id.tv_down).performClick();
		assertTrue(shows(ShadowDialog.getLatestDialog(), "取消所有已选餐厅吗？"));
		// 'know' in the cancel dialog keeps the seat; the second press and 'join' give it up.
		ShadowDialog.getLatestDialog().findViewById(R.id.know).performClick();
		wait.findViewById(R.id.tv_down).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.join).performClick();
		final Activity screen = wait;
		// The wait screen closes only after the cancel request returns, so the test polls for it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		assertTrue(chose.isFinishing());
		backTo(home);
		// With the seat given up, the header reads 点击选座 again.
		tile(home, "点击选座");
	}

	@Test
	public void aSeatTakenMeanwhileAndAnUnansweredOne() throws Exception {
		clock(11, 40);
		long first = user("13860000041", "上海女一", 0, true);
		seat("弄堂小笼馆", "2001", 31.237, 121.484, "上海市");
		user("13860000042", "上海女二", 0, true);
		seat("外滩咖啡馆", "2002", 31.24, 121.49, "上海市");
		user("13860000043", "先到男", 1, true);
		// The first man's token, kept so the test can act as him while the second man is logged
		// in.
		String early = session().getString("token", null);
		vip("13860000044", "后到男", 1);
		at(31.23, 121.47, "上海市");
		HomeActivity home = logIn("13860000044", PWD);
		Activity seats = next(open(home, "座位充足").findViewById(R.id.tv_choose_ct));
		assertEquals(BuzhaiYuefMenChose.class, seats.getClass());
		ListView list = (ListView) seats.findViewById(R.id.biz_list);
		waitFor(rowsOf(list, R.id.businessName, 2));
		assertEquals("弄堂小笼馆（发起人：上海女一)", rows(list, R.id.businessName).get(0));

		// another man takes the first seat meanwhile, on his phone
		String late = session().getString("token", null);
		session().edit().putString("token", early).commit();
		Answer took = new Answer();
		// Acting as the first man, this grabs the first woman's seat directly through BApi, before
		// the second man clicks its row.
		BApi.sharedAPI().getIsYuefpeid(BApplication.mApp, (int) first, took);
		assertEquals(200, took.await().code);
		session().edit().putString("token", late).commit();
		// The second man, back on his own token, now asks for the seat already taken.
		Activity result = next(row(list, 0).findViewById(R.id.busines_choose));
		answered(result, "座位被抢了");
		assertEquals(View.VISIBLE, result.findViewById(R.id.tv_one).getVisibility());
		assertEquals("继续抢座位", text(result, R.id.tv_down));
		result.findViewById(R.id.tv_down).performClick();
		assertTrue(result.isFinishing());

		// nobody took the second by lunch time
		clock(14, 0);
		// At 14:00 the second woman's unanswered seat turns her header to 上午开放, opening the
		// women's feedback page.
		Activity page = open(logIn("13860000042", PWD), "上午开放");
		assertEquals(BuzhaiYuefFeedbackWuMenActivity.class, page.getClass());
		page.findViewById(R.id.tv_ok).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void mapOrListChooserAndTheWomensFailPage() throws Exception {
		user("13860000051", "地图女", 0, true);
		at(39.91, 116.40, "北京市");
		logIn("13860000051", PWD);
		// The map-or-list chooser is built on its own, not reached through the header.
		Activity chooser = Robolectric.buildActivity(BuzhaiYuefmaprchoseActivity.class).setup().get();
		Activity map = next(chooser.findViewById(R.id.tv_map));
		assertEquals(BuzhaiYuefMapActivity.class, map.getClass());
		((EditText) map.findViewById(R.id.location1)).setText("39.949");
		((EditText) map.findViewById(R.id.location2)).setText("116.417");
		// The typed coordinates match the place searched in the first test, so the same two
		// restaurants come back.
		ListView list = (ListView) next(map.findViewById(R.id.btn_ok)).findViewById(R.id.biz_list);
		waitFor(rowsOf(list, R.id.businessName, 2));
		assertEquals("[胡同涮肉, 老北京炸酱面馆]", rows(list, R.id.businessName).toString());
		assertEquals(BuzhaiYueFChose.class, next(chooser.findViewById(R.id.tv_choose)).getClass());

		// Built on its own with no date behind it, the fail page still labels its button 私聊.
		Activity fail = Robolectric.buildActivity(BuzhaiYuefFeedbackWuMenfailActivity.class).setup().get();
		assertEquals("私聊", text(fail, R.id.tv_down));
	}

	// ---------------------------------------------------------------------------------------------

	/**
	 * Puts the local clock (the phone's and the server's) at hh:mm, by the time zone: the first call of a
	 * test moves from GMT, later ones from the last, so the day stays the same.
	 */
	static void clock(int hour, int minute) {
		// Reading the current time in the zone last set, or in GMT on a test's first call, makes
		// the shift relative to the clock the app currently sees.
		Calendar now = Calendar.getInstance(zone == null ? TimeZone.getTimeZone("GMT") : zone);
		// The new offset is the old offset plus target minus current minutes of day. Example: at
		// GMT 03:20 clock(11, 40) gives 0 + 700 - 200 = 500, so GMT+08:20; a later clock(14, 0) at
		// 11:40 local gives 500 + 840 - 700 = 640, so GMT+10:40.
		int offset = now.get(Calendar.ZONE_OFFSET) / 60000 + hour * 60 + minute - now.get(Calendar.HOUR_OF_DAY) * 60
				- now.get(Calendar.MINUTE);
		// The sign is written by hand and the absolute value split into hours and minutes, since
		// the custom-ID form needs an unsigned hh:mm after the sign.
		zone = TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60,
				Math.abs(offset) % 60));
		TimeZone.setDefault(zone);
	}

	/** A user with a head photo who logged in and paid for VIP on VipActivity (it comes with the next log-in). */
	static long vip(String mobile, String name, int gender) throws Exception {
		// The true flag is passed as for every user made here; logIn then lets VipActivity pay for
		// that user.
		long id = user(mobile, name, gender, true);
		logIn(mobile, PWD);
		pay(Robolectric.buildActivity(VipActivity.class).setup().get());
		return id;
	}

	/** A seat published as BuzhaiYueFChose publishes a picked restaurant, by the user logged in through BApi. */
	static void seat(String name, String businessId, double lat, double lon, String city) throws Exception {
		// Today's date, as the shifted default zone sees it, with 130000 appended gives a
		// yyyyMMddHHmmss number for 13:00 that day.
		long time = Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(new Date()) + "130000");
		Answer a = new Answer();
		// Coordinates go as degrees times 1E6; the address is the name plus 路1号.
		BApi.sharedAPI().publishParty(BApplication.mApp, "", time, name + "路1号", (byte) 0, (byte) 1, lat * 1E6, lon * 1E6,
				null, null, null, 0, "", 12, businessId, name, city, a);
		// The response body is the failure message, so a refused publish shows why.
		assertEquals(a.body, 200, a.await().code);
	}

	/** The 约饭 header of the party tab's second page, pulled down until it shows text. */
	static View tile(HomeActivity home, final String text) throws Exception {
		// Switching to the party tab builds the list whose headers hold the tile.
		home.findViewById(R.id.title_party).performClick();
		final ListView banner = (ListView) home.findViewById(R.id.user_banner);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The 约饭 tile is the second header, so the test waits until both exist.
				return banner.getHeaderViewsCount() == 2;
			}
		});
		// a pull while the list still refreshes is ignored: pull again until the header shows the text
		final int[] tries = { 0 };
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A pull on the first poll and every 25th after, so a pull swallowed by a refresh
				// still in progress gets repeated.
				if (tries[0]++ % 25 == 0) {
					pull(banner);
				}
				return text.equals(text(header(banner), R.id.tv_check));
			}
		});
		return header(banner);
	}

	static View header(ListView banner) {
		// For a header position with no convert view, HeaderViewListAdapter returns the header
		// view itself, here the one at position 1.
		return ((HeaderViewListAdapter) banner.getAdapter()).getView(1, null, banner);
	}

	/** The screen the header opens. */
	static Activity open(HomeActivity home, String text) throws Exception {
		// tile returns only once the header shows text, so the click opens the screen that state
		// leads to.
		tile(home, text).performClick();
		return next(home);
	}

	/** A greyed entry: its main screen opens, and its button does nothing. */
	static void shut(HomeActivity home, String text) throws Exception {
		Activity main = open(home, text);
		// A greyed entry still opens this main screen class.
		assertEquals(BuzhaiYueFMenMainActivity.class, main.getClass());
		main.findViewById(R.id.tv_choose_ct).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** The restaurant list the woman's entry opens. */
	static ActivityController<BuzhaiYueFChose> chose(Activity main) {
		main.findViewById(R.id.tv_choose_ct).performClick();
		// Robolectric only records the intent, so the list is built from it to keep its extras.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(BuzhaiYueFChose.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(BuzhaiYueFChose.class, intent).setup();
	}

	/** Picks row i and publishes it; returns the wait screen. */
	static Activity publish(final BuzhaiYueFChose chose, int i) throws Exception {
		ListView list = (ListView) chose.findViewById(R.id.biz_list);
		// chooseList holds the mark of each row; an already marked row is not clicked again.
		if (!"choose".equals(BuzhaiYueFChose.chooseList.get(i))) {
			row(list, i).findViewById(R.id.busines_choose).performClick();
		}
		chose.findViewById(R.id.chose).performClick();
		final Intent[] wait = new Intent[1];
		// Publishing waits on the server, so the test polls until the wait screen's intent is
		// recorded.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				wait[0] = shadowOf(chose).getNextStartedActivity();
				return wait[0] != null;
			}
		});
		return Robolectric.buildActivity(BuzhaiYueFChoseWait.class, wait[0]).setup().get();
	}

	/** The screen a click starts. */
	static Activity next(View button) throws Exception {
		button.performClick();
		// The button's context is the activity hosting it, whose next started screen is returned.
		return next((Activity) button.getContext());
	}

	/** Waits for the seat request's answer on the result screen (one of its two lines shows; the title is there before). */
	static void answered(final Activity result, String title) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Either line showing means the answer arrived; the title alone would be set too
				// early.
				return result.findViewById(R.id.tv_one).getVisibility() == View.VISIBLE
						|| result.findViewById(R.id.tv_two).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(title, text(result, R.id.type));
	}

	/** The user id the result screen's chat button opens the chat with. */
	static String chat(Activity result) {
		assertEquals("私聊", text(result, R.id.tv_down));
		result.findViewById(R.id.tv_down).performClick();
		Intent intent = shadowOf(result).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
		// The chat intent carries the other user's id as a string, which the tests compare with
		// String.valueOf of the id.
		return intent.getStringExtra("userId");
	}

	static String text(Activity activity, int id) {
		// Text of a TextView found in the activity's tree.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View view, int id) {
		// Same lookup on a view such as a header or list row.
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
