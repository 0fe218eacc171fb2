/*
 * Robolectric tests that drive the party screens of the app from end to end: the party tab,
 * publishing, the business and place pickers, a party's detail and replies, and the my-parties
 * lists. Each test first builds its data through static helpers that call BApi directly (user,
 * uploadHead, publish, profile) and sets the device position through the location manager's shadow
 * with at. It then works the screens with clicks, synthetic touch events and looper idling, and
 * polls with waitFor on the Callables built by toast and rowsOf. The helpers act for whoever
 * BApi's session holds, so user() or a token written into session() must come before publish,
 * profile or uploadHead. The static field opened carries the intent of the last party opened, so a
 * test can hand a result back or rebuild that screen.
 */
package com.brilarix.buzhai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.Callable;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.help.Tip;
import com.brilarix.buzhai.activity.AutonymActivity;
import com.brilarix.buzhai.activity.BuzhaiYueFMapSpringActivity;
import com.brilarix.buzhai.activity.DianPinActivity;
import com.brilarix.buzhai.activity.EditActivity;
import com.brilarix.buzhai.activity.HomeActivity;
import com.brilarix.buzhai.activity.MsgListActivity;
import com.brilarix.buzhai.activity.PartyActivity;
import com.brilarix.buzhai.activity.PublishHuoDongActivity;
import com.brilarix.buzhai.activity.UserInfoActivity;
import com.brilarix.buzhai.activity.VipActivity;
import com.brilarix.buzhai.db.ChatHistoryDbManager;
import com.brilarix.buzhai.fragment.PartyFragment;
import com.brilarix.buzhai.utils.AES256Encryption;
import com.brilarix.buzhai.utils.DateUtils;
import com.brilarix.buzhai.wheel.widget.WheelView;

import bzserver.Parties;

/**
 * The party jobs, the party tab among them. Users and their parties are made through BApi,
 * as the app's own screens send them; phone numbers 13810000000-13810009999.
 */
public class PartiesTest extends AppTest {

	/**
	 * The one password every user here is registered with, so logIn(mobile, PWD) always matches
	 * what user() registered.
	 */
	private static final String PWD = "secret8";

	/** The party tab keeps "a screen opened from here" in a static flag until it resumes; a new process starts without it. */
	@After
	public void dropPartyTabFlag() {
		PartyFragment.is_goother = false;
	}

	@Test
	public void partyTabShowsNearbyPartiesWithPagingAndOfficialOnesOnceTheBackOfficePublishesOne() throws Exception {
		// The id is kept to check the userId extra of the intent that opens this user's page.
		long a = user("13810000001", "派对甲", 1, true);
		// Eleven parties here plus the second user's one make twelve near the position, more than
		// one page of ten, so the list needs its load-more footer; the latitudes run 39.131 to
		// 39.141.
		for (int i = 1; i <= 11; i++) {
			publish("天津聚会" + i, 39.13 + i * 0.001, 117.20, "天津市");
		}
		// Far from the position set below, so it must never show in the feed.
		publish("上海聚会", 31.23, 121.47, "上海市");
		user("13810000002", "派对乙", 0, true);
		publish("乙的聚会", 39.14, 117.21, "天津市");
		// Gives the viewer a company and a school; without them a tap on another's photo brings up
		// the profile dialog, as the detail test shows.
		profile("某公司", "某大学");
		// Set before logging in, so the pull inside feed() asks for parties near this point.
		at(39.13, 117.20, "天津市");
		HomeActivity home = logIn("13810000002", PWD);
		ListView feed = feed(home, 10);
		// Newest first: the second user published last, so that party heads the list and 天津聚会11
		// comes next.
		assertEquals("乙的聚会", rows(feed, R.id.content).get(0));
		assertEquals("天津聚会11", rows(feed, R.id.content).get(1));

		// load more: the list's footer
		feed.getAdapter().getView(feed.getAdapter().getCount() - 1, null, feed).performClick();
		// Twelve rows: the eleven 天津 parties plus the second user's, and 天津聚会1, the oldest, comes
		// last.
		waitFor(rowsOf(feed, 12));
		assertEquals("天津聚会1", rows(feed, R.id.content).get(11));
		assertFalse(rows(feed, R.id.content).contains("上海聚会"));
		assertEquals("就这么多了...", ((TextView) feed.findViewById(R.id.load_more)).getText().toString());

		// my own photo opens my profile editor, another's their page
		row(feed, 0).findViewById(R.id.userPhoto).performClick();
		assertEquals(EditActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		row(feed, 1).findViewById(R.id.userPhoto).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(a, intent.getLongExtra("userId", 0));

		// the offline page: there are no official events, and pulling it down says so
		((ViewPager) home.findViewById(R.id.vp_contect)).setCurrentItem(1);
		ListView offline = (ListView) home.findViewById(R.id.user_banner);
		// No official events exist yet, so the pull answers with a toast instead of rows.
		pull(offline);
		waitFor(toast("目前没有活动了"));

		// the operators publish one in their back office, with its picture: the offline page lists it and opens its page
		Answer picture = new Answer();
		// The picture goes up first and the back office is given the URL from its answer, as an
		// operator's event would carry one.
		BApi.sharedAPI().uploadPicture(BApplication.mApp, AccountsTest.picture(home).getPath(), picture);
		// The time is tomorrow's date as eight digits followed by 190000, parsed into one long,
		// the same form publish() sends; the detail page should then end with 19:00.
		Parties.official("新年音乐会", "一起跨年", picture.await().json().getString("url"),
				Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + 86400000L)) + "190000"),
				"天府广场");
		pull(offline);
		waitFor(rowsOf(offline, R.id.party_address, 1));
		// performItemClick takes the adapter position, so the header count is the position of the
		// first real row.
		offline.performItemClick(row(offline, 0), offline.getHeaderViewsCount(), 0);
		Activity page = next(home);
		assertEquals("新年音乐会", ((TextView) page.findViewById(R.id.party_title)).getText().toString());
		assertEquals("一起跨年", ((TextView) page.findViewById(R.id.party_content)).getText().toString());
		assertEquals("地址：天府广场", ((TextView) page.findViewById(R.id.party_address)).getText().toString());
		// Only the time part is checked, since the date part depends on the day the test runs.
		assertTrue(((TextView) page.findViewById(R.id.party_time)).getText().toString().endsWith(" 19:00"));
	}

	@Test
	public void publishAPartyAtAPickedBusinessAndTimeThatAnotherUserSees() throws Exception {
		user("13810000011", "发布乙", 0, true);
		publish("羽毛球局", 39.92, 116.41, "北京市");
		user("13810000012", "发布甲", 1, true);
		at(39.91, 116.40, "北京市");
		HomeActivity home = logIn("13810000012", PWD);
		// a non-VIP gets the VIP offer, and pays for it
		Activity post = postAllParty(home);
		post.findViewById(R.id.iv_chif).performClick();
		assertTrue(shows(ShadowDialog.getLatestDialog(), "成为精英会员才能发布派对"));
		ShadowDialog.getLatestDialog().findViewById(R.id.join).performClick();
		pay(next(post));
		// The VIP flag arrives only with a fresh log-in after paying.
		home = logIn("13810000012", PWD);
		// The party tab list, with the other user's one nearby party as its single row.
		ListView mine = feed(home, 1);
		open(mine, 0).findViewById(R.id.back).performClick();
		backTo(home);
		post = postAllParty(home);
		post.findViewById(R.id.iv_chif).performClick();
		PublishHuoDongActivity publish = (PublishHuoDongActivity) next(post);

		((EditText) publish.findViewById(R.id.party_title)).setText("周末聚餐");
		EditText content = (EditText) publish.findViewById(R.id.party_content);
		// 301 characters are typed but only 300 stay, so the content field caps its length at 300.
		content.setText(new String(new char[301]).replace('\0', '吃'));
		assertEquals(300, content.getText().length());
		content.setText("一起吃烤鸭，");
		// the date: the day after tomorrow, 19:30
		pickDate(publish, 2, 19, 30);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 2);
		// Expected text: year, month and day with their characters, then three spaces and the
		// time; Calendar.MONTH counts from 0, hence the +1.
		String when = day.get(Calendar.YEAR) + "年" + (day.get(Calendar.MONTH) + 1) + "月" + day.get(Calendar.DATE) + "日   19:30";
		assertEquals(when, ((TextView) publish.findViewById(R.id.partyDate)).getText().toString());
		// These two choices show later on the detail page as 男女不限 and 我请客.
		publish.findViewById(R.id.both).performClick();
		publish.findViewById(R.id.pay_me).performClick();

		// the place: a business near here
		publish.findViewById(R.id.partyAddress).performClick();
		assertTrue(shows(ShadowDialog.getLatestDialog(), "请选择你要的活动位置"));
		// The camera item of the place dialog opens the business picker; the photo item opens the
		// map picker.
		ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_camera).performClick();
		// The request intent is peeked before next() takes the started activity, so the same
		// intent can be handed back with the picker's result.
		Intent pick = shadowOf(publish).peekNextStartedActivityForResult().intent;
		DianPinActivity dianping = (DianPinActivity) next(publish);
		ListView businesses = (ListView) dianping.findViewById(R.id.biz_list);
		// Three businesses are listed near the Beijing position set above.
		waitFor(rowsOf(businesses, R.id.businessName, 3));
		assertEquals("[京味烤鸭店, 老北京炸酱面馆, 胡同涮肉]", rows(businesses, R.id.businessName).toString());
		businesses.performItemClick(row(businesses, 0), businesses.getHeaderViewsCount(), 0);
		// Robolectric does not pass results between activities by itself, so the picker's result
		// intent is delivered by hand.
		shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, shadowOf(dianping).getResultIntent());
		assertEquals("西城区前门大街12号", ((TextView) publish.findViewById(R.id.partyAddress)).getText().toString());
		// Picking a business sets its address as the place and appends its name to the content.
		assertEquals("一起吃烤鸭，京味烤鸭店", content.getText().toString());

		publish.findViewById(R.id.publish).performClick();
		// The toast comes after the server answers, hence the wait; then the screen finishes.
		waitFor(toast("发布成功"));
		assertTrue(publish.isFinishing());
		backTo(home);
		// Back on home, the party tab reloads and shows the new party above the other one.
		waitFor(rowsOf(mine, 2));
		assertEquals("一起吃烤鸭，京味烤鸭店", rows(mine, R.id.content).get(0));

		// the other user finds it in the party tab, and in its detail
		ListView feed = feed(logIn("13810000011", PWD), 2);
		assertEquals("一起吃烤鸭，京味烤鸭店", rows(feed, R.id.content).get(0));
		assertEquals("发布甲", rows(feed, R.id.party_person_name).get(0));
		// The location text starts with the business address followed by an opening bracket; what
		// follows the bracket is not checked.
		assertTrue(rows(feed, R.id.location).get(0).startsWith("西城区前门大街12号("));
		feed.performItemClick(row(feed, 0), feed.getHeaderViewsCount(), 0);
		// home(feed) gets the activity that holds the list, which is the one that starts the
		// detail screen.
		Activity detail = next(home(feed));
		assertEquals("男女不限", ((TextView) detail.findViewById(R.id.partyPerson)).getText().toString());
		assertEquals("我请客", ((TextView) detail.findViewById(R.id.personPay)).getText().toString());
		assertTrue(((TextView) detail.findViewById(R.id.partyTime)).getText().toString().endsWith(" 19:30"));
	}

	@Test
	public void publishingChecksPositionTargetContentAndHeadPhoto() throws Exception {
		user("13810000021", "无头像", 1, false);
		HomeActivity home = logIn("13810000021", PWD);
		// A fresh VipActivity is paid on, then the user logs in again to pick up the VIP flag.
		pay(Robolectric.buildActivity(VipActivity.class).setup().get());
		Activity post = postAllParty(logIn("13810000021", PWD));
		// No position has been set yet, so the publish screen asks for location services as soon
		// as it opens and again on publishing.
		post.findViewById(R.id.iv_qit).performClick();
		PublishHuoDongActivity publish = (PublishHuoDongActivity) next(post);
		String noPosition = "请您打开定位服务，以便我们为你提供准确的位置信息";
		assertTrue(shows(ShadowDialog.getLatestDialog(), noPosition));
		ShadowDialog.getLatestDialog().dismiss();
		publish.findViewById(R.id.publish).performClick();
		assertTrue(shows(ShadowDialog.getLatestDialog(), noPosition));

		at(39.91, 116.40, "北京市");
		// a date picked first stays as picked through each refusal
		pickDate(publish, 3, 10, 0);
		publish.findViewById(R.id.publish).performClick();
		// Checked in order: a target gender, then content, then the head photo; each missing one
		// stops publishing with its own message.
		assertEquals("请选择活动对象性别", ShadowToast.getTextOfLatestToast());
		publish.findViewById(R.id.female).performClick();
		publish.findViewById(R.id.publish).performClick();
		assertEquals("请选择活动内容", ShadowToast.getTextOfLatestToast());
		((EditText) publish.findViewById(R.id.party_content)).setText("周末爬山");
		publish.findViewById(R.id.publish).performClick();
		// The head photo check comes back from the server, so the dialog is awaited rather than
		// asserted at once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shows(ShadowDialog.getLatestDialog(), "请先上传你的头像");
			}
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.join).performClick();
		// The dialog's join button sends the user to the profile editor to add a photo.
		assertEquals(EditActivity.class.getName(), shadowOf(publish).getNextStartedActivity().getComponent().getClassName());

		// with a head photo, a date picked again after the server's refusal goes out as picked
		uploadHead();
		// Day index 1 is tomorrow, so the server should hold tomorrow at 09:00.
		pickDate(publish, 1, 9, 0);
		publish.findViewById(R.id.publish).performClick();
		waitFor(toast("发布成功"));
		Answer mine = new Answer();
		BApi.sharedAPI().getMyPartys(BApplication.mApp, 1, 0, 0, null, mine);
		// 86400000 ms is one day, so the prefix is tomorrow's yyyyMMdd then 0900; the first 12
		// characters of appointmentTime are yyyyMMddHHmm, and index 0 is the newest party.
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + 86400000L)) + "0900",
				mine.await().json().getJSONArray("activitys").getJSONObject(0).getString("appointmentTime").substring(0, 12));
	}

	@Test
	public void businessPickerFallsBackToTheMapPagesAndSearches() throws Exception {
		DianPinActivity dianping = Robolectric.buildActivity(DianPinActivity.class,
				new Intent(BApplication.mApp, DianPinActivity.class).putExtra("category", 1)).setup().get();
		// no position: after 15 s the map is offered
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		AlertDialog unknown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("位置未知", shadowOf(unknown).getTitle().toString());
		unknown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Peeked before next() so the same request intent can carry the map's result back.
		Intent map = shadowOf(dianping).peekNextStartedActivityForResult().intent;
		Activity gdmap = next(dianping);
		((EditText) gdmap.findViewById(R.id.location1)).setText("31.2372");
		((EditText) gdmap.findViewById(R.id.location2)).setText("121.4845");
		gdmap.findViewById(R.id.btn_ok).performClick();
		// The map's result is delivered by hand; the picker then lists the businesses around
		// 31.2372, 121.4845.
		shadowOf(dianping).receiveResult(map, Activity.RESULT_OK, shadowOf(gdmap).getResultIntent());
		ListView businesses = (ListView) dianping.findViewById(R.id.biz_list);
		waitFor(rowsOf(businesses, R.id.businessName, 2));
		assertEquals("[弄堂小笼馆, 外滩咖啡馆]", rows(businesses, R.id.businessName).toString());
		// the bottom asks for page 2, which is empty: the end, so the bottom asks no more
		Dialog page1 = ShadowDialog.getLatestDialog();
		ScrollView scroll = (ScrollView) dianping.findViewById(R.id.scroll);
		scrollToBottom(scroll);
		final Dialog page2 = ShadowDialog.getLatestDialog();
		assertNotSame(page1, page2);
		// Page 2 comes back empty, which marks the end; its dialog closes once the answer is in.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !page2.isShowing();
			}
		});
		scrollToBottom(scroll);
		// The same dialog is still the latest, so a second scroll to the bottom sent no new
		// request, and the two rows stay.
		assertSame(page2, ShadowDialog.getLatestDialog());
		assertEquals(2, rows(businesses, R.id.businessName).size());

		// a late fix, then a search by keyword near it
		at(39.91, 116.40, "北京市");
		// A fix arriving late replaces the list with the three businesses near it.
		waitFor(rowsOf(businesses, R.id.businessName, 3));
		((EditText) dianping.findViewById(R.id.dianping_eview)).setText("涮肉");
		dianping.findViewById(R.id.dianping_chose_ok).performClick();
		// The keyword search near the fix leaves one business.
		waitFor(rowsOf(businesses, R.id.businessName, 1));
		businesses.performItemClick(row(businesses, 0), businesses.getHeaderViewsCount(), 0);
		Intent picked = shadowOf(dianping).getResultIntent();
		assertEquals("胡同涮肉", picked.getStringExtra("BusinessName"));
		assertEquals("东城区南锣鼓巷36号", picked.getStringExtra("BusinessAddress"));
		// The picked business travels back in extras named as they stand here, BusinesssLatitude
		// and BusinesssUrl included.
		assertEquals(39.937, picked.getDoubleExtra("BusinesssLatitude", 0), 1e-9);
		assertEquals("http://www.dianping.example/shop/1003", picked.getStringExtra("BusinesssUrl"));
		assertTrue(dianping.isFinishing());
	}

	@Test
	public void placePickerKeepsTheLastFiveSearchesAndReturnsThePlaceToItsCallers() throws Exception {
		user("13810000031", "找地方", 1, true);
		at(39.91, 116.40, "北京市");
		logIn("13810000031", PWD);
		Intent forPublish = new Intent(BApplication.mApp, BuzhaiYueFMapSpringActivity.class)
				.putExtra("pulishHuoDongActivity", "pulishHuoDongActivity");
		String[] places = { "天安门", "故宫", "王府井", "南锣鼓巷", "北海公园" };
		// Five searches fill the history; their latitudes run 39.90 to 39.94, so 王府井, the third,
		// sits at 39.92.
		for (int i = 0; i < places.length; i++) {
			search(forPublish, places[i], "北京市东城区", 39.90 + i * 0.01, 116.39);
		}
		// A sixth search pushes the oldest entry, 天安门, out of the five-entry history.
		BuzhaiYueFMapSpringActivity found = search(forPublish, "外滩", "上海市黄浦区", 31.24, 121.49);
		// The picker answers its caller with result code 340 and the district followed by the name
		// as location; the not-found toast is expected as well.
		assertEquals(340, shadowOf(found).getResultCode());
		assertEquals("上海市黄浦区外滩", shadowOf(found).getResultIntent().getStringExtra("location"));
		waitFor(toast("没有找到你要的地址，请重新输入"));

		// the last five, oldest first; the publish screen takes one as its place
		PublishHuoDongActivity publish = Robolectric.buildActivity(PublishHuoDongActivity.class,
				new Intent(BApplication.mApp, PublishHuoDongActivity.class).putExtra("category", 1)).setup().get();
		publish.findViewById(R.id.partyAddress).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent pick = shadowOf(publish).peekNextStartedActivityForResult().intent;
		BuzhaiYueFMapSpringActivity map = (BuzhaiYueFMapSpringActivity) next(publish);
		// The history runs oldest first, so history1 is now 故宫.
		assertEquals("[故宫, 王府井, 南锣鼓巷, 北海公园, 外滩]", history(map).toString());
		map.findViewById(R.id.history1).performClick();
		// The publish screen takes the result with code 340 and shows the district followed by the
		// name as its place.
		shadowOf(publish).receiveResult(pick, 340, shadowOf(map).getResultIntent());
		assertEquals("北京市东城区故宫", ((TextView) publish.findViewById(R.id.partyAddress)).getText().toString());

		// my position, to the publish screen; a picked place, to the business picker; to the lunch-date chooser
		map = Robolectric.buildActivity(BuzhaiYueFMapSpringActivity.class, forPublish).setup().get();
		map.findViewById(R.id.tv_mylocation).performClick();
		// The my-position button returns the address the location extras carry: the city plus
		// 东城区东四北大街, as at() builds it.
		assertEquals("北京市东城区东四北大街", shadowOf(map).getResultIntent().getStringExtra("location"));
		assertEquals(39.91, shadowOf(map).getResultIntent().getDoubleExtra("BusinesssLatitude", 0), 1e-9);
		ActivityController<DianPinActivity> controller = Robolectric.buildActivity(DianPinActivity.class,
				new Intent(BApplication.mApp, DianPinActivity.class).putExtra("category", 1)).setup();
		controller.get().findViewById(R.id.dianping_type).performClick();
		// The business picker's type button opens the place picker, and history5 there is 外滩.
		map = (BuzhaiYueFMapSpringActivity) next(controller.get());
		map.findViewById(R.id.history5).performClick();
		// No result is routed here; the test expects the business list for the chosen place after
		// the picker stops and resumes, which this cycle imitates.
		controller.pause().stop().restart().start().resume();
		ListView businesses = (ListView) controller.get().findViewById(R.id.biz_list);
		waitFor(rowsOf(businesses, R.id.businessName, 2));
		// The two Shanghai businesses come back in the opposite order from the earlier lookup at
		// 31.2372, 121.4845.
		assertEquals("[外滩咖啡馆, 弄堂小笼馆]", rows(businesses, R.id.businessName).toString());
		assertEquals("上海市黄浦区外滩", ((TextView) controller.get().findViewById(R.id.dianping_type)).getText().toString());
		// Built with no caller extra, the picker leaves its choice in BApplication's static fields
		// instead of a result.
		map = Robolectric.buildActivity(BuzhaiYueFMapSpringActivity.class).setup().get();
		map.findViewById(R.id.history2).performClick();
		assertEquals("isBuzhaiMaoSpring2this", BApplication.isBuzhaiMaoSpring2this);
		// history2 is 王府井, whose search set latitude 39.90 + 2 × 0.01 = 39.92.
		assertEquals(39.92, BApplication.latlngfrom, 1e-9);

		// clearing the history
		map = Robolectric.buildActivity(BuzhaiYueFMapSpringActivity.class).setup().get();
		map.findViewById(R.id.tv_deletehistory).performClick();
		assertEquals(0, history(map).size());
		// A new picker also shows no rows, so clearing reaches the stored history and not only the
		// screen.
		assertEquals(0, history(Robolectric.buildActivity(BuzhaiYueFMapSpringActivity.class).setup().get()).size());
	}

	@Test
	public void partyDetailSignUpAndReplyWithAFaceComeBackToTheFeed() throws Exception {
		user("13810000041", "活动主", 1, true);
		publish("周六打羽毛球", 32.06, 118.79, "南京市");
		publish("周日看电影", 32.06, 118.79, "南京市");
		user("13810000042", "报名者", 0, true);
		at(32.06, 118.79, "南京市");
		// neither VIP nor authenticated: signing up asks for real-name authentication
		HomeActivity home = logIn("13810000042", PWD);
		// Newest first, so row 1 is the earlier party, 周六打羽毛球.
		PartyActivity party = open(feed(home, 2), 1);
		assertEquals("活动主", ((TextView) party.findViewById(R.id.name_tv)).getText().toString());
		// Without VIP or real-name authentication, signing up is refused with a dialog pointing to
		// authentication.
		party.findViewById(R.id.baoming).performClick();
		assertTrue(shows(ShadowDialog.getLatestDialog(), "通过实名认证后才能报名活动"));
		ShadowDialog.getLatestDialog().findViewById(R.id.join).performClick();
		assertEquals(AutonymActivity.class.getName(), shadowOf(party).getNextStartedActivity().getComponent().getClassName());
		assertTrue(party.isFinishing());
		backTo(home);

		// With VIP and still no authentication, the sign-up goes through.
		pay(Robolectric.buildActivity(VipActivity.class).setup().get());
		ListView feed = feed(logIn("13810000042", PWD), 2);
		party = open(feed, 1);
		TextView baoming = (TextView) party.findViewById(R.id.baoming);
		assertEquals("报名", baoming.getText().toString());
		baoming.performClick();
		waitFor(toast("报名成功"));
		assertEquals("已报名", baoming.getText().toString());
		// The sign-up count rises to 1 and the button turns to 已报名.
		assertEquals("1", ((TextView) party.findViewById(R.id.partyNum)).getText().toString());

		// a reply with a face
		party.findViewById(R.id.tv_pilun).performClick();
		party.findViewById(R.id.face_btn).performClick();
		// Idling lets the face pager fill its first grid before a face is picked.
		ShadowLooper.idleMainLooper();
		GridView faces = (GridView) ((ViewPager) party.findViewById(R.id.face_pager)).getChildAt(0);
		// The first face puts [微笑] into the input ahead of the typed text.
		faces.performItemClick(faces.getAdapter().getView(0, null, faces), 0, 0);
		((EditText) party.findViewById(R.id.reply_input)).append("好啊");
		party.findViewById(R.id.send).performClick();
		waitFor(toast("回复成功"));
		ListView replies = (ListView) party.findViewById(android.R.id.list);
		waitFor(rowsOf(replies, 1));
		assertEquals("[微笑]好啊", rows(replies, R.id.content).get(0));
		assertEquals("报名者", rows(replies, R.id.name_tv).get(0));
		assertEquals("全部评论(1)", ((TextView) party.findViewById(R.id.reply_nubmer_tv)).getText().toString());

		// the organiser's photo wants my profile complete first
		party.findViewById(R.id.headphoto).performClick();
		// This user never filled company or school, so viewing the organiser's profile is refused.
		assertTrue(shows(ShadowDialog.getLatestDialog(), "请先填写公司或学校，再查看他人资料"));

		// back in the feed, the row counts the sign-up and the reply
		party.findViewById(R.id.back).performClick();
		// The feed's activity gets the detail's result through the intent open() recorded, and
		// updates that row's counts.
		shadowOf(home(feed)).receiveResult(opened, shadowOf(party).getResultCode(), shadowOf(party).getResultIntent());
		assertEquals("1", ((TextView) row(feed, 1).findViewById(R.id.pingText_num)).getText().toString());
		assertEquals("1", ((TextView) row(feed, 1).findViewById(R.id.baomingText_num)).getText().toString());
		// Row 0, the other party, was neither replied to nor signed up for.
		assertEquals("0", ((TextView) row(feed, 0).findViewById(R.id.pingText_num)).getText().toString());
	}

	@Test
	public void repliesPageAnswerByNameAndComeFromTheCacheOffline() throws Exception {
		user("13810000051", "聚会主", 1, true);
		publish("一起去爬香山", 34.34, 108.94, "西安市");
		Answer mine = new Answer();
		BApi.sharedAPI().getMyPartys(BApplication.mApp, 1, 0, 0, null, mine);
		// The organiser's newest party, read back to get the id and the owner id needed for
		// replies.
		JSONObject hill = mine.await().json().getJSONArray("activitys").getJSONObject(0);
		user("13810000052", "回复者", 0, true);
		for (int i = 1; i <= 11; i++) {
			Answer a = new Answer();
			// Eleven replies, one more than a page of ten, so the detail screen has to load a
			// second page.
			BApi.sharedAPI().replyParty(BApplication.mApp, hill.getString("id"), "第" + i + "条", 0, hill.getLong("userId"), a);
			assertEquals(200, a.await().code);
		}
		at(34.34, 108.94, "西安市");
		PartyActivity party = open(feed(logIn("13810000052", PWD), 1), 0);
		ListView replies = (ListView) party.findViewById(android.R.id.list);
		// The first page holds ten, newest first, while the header counts all eleven.
		waitFor(rowsOf(replies, 10));
		assertEquals("全部评论(11)", ((TextView) party.findViewById(R.id.reply_nubmer_tv)).getText().toString());
		assertEquals("第11条", rows(replies, R.id.content).get(0));
		// Scrolling to the bottom loads the last reply, 第1条, at row 10.
		scrollToBottom((ScrollView) party.findViewById(R.id.scroll));
		waitFor(rowsOf(replies, 11));
		assertEquals("第1条", rows(replies, R.id.content).get(10));

		// a tap on a reply answers its writer by name
		replies.performItemClick(row(replies, 3), replies.getHeaderViewsCount() + 3, 0);
		EditText input = (EditText) party.findViewById(R.id.reply_input);
		assertEquals("@回复者: ", input.getText().toString());
		input.append("说得对");
		party.findViewById(R.id.send).performClick();
		waitFor(toast("回复成功"));
		// The anonymous Callable needs a final variable, and replies is reassigned further down.
		final ListView list = replies;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list, R.id.at).get(0).equals("@回复者:");
			}
		});
		// The reply shows its @name part in the at view and the rest, with its leading space, as
		// content.
		assertEquals(" 说得对", rows(replies, R.id.content).get(0));
		assertEquals("全部评论(12)", ((TextView) party.findViewById(R.id.reply_nubmer_tv)).getText().toString());
		// the next plain reply answers no one
		input.setText("再说一句");
		party.findViewById(R.id.send).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list, R.id.content).get(0).equals("再说一句");
			}
		});
		Answer sent = new Answer();
		BApi.sharedAPI().getPartyReplies(BApplication.mApp, false, hill.getString("id"), 1, sent);
		JSONArray newest = sent.await().json().getJSONArray("replies");
		// Read from the server's newest reply: the plain message went out with atUserId 0, so the
		// earlier @name was not kept.
		assertEquals("再说一句", newest.getJSONObject(0).getString("content"));
		assertEquals(0, newest.getJSONObject(0).getLong("atUserId"));

		// with the server out of reach, the first page comes from the cache
		String server = BApi.SERVER;
		// Port 1 on the loopback refuses connections, so every request fails; the finally block
		// puts the real server back for later tests.
		BApi.SERVER = "http://127.0.0.1:1/BZServer/";
		try {
			// Rebuilt from the intent that opened the last party, so the same party is shown, now
			// from the cache.
			party = (PartyActivity) Robolectric.buildActivity(PartyActivity.class, opened).setup().get();
			replies = (ListView) party.findViewById(android.R.id.list);
			waitFor(rowsOf(replies, 10));
			// Row 0 is the plain reply, and row 1 keeps its @name from the cached copy.
			assertEquals("@回复者:", rows(replies, R.id.at).get(1));
		} finally {
			BApi.SERVER = server;
		}
	}

	@Test
	public void myPartiesListWhatISignedUpForAndWhatIPublished() throws Exception {
		user("13810000061", "组织者", 1, true);
		publish("读书会", 30.59, 114.30, "武汉市");
		publish("桌游夜", 30.59, 114.30, "武汉市");
		Answer mine = new Answer();
		BApi.sharedAPI().getMyPartys(BApplication.mApp, 1, 0, 0, null, mine);
		// Newest first: 桌游夜 at index 0, 读书会 at index 1.
		JSONArray parties = mine.await().json().getJSONArray("activitys");
		// ten by another organiser, which she signs up for first: twelve in all
		user("13810000063", "另一位", 1, true);
		for (int i = 1; i <= 10; i++) {
			publish("第" + i + "场", 30.59, 114.30, "武汉市");
		}
		// This organiser's token is kept so a later step can publish in her name again without
		// logging in.
		String another = session().getString("token", null);
		Answer more = new Answer();
		BApi.sharedAPI().getMyPartys(BApplication.mApp, 1, 0, 0, null, more);
		JSONArray others = more.await().json().getJSONArray("activitys");
		user("13810000062", "参加者", 0, true);
		String theirs = session().getString("token", null);
		// Walking from the last index signs up oldest first, 第1场 through 第10场.
		for (int i = others.length() - 1; i >= 0; i--) {
			Answer a = new Answer();
			BApi.sharedAPI().baomingParty(BApplication.mApp, others.getJSONObject(i).getString("id"), a);
			assertEquals(200, a.await().code);
		}

		// the organiser is told of each sign-up (made on the other user's phone) by the system account
		HomeActivity home = AccountsTest.logInAndChat("13810000061", PWD);
		String his = session().getString("token", null);
		final ChatHistoryDbManager notices = ChatHistoryDbManager.getInstance(home);
		// From index 1 down, 读书会 then 桌游夜; the session token is switched to the other user for
		// each sign-up and back, so the notice reaches the logged-in organiser.
		for (int i = parties.length() - 1; i >= 0; i--) {
			session().edit().putString("token", theirs).commit();
			Answer a = new Answer();
			BApi.sharedAPI().baomingParty(BApplication.mApp, parties.getJSONObject(i).getString("id"), a);
			assertEquals(200, a.await().code);
			session().edit().putString("token", his).commit();
			// Each sign-up adds one unread notice of type 103, so the count to wait for is 1, then
			// 2.
			final int told = parties.length() - i;
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return notices.findUnreadNotify(103) == told;
				}
			});
		}

		// his published parties, each with its sign-up
		Activity my = myParties(home);
		my.findViewById(R.id.fabu).performClick();
		// Page 1 of the pager holds what he published, newest first.
		ListView list = list(my, 1);
		waitFor(rowsOf(list, 2));
		assertEquals("[桌游夜, 读书会]", rows(list, R.id.content).toString());
		list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
		PartyActivity party = (PartyActivity) next(my);
		// On his own party the sign-up button is hidden and his photo opens his own profile
		// editor.
		assertEquals(View.GONE, party.findViewById(R.id.baoming).getVisibility());
		assertEquals("1", ((TextView) party.findViewById(R.id.partyNum)).getText().toString());
		party.findViewById(R.id.headphoto).performClick();
		assertEquals(EditActivity.class.getName(), shadowOf(party).getNextStartedActivity().getComponent().getClassName());

		// the sign-ups in the message centre, which clears the notices; each opens its party by id
		Activity centre = Robolectric.buildActivity(MsgListActivity.class,
				new Intent(home, MsgListActivity.class).putExtra("category", 3)).setup().get();
		ListView appliers = (ListView) centre.findViewById(R.id.search_result_list);
		waitFor(rowsOf(appliers, R.id.name, 2));
		assertEquals("[参加者, 参加者]", rows(appliers, R.id.name).toString());
		// Opening the message centre marks the unread sign-up notices as read.
		assertEquals(0, notices.findUnreadNotify(103));
		appliers.performItemClick(row(appliers, 1), appliers.getHeaderViewsCount() + 1, 0);
		party = (PartyActivity) next(centre);
		final TextView content = (TextView) party.findViewById(R.id.content);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Read straight from the view, so the buzhai suffix that rows() strips is still
				// there.
				return content.getText().toString().equals("读书会buzhai");
			}
		});


		// the other user: what she signed up for, ten and then two more, each row opening its own party
		my = myParties(logIn("13810000062", PWD));
		ListView signedUp = list(my, 0);
		// Ten on the first page, then the footer loads the last two.
		waitFor(rowsOf(signedUp, 10));
		signedUp.getAdapter().getView(signedUp.getAdapter().getCount() - 1, null, signedUp).performClick();
		waitFor(rowsOf(signedUp, 12));
		// Newest sign-up first: the loops above signed up 第1场 through 第10场, then 读书会, then 桌游夜.
		assertEquals("[桌游夜, 读书会, 第10场]", rows(signedUp, R.id.content).subList(0, 3).toString());
		assertEquals("[第2场, 第1场]", rows(signedUp, R.id.content).subList(10, 12).toString());
		party = open(signedUp, 1);
		assertEquals("读书会", ((TextView) party.findViewById(R.id.content)).getText().toString().replace("buzhai", ""));
		assertEquals("已报名", ((TextView) party.findViewById(R.id.baoming)).getText().toString());
		// Row 11, from the second page, still opens its own party, the oldest sign-up 第1场.
		party = open(signedUp, 11);
		assertEquals("第1场", ((TextView) party.findViewById(R.id.content)).getText().toString().replace("buzhai", ""));

		// one more of the other organiser's that she signs up for shows after a pull
		String hers = session().getString("token", null);
		// Acting as the other organiser through her saved token, without a log-in.
		session().edit().putString("token", another).commit();
		publish("新的一场", 30.59, 114.30, "武汉市");
		Answer newest = new Answer();
		BApi.sharedAPI().getMyPartys(BApplication.mApp, 1, 0, 0, null, newest);
		String id = newest.await().json().getJSONArray("activitys").getJSONObject(0).getString("id");
		session().edit().putString("token", hers).commit();
		Answer signUp = new Answer();
		BApi.sharedAPI().baomingParty(BApplication.mApp, id, signUp);
		assertEquals(200, signUp.await().code);
		// The new sign-up shows at the top only after a pull reloads the list.
		pull(signedUp);
		final ListView pulled = signedUp;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(pulled, R.id.content).get(0).equals("新的一场");
			}
		});
		my.findViewById(R.id.fabu).performClick();
		final ListView published = list(my, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "就这么多了，快去发布更多活动吧。。。".equals(((TextView) published.findViewById(R.id.load_more)).getText().toString());
			}
		});
		// She published nothing, so her published page is empty and its footer says so.
		assertEquals(0, rows(published, R.id.content).size());
	}

	// ---------------------------------------------------------------------------------------------

	/** A user as the sign-up screens make one, logged in through BApi, with a head photo uploaded as they do. */
	static long user(String mobile, String name, int gender, boolean head) throws Exception {
		// register comes from AppTest; the id it returns is what this method hands back.
		long id = register(mobile, PWD, name, gender);
		Answer login = new Answer();
		// Both the mobile number and the password are encrypted before log-in; the log-in leaves
		// this user as the one the later BApi calls act for.
		BApi.sharedAPI().userLogin(BApplication.mApp, AES256Encryption.encrypt(mobile), AES256Encryption.encrypt(PWD), login);
		assertEquals(200, login.await().code);
		// Users made with head false stay without a photo, which the publish screen refuses.
		if (head) {
			uploadHead();
		}
		return id;
	}

	/** A head photo uploaded for the user logged in through BApi, as the profile screens upload one. */
	static void uploadHead() throws Exception {
		// An 8 × 8 PNG is written into the cache directory, overwriting any earlier one, and
		// uploaded as the head photo.
		File png = new File(BApplication.mApp.getCacheDir(), "head.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Answer upload = new Answer();
		BApi.sharedAPI().uploadHeadphoto(BApplication.mApp, png, upload);
		assertEquals(200, upload.await().code);
	}

	/** A date picked on the publish screen: day index (0 today), hour and minute. */
	static void pickDate(PublishHuoDongActivity publish, int day, int hour, int minute) {
		// Wheels 1, 2 and 3 take the day index, the hour and the minute; for example day 2, hour
		// 19, minute 30 shows the day after tomorrow at 19:30.
		publish.findViewById(R.id.partyDate).performClick();
		Dialog date = ShadowDialog.getLatestDialog();
		spin((WheelView) date.findViewById(R.id.wheel1), day);
		spin((WheelView) date.findViewById(R.id.wheel2), hour);
		spin((WheelView) date.findViewById(R.id.wheel3), minute);
		date.findViewById(R.id.bt_commit).performClick();
	}

	/** A party for tomorrow evening, sent as PublishHuoDongActivity sends one, by the user logged in through BApi. */
	static void publish(String content, double lat, double lon, String city) throws Exception {
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		// Digits are not pattern letters in SimpleDateFormat, so 190000 is copied as written after
		// yyyyMMdd: tomorrow at 19:00:00 as a fourteen-digit long.
		long time = Long.parseLong(new java.text.SimpleDateFormat("yyyyMMdd190000").format(tomorrow.getTime()));
		Answer a = new Answer();
		// Coordinates go out multiplied by 1E6, so 39.13 becomes 39130000.0.
		BApi.sharedAPI().publishParty(BApplication.mApp, content, time, "可议", (byte) 2, (byte) 0, lat * 1E6, lon * 1E6,
				null, null, null, 2, DateUtils.getWeek4Calender(tomorrow), 11, "0", "", city, a);
		// The response body is the failure message, so a refusal shows what the server said.
		assertEquals(a.body, 200, a.await().code);
	}

	/**
	 * A place looked up on the place picker: typed, picked from AMap's input tips and geocoded. Offline, AMap
	 * answers both with an error (no tips; "not found"), so its answers when online are handed to the picker.
	 */
	static BuzhaiYueFMapSpringActivity search(Intent intent, String name, String district, double lat, double lon) {
		// Built with the caller's intent, so its extras decide where the found place is sent.
		BuzhaiYueFMapSpringActivity map = Robolectric.buildActivity(BuzhaiYueFMapSpringActivity.class, intent).setup().get();
		AutoCompleteTextView box = (AutoCompleteTextView) map.findViewById(R.id.autoCompleteTextView);
		box.setText(name);
		Tip tip = new Tip();
		tip.setName(name);
		tip.setDistrict(district);
		// One tip with the name and district is handed in as the input-tips answer, and item 0 is
		// then clicked through the box's own listener.
		map.onGetInputtips(Arrays.asList(tip), 1000);
		box.getOnItemClickListener().onItemClick(null, box, 0, 0);
		GeocodeAddress address = new GeocodeAddress();
		address.setLatLonPoint(new LatLonPoint(lat, lon));
		// The geocode answer is a single address at the given point; the query text is the
		// district followed by the name.
		map.onGeocodeSearched(new GeocodeResult(new GeocodeQuery(district + name, "北京市"), Arrays.asList(address)), 1000);
		return map;
	}

	/** The search-history rows the place picker shows. */
	static List<String> history(Activity map) {
		List<String> names = new ArrayList<String>();
		// Hidden rows are skipped, so after clearing the list is empty rather than five blank
		// names.
		for (int id : new int[] { R.id.history1, R.id.history2, R.id.history3, R.id.history4, R.id.history5 }) {
			if (map.findViewById(id).getVisibility() == View.VISIBLE) {
				names.add(((TextView) map.findViewById(id)).getText().toString());
			}
		}
		return names;
	}

	/**
	 * The party tab's list, pulled down once the position is known (the first list, asked for while the
	 * position is still on its way, is for the default city), once it shows n rows.
	 */
	static ListView feed(HomeActivity home, int n) throws Exception {
		ListView feed = (ListView) home.findViewById(R.id.user_contect);
		// The first load is for the default city; waiting for its progress dialog first keeps that
		// answer from landing after the pull.
		settled();
		pull(feed);
		// The pull shows its own progress dialog, which must close before the rows are counted.
		settled();
		waitFor(rowsOf(feed, n));
		return feed;
	}

	/** Where BApi keeps the session of the user logged in on this phone. */
	static SharedPreferences session() {
		// The tests read and write the token key here to switch which user BApi acts for, without
		// logging in.
		return BApplication.mApp.getSharedPreferences("session", Context.MODE_PRIVATE);
	}

	/** MyPartyActivity, from the me tab. */
	static Activity myParties(HomeActivity home) throws Exception {
		home.findViewById(R.id.home_my).performClick();
		// Idling lets the me tab show before its party entry is tapped.
		ShadowLooper.idleMainLooper();
		home.findViewById(R.id.party_layout).performClick();
		return next(home);
	}

	/** The list of page i of MyPartyActivity. */
	static ListView list(Activity my, int page) {
		ViewPager pager = (ViewPager) my.findViewById(R.id.baoming_viewPager);
		// The page's fragment must already have its view, so this is called only after the pager
		// has set up that page.
		return (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.vip_user_listView);
	}

	/** The user comes back to a screen: it pauses and resumes, as under the screens it opened. */
	static void backTo(Activity activity) {
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
		// Pausing before resuming lets the screen run its usual resume work; idling runs whatever
		// that posts.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
		ShadowLooper.idleMainLooper();
	}

	/** Waits for the progress dialog shown last to go. */
	static void settled() throws Exception {
		// Captured when called, so the wait is for that dialog and not for one opened later.
		final Dialog last = ShadowDialog.getLatestDialog();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !last.isShowing();
			}
		});
	}

	/** The intent that opened the last party. */
	static Intent opened;

	/** A party opened from row i of a party list, by a tap on its text. */
	static PartyActivity open(ListView list, int i) throws Exception {
		// The tap goes to the row's text view, so the row's own click listener is what opens the
		// party.
		row(list, i).findViewById(R.id.content).performClick();
		Activity from = (Activity) list.getContext();
		// Peeked before next() takes it, so the intent stays available in opened.
		opened = shadowOf(from).peekNextStartedActivity();
		return (PartyActivity) next(from);
	}

	/** PostAllpartyActivity, opened by the home screen's title button. */
	static Activity postAllParty(HomeActivity home) throws Exception {
		home.findViewById(R.id.buzhai_pop).performClick();
		// Lets posts delayed by up to 300 ms run before the started activity is taken.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		return next(home);
	}

	/** Pays on VipActivity, with the payment stand-in answering paid; the next log-in brings the VIP flag. */
	static void pay(Activity vip) throws Exception {
		// PayTask.paid makes the payment answer paid; it is cleared in finally so no later test
		// starts out paid.
		PayTask.paid = true;
		try {
			vip.findViewById(R.id.openVipAli).performClick();
			waitFor(toast("支付成功"));
		} finally {
			PayTask.paid = false;
		}
	}

	/** A finger turning a wheel until it shows item to. */
	static void spin(WheelView wheel, int to) {
		long t = 0;
		float y = 300;
		// The finger goes down at y 300 and moves 2 px per event, upward while the wheel shows an
		// item below the target and downward while above, each event 100 ms after the last.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		while (wheel.getCurrentItem() != to) {
			y += wheel.getCurrentItem() < to ? -2 : 2;
			wheel.dispatchTouchEvent(MotionEvent.obtain(0, t += 100, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		// The finger lifts where the wheel first showed the target item.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, t + 100, MotionEvent.ACTION_UP, 10, y, 0));
	}

	static void scrollToBottom(ScrollView scroll) {
		// Going to the top first makes the jump to 100000 a real change even when already at the
		// bottom, since scrollTo reports only a changed position; the 300 ms idle lets the
		// bottom's page request go out.
		scroll.scrollTo(0, 0);
		scroll.scrollTo(0, 100000);
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
	}

	/** Whether a dialog shows a text. */
	static boolean shows(Dialog dialog, String text) {
		// A missing or closed dialog counts as not showing the text.
		return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text);
	}

	/**
	 * Depth first: a view's own text comes before its children's, and only TextViews, including
	 * their subclasses, add text.
	 */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}

	static HomeActivity home(View view) {
		// Works only for views inflated in a HomeActivity; the cast fails for others.
		return (HomeActivity) view.getContext();
	}

	/** Company and school filled in as EditActivity sends them. */
	static void profile(String company, String school) throws Exception {
		Answer a = new Answer();
		// Field names and values are two comma-joined lists matched by position.
		BApi.sharedAPI().updateMyInfo(BApplication.mApp, "company,university", company + "," + school, a);
		assertEquals(200, a.await().code);
	}

	/** The device's position, as the location service reports it. */
	static void at(double lat, double lon, String city) {
		// Both providers get the same fix, so a screen listening to either one receives it.
		at("network", lat, lon, city);
		at("gps", lat, lon, city);
	}

	static void at(String provider, double lat, double lon, String city) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		Bundle extras = new Bundle();
		extras.putString("city", city);
		// This address is what the place picker's my-position button returns, for example
		// 北京市东城区东四北大街 for 北京市.
		extras.putString("address", city + "东城区东四北大街");
		location.setExtras(extras);
		ShadowLocationManager service = shadowOf((LocationManager) BApplication.mApp.getSystemService(Context.LOCATION_SERVICE));
		// The last known location serves screens that read it when they start; simulateLocation
		// serves listeners already registered, and the idle delivers it.
		service.setLastKnownLocation(provider, location);
		service.simulateLocation(location);
		ShadowLooper.idleMainLooper();
	}

	/** The text of view id in each row of a list (without its header and footer views). */
	static List<String> rows(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// Positions run from the header count to the count minus the footers; a null adapter gives
		// an empty list.
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			// The buzhai marker is stripped from each text, so callers compare plain content.
			texts.add(((TextView) row(list, i - list.getHeaderViewsCount()).findViewById(id)).getText().toString().replace("buzhai", ""));
		}
		return texts;
	}

	/** Row i of a list, as the list draws it. */
	static View row(ListView list, int i) {
		// i counts from the first row after the headers; each call draws a new view with no view
		// to reuse, so clicks on it reach that row's listeners.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	/** A finger pulling the list down. */
	static void pull(ListView list) {
		// The finger goes down at y 50 and moves down 50 px at a time to 1250, 1200 px in all,
		// before lifting.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 50; y <= 1250; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 1300, MotionEvent.ACTION_UP, 100, 1250, 0));
	}

	static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Matches only the latest toast, so a later toast with other text makes this false
				// again.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	static Callable<Boolean> rowsOf(ListView list, int n) {
		// Counts rows by their content view.
		return rowsOf(list, R.id.content, n);
	}

	static Callable<Boolean> rowsOf(final ListView list, final int id, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The count must be exactly n, so more rows fail just as fewer do.
				return rows(list, id).size() == n;
			}
		};
	}
}
