/*
 * End-to-end Robolectric tests that register accounts, log in and drive the profile screens:
 * another user's page, reporting, blocking, the head-photo and authentication picture pickers, the
 * me tab, invitations, about pages, the wheel pickers and profile editing. Each test checks the
 * started intents, dialogs, toasts and texts, and some call BApi or Profiles directly to set up
 * server state. Tests reach the next screen through Robolectric's started-activity queue, and each
 * read removes an entry from it. Toast checks read the latest toast. The picture pickers read the
 * static Album list through a content provider that a test registers under the "media" authority.
 */
package com.brilarix.buzhai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilarix.buzhai.activity.AboutBuZhaiActivity;
import com.brilarix.buzhai.activity.AutonymActivity;
import com.brilarix.buzhai.activity.AutonymComActivity;
import com.brilarix.buzhai.activity.AutonymPicActivity;
import com.brilarix.buzhai.activity.AutonymSucessActivity;
import com.brilarix.buzhai.activity.ChatActivity;
import com.brilarix.buzhai.activity.EditActivity;
import com.brilarix.buzhai.activity.FabuPartryActivity;
import com.brilarix.buzhai.activity.FunctionActivity;
import com.brilarix.buzhai.activity.GeneralPortraitActivity;
import com.brilarix.buzhai.activity.HomeActivity;
import com.brilarix.buzhai.activity.InvitationActivity;
import com.brilarix.buzhai.activity.MyPartyActivity;
import com.brilarix.buzhai.activity.MyStateActivity;
import com.brilarix.buzhai.activity.RegisterNewUserActivityOne;
import com.brilarix.buzhai.activity.ReportActivity;
import com.brilarix.buzhai.activity.SettingActivity;
import com.brilarix.buzhai.activity.Shareparty2ThreeAuthActivity;
import com.brilarix.buzhai.activity.ShowOtherPicturesActivity;
import com.brilarix.buzhai.activity.UserInfoActivity;
import com.brilarix.buzhai.activity.VipActivity;
import com.brilarix.buzhai.db.EaseDbManager;
import com.brilarix.buzhai.dialog.ConditionRangePickerDialog;
import com.brilarix.buzhai.dialog.NumericPickerDialog;
import com.brilarix.buzhai.dialog.NumericRangePickerDialog;
import com.brilarix.buzhai.dialog.TimeDialog;
import com.brilarix.buzhai.eases.SaveheadUtils;
import com.brilarix.buzhai.fragment.PsersonFragment;
import com.brilarix.buzhai.utils.AES256Encryption;
import com.brilarix.buzhai.wheel.widget.WheelView;
import com.brilarix.buzhai.wxapi.WXEntryActivity;

import bzserver.Profiles;

/** Profiles and the me tab. Phone numbers 13830000000-13830009999. */
public class ProfilesTest extends AppTest {

	/**
	 * Every account registered in these tests uses this one password, both to register and to log
	 * in.
	 */
	private static final String PW = "pw123456";

	/**
	 * A missing view fails with a NullPointerException, unlike the dialog version below, and a
	 * view that is not a TextView fails the cast.
	 */
	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** A text of a dialog; null when the dialog has no such view */
	static String text(Dialog dialog, int id) {
		View view = dialog.findViewById(id);
		return view == null ? null : ((TextView) view).getText().toString();
	}

	/**
	 * The latest toast stays until another replaces it or ShadowToast.reset runs, so waiting for a
	 * text that is already shown succeeds at once.
	 */
	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call sees the next screen
	 * started and null when nothing more was started.
	 */
	static String nextName(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void userPageShowsAnotherUserAndOffersChatBlockAndReport() throws Exception {
		// The returned id opens his page below and is compared with the userId extras of the
		// intents the page starts.
		long b = register("13830000002", PW, "宅友乙", 1);
		// from his phone: two states of two pictures each
		Answer his = new Answer();
		BApi.sharedAPI().userLogin(BApplication.mApp, AES256Encryption.encrypt("13830000002"), AES256Encryption.encrypt(PW), his);
		assertEquals(200, his.await().code);
		StatesTest.headPhoto();
		for (int i = 0; i < 2; i++) {
			// Each state gets two uploaded pictures, red and blue, joined by a comma; two passes
			// give four pictures, and the page is expected to show three of them.
			StatesTest.publishState("晒图" + i, StatesTest.uploadPicture(Color.RED) + "," + StatesTest.uploadPicture(Color.BLUE), 30, 120);
		}
		register("13830000001", PW, "宅友甲", 0);
		HomeActivity home = logIn("13830000001", PW);

		// Id 1000 opens the assistant's page, where the more-button layout is hidden.
		UserInfoActivity.startMe(home, 1000);
		Activity assistant = next(home);
		assertEquals("小宅", text(assistant, R.id.name));
		assertEquals(View.GONE, assistant.findViewById(R.id.msgBtn_layout).getVisibility());

		UserInfoActivity.startMe(home, b);
		final Activity page = next(home);
		// The page fills its fields after loading, so the name is polled before anything else is
		// read.
		waitFor(() -> "宅友乙".equals(text(page, R.id.name)));
		// his three newest pictures (getRecentUrl)
		waitFor(() -> page.findViewById(R.id.pic1).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, page.findViewById(R.id.pic2).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.pic3).getVisibility());
		assertEquals("工程师", text(page, R.id.job));
		assertEquals("本科", text(page, R.id.degree));
		assertEquals("金牛座", text(page, R.id.xingzuo));
		assertEquals("未填写公司名", text(page, R.id.company));
		assertEquals("单身就要不宅！", text(page, R.id.signature));

		page.findViewById(R.id.userHeader).performClick();
		assertEquals(ShowOtherPicturesActivity.class.getName(), nextName(page));
		page.findViewById(R.id.state).performClick();
		// The states row passes the viewed user's id, so his states are listed rather than mine.
		Intent states = shadowOf(page).getNextStartedActivity();
		assertEquals(MyStateActivity.class.getName(), states.getComponent().getClassName());
		assertEquals(b, states.getLongExtra("userId", 0));

		// not a VIP and never chatted with him: the VIP dialog, whose button leads to VipActivity
		page.findViewById(R.id.Chat).performClick();
		// The latest dialog is the one the Chat click opened.
		Dialog vip = ShadowDialog.getLatestDialog();
		assertEquals(page.getString(R.string.dialog_party4), text(vip, R.id.content));
		vip.findViewById(R.id.join).performClick();
		assertEquals(VipActivity.class.getName(), nextName(page));

		// once he has written to me (his name and photo kept for the chat), the chat opens and he becomes a contact
		SaveheadUtils.getUserInfo(String.valueOf(b), home, false, null, null);
		// The chat button opens ChatActivity only after the local database records a chat with
		// this user.
		waitFor(() -> EaseDbManager.getInstance(home).findUserIdhasChat(String.valueOf(b)));
		UserInfoActivity.startMe(home, b);
		final Activity again = next(home);
		waitFor(() -> "宅友乙".equals(text(again, R.id.name)));
		again.findViewById(R.id.Chat).performClick();
		Intent chat = shadowOf(again).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(String.valueOf(b), chat.getStringExtra("userId"));
		// This polls until the server's contact list holds exactly one entry, and that entry is
		// him.
		waitFor(() -> {
			Answer a = new Answer();
			BApi.sharedAPI().getMyContacts(home, a);
			return a.await().json().getJSONArray("contacts").length() == 1
					&& a.json().getJSONArray("contacts").getJSONObject(0).getLong("userId") == b;
		});

		// the popup's block row asks first; without a head photo of my own the server refuses with 1102
		again.findViewById(R.id.msgBtn_layout).performClick();
		// The popup is found through the application's shadow, which tracks the last popup window
		// shown.
		PopupWindow popup = shadowOf(home.getApplication()).getLatestPopupWindow();
		assertEquals("拉黑", ((TextView) popup.getContentView().findViewById(R.id.msg_zan)).getText().toString());
		popup.getContentView().findViewById(R.id.lay_Zan).performClick();
		final Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(again.getString(R.string.dialog_party9), text(confirm, R.id.content));
		confirm.findViewById(R.id.join).performClick();
		// Waiting for a different dialog means the server has answered; the refusal replaces the
		// confirm dialog with one whose button offers a head-photo upload.
		waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
		assertEquals("上传头像", text(ShadowDialog.getLatestDialog(), R.id.join));
		assertFalse(again.isFinishing());

		again.findViewById(R.id.msgBtn_layout).performClick();
		// The lay_Ping row of the same popup opens the report screen for this user.
		shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lay_Ping).performClick();
		Intent report = shadowOf(again).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
		assertEquals(b, report.getLongExtra("userId", 0));
	}

	@Test
	public void reportNeedsAReasonAndIsTakenOncePerUser() throws Exception {
		long b = register("13830000012", PW, "被举报者", 1);
		register("13830000011", PW, "举报者", 0);
		HomeActivity home = logIn("13830000011", PW);
		UserInfoActivity.startMe(home, b);
		Activity page = next(home);
		page.findViewById(R.id.msgBtn_layout).performClick();
		shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lay_Ping).performClick();
		final Activity report = next(page);

		// With the text empty, a toast asks for content.
		report.findViewById(R.id.msgBtn).performClick();
		assertEquals("请填写举报内容", toast());

		((EditText) report.findViewById(R.id.et_report)).setText("他在群发广告");
		// Six typed characters leave 44, so the counter counts down from 50.
		assertEquals("还剩44个字", text(report, R.id.report_num));
		report.findViewById(R.id.msgBtn).performClick();
		waitFor(() -> "举报成功".equals(toast()));
		// A report that succeeds closes the screen.
		assertTrue(report.isFinishing());

		// A second report screen is built from the same intent, so it targets the same user. The
		// rl2 reason is chosen, and its tv2 mark shows. The server refuses a second report, and
		// that screen stays open.
		final Activity second = Robolectric.buildActivity(ReportActivity.class, report.getIntent()).setup().get();
		second.findViewById(R.id.rl2).performClick();
		assertEquals(View.VISIBLE, second.findViewById(R.id.tv2).getVisibility());
		second.findViewById(R.id.msgBtn).performClick();
		waitFor(() -> "你已经举报过了此人".equals(toast()));
		assertFalse(second.isFinishing());
	}

	@Test
	public void headPhotoFromTheAlbumIsCroppedAndUploadedThenBlockingWorksOnce() throws Exception {
		long b = register("13830000032", PW, "被拉黑者", 1);
		register("13830000031", PW, "拉黑者", 0);
		// The DCIM subfolder puts both pictures in one folder, which the folder list then counts
		// as two.
		Album.pictures.add(png("DCIM/a.png"));
		Album.pictures.add(png("DCIM/b.png"));
		// MediaStore URIs use the "media" authority, so the pickers' MediaStore queries reach
		// Album.
		Robolectric.setupContentProvider(Album.class, "media");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HomeActivity home = logIn("13830000031", PW);
		UserInfoActivity.startMe(home, b);
		Activity page = next(home);
		// This account has no head photo yet, so the block ends in the dialog that offers to
		// upload one.
		block(home, page);
		waitFor(() -> "上传头像".equals(text(ShadowDialog.getLatestDialog(), R.id.join)));
		ShadowDialog.getLatestDialog().findViewById(R.id.join).performClick();

		// the head-photo dialog opens the edit screen on its photo chooser; the album path goes to the crop screen
		ActivityController<EditActivity> edit = Robolectric.buildActivity(EditActivity.class,
				shadowOf(page).getNextStartedActivity()).setup();
		// The chooser's album row starts the folder list from the edit screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_Photo).performClick();
		Activity folders = next(edit.get());
		// The edit screen is paused and stopped as if it were behind the picker, and it is brought
		// back once the picker has finished.
		edit.pause().stop();
		ListView list = (ListView) folders.findViewById(R.id.id_list_dir);
		// The first folder row shows the two pictures added above.
		assertEquals("2张", ((TextView) list.getChildAt(0).findViewById(R.id.id_dir_item_count)).getText().toString());
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity pics = next(folders);
		GridView grid = (GridView) pics.findViewById(R.id.id_gridView);
		grid.getChildAt(0).findViewById(R.id.id_item_image).performClick();
		pics.findViewById(R.id.count).performClick();
		// Confirming the selection finishes the folder screen as well.
		assertTrue(folders.isFinishing());
		edit.restart().start().resume();
		Intent crop = shadowOf(edit.get()).getNextStartedActivity();
		assertEquals(GeneralPortraitActivity.class.getName(), crop.getComponent().getClassName());
		Activity portrait = Robolectric.buildActivity(GeneralPortraitActivity.class, crop).setup().get();
		ShadowLooper.idleMainLooper();
		portrait.findViewById(R.id.use).performClick();
		// The crop screen's result is delivered to the edit screen as its activity result for the
		// crop intent.
		shadowOf(edit.get()).receiveResult(crop, shadowOf(portrait).getResultCode(), shadowOf(portrait).getResultIntent());
		// Waiting for either outcome lets a failed upload fail on the assertion below instead of
		// timing out.
		waitFor(() -> "修改成功".equals(toast()) || "修改失败".equals(toast()));

		assertEquals("修改成功", toast());
		// The first block succeeds and closes the page. The second is refused as a repeat, and the
		// page stays open.
		for (String expected : new String[] { "拉黑成功", "你已经拉黑过了此人" }) {
			UserInfoActivity.startMe(home, b);
			page = next(home);
			block(home, page);
			waitFor(() -> expected.equals(toast()));
			assertEquals(expected.equals("拉黑成功"), page.isFinishing());
		}
	}

	@Test
	public void authPicturesAreChosenTypedAndSubmittedForReview() throws Exception {
		register("13830000051", PW, "认证者", 1);
		Album.pictures.add(png("Camera/c.png"));
		Album.pictures.add(png("Camera/d.png"));
		Robolectric.setupContentProvider(Album.class, "media");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HomeActivity home = logIn("13830000051", PW);
		final View me = meTab(home);
		// A fresh account starts as not verified.
		waitFor(() -> "未认证".equals(((TextView) me.findViewById(R.id.tv_content)).getText().toString()));
		me.findViewById(R.id.autonym_layout).performClick();
		Activity intro = next(home);
		intro.findViewById(R.id.tv_card).performClick();
		// The intro screen finishes as it opens the picture screen.
		assertTrue(intro.isFinishing());
		ActivityController<AutonymPicActivity> auth = Robolectric.buildActivity(AutonymPicActivity.class,
				shadowOf(intro).getNextStartedActivity()).setup();
		final Activity pic = auth.get();
		pic.findViewById(R.id.comment).performClick();
		// Submitting with no pictures only shows a toast.
		assertEquals("你还没有上传认证图片，请上传", toast());

		// the add tile -> album -> both pictures; the picker comes back to this same screen (singleTask)
		GridView grid = (GridView) pic.findViewById(R.id.gridview);
		// The grid's first tile adds pictures and opens the photo/album dialog.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_Photo).performClick();
		Activity folders = next(pic);
		// The picture screen is stopped while the picker is in front.
		auth.pause().stop();
		ListView list = (ListView) folders.findViewById(R.id.id_list_dir);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity pics = next(folders);
		GridView shown = (GridView) pics.findViewById(R.id.id_gridView);
		shown.getChildAt(0).findViewById(R.id.id_item_image).performClick();
		shown.getChildAt(1).findViewById(R.id.id_item_image).performClick();
		pics.findViewById(R.id.count).performClick();
		// The picker returns by starting the picture screen again; because that screen is
		// singleTask, the existing instance is reused, so the same controller is resumed rather
		// than a new one built.
		assertEquals(AutonymPicActivity.class.getName(), nextName(pics));
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, pic.getPackageManager()
				.getActivityInfo(new ComponentName(pic, AutonymPicActivity.class), 0).launchMode);
		auth.restart().start().resume();
		ShadowLooper.idleMainLooper();
		// Three tiles: the two chosen pictures plus the add tile.
		assertEquals(3, ((GridView) pic.findViewById(R.id.gridview)).getAdapter().getCount());

		pic.findViewById(R.id.comment).performClick();
		// With pictures chosen, a card type is still required.
		assertEquals("请选择证件类型", toast());
		pic.findViewById(R.id.ll_tpye).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_card3).performClick();
		assertEquals(pic.getString(R.string.diolog_show_card3), text(pic, R.id.ll_tpye));
		pic.findViewById(R.id.comment).performClick();
		// Either the upload error toast or the success dialog ends the wait, and the assertion
		// below tells which.
		waitFor(() -> "上传图片出现异常!".equals(toast()) || "提交成功".equals(text(ShadowDialog.getLatestDialog(), R.id.tv_title)));

		Dialog submitted = ShadowDialog.getLatestDialog();
		assertEquals("我们会尽快审核你的认证信息", text(submitted, R.id.content));
		submitted.findViewById(R.id.join).performClick();
		assertTrue(pic.isFinishing());
		// Switching to another tab and back makes the me tab read the status again.
		home.findViewById(R.id.home_party).performClick();
		home.findViewById(R.id.home_my).performClick();
		waitFor(() -> "审核中".equals(((TextView) me.findViewById(R.id.tv_content)).getText().toString()));
	}

	@Test
	public void meTabShowsMyProfileOpensEachEntryAndFollowsTheReview() throws Exception {
		long a = register("13830000061", PW, "我自己", 1);
		final HomeActivity home = logIn("13830000061", PW);
		final View me = meTab(home);
		assertEquals("我自己", ((TextView) me.findViewById(R.id.name)).getText().toString());
		// The balance arrives after the tab is shown, so it is polled.
		waitFor(() -> "不宅币余额：0".equals(((TextView) me.findViewById(R.id.tv_yuer)).getText().toString()));
		assertEquals("未认证", ((TextView) me.findViewById(R.id.tv_content)).getText().toString());
		// A member without VIP has the invite row and the VIP logo hidden.
		assertEquals(View.GONE, me.findViewById(R.id.invite_layout).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.tv_viplogo).getVisibility());

		// The rows and screens arrays are parallel: the row at each index opens the screen at the
		// same index. The hidden invite row still reacts to performClick.
		int[] rows = { R.id.userHeader, R.id.party_layout, R.id.vip_layout, R.id.invite_layout, R.id.setting_layout,
				R.id.about_layout, R.id.autonym_layout, R.id.company_layout };
		Class<?>[] screens = { EditActivity.class, MyPartyActivity.class, VipActivity.class, InvitationActivity.class,
				SettingActivity.class, AboutBuZhaiActivity.class, AutonymActivity.class, AutonymComActivity.class };
		// nextName consumes each started intent, so every click is checked against only its own
		// screen.
		for (int i = 0; i < rows.length; i++) {
			me.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), nextName(home));
		}
		me.findViewById(R.id.state_layout).performClick();
		Intent states = shadowOf(home).getNextStartedActivity();
		assertEquals(MyStateActivity.class.getName(), states.getComponent().getClassName());
		assertEquals(a, states.getLongExtra("userId", 0));
		// The states row also passes my name, which the other user's page does not.
		assertEquals("我自己", states.getStringExtra("userName"));

		// company auth shows my company (none yet) and leads to the upload
		me.findViewById(R.id.company_layout).performClick();
		Activity company = next(home);
		assertEquals("未填写公司", text(company, R.id.company));
		company.findViewById(R.id.tv_card).performClick();
		assertEquals(AutonymPicActivity.class.getName(), nextName(company));

		// once something is under review the tab says so (refreshed by the changePhoto broadcast)
		// and the auth entry tells so, offering to send more
		Answer sent = new Answer();
		// Uploading an auth photo puts the account under review.
		BApi.sharedAPI().uploadAuthPhoto(home, png("id.png"), sent);
		assertEquals(200, sent.await().code);
		// The tab refreshes on this broadcast without being shown again.
		home.sendBroadcast(new Intent("com.brilarix.buzhai.changePhoto"));
		waitFor(() -> "审核中".equals(((TextView) me.findViewById(R.id.tv_content)).getText().toString()));
		me.findViewById(R.id.autonym_layout).performClick();
		Activity intro = next(home);
		Dialog reviewing = ShadowDialog.getLatestDialog();
		assertEquals(intro.getString(R.string.autonyming), text(reviewing, R.id.tv_title));
		// While under review, the intro screen shows a dialog whose button leads to uploading more
		// pictures.
		reviewing.findViewById(R.id.know).performClick();
		assertEquals(AutonymPicActivity.class.getName(), nextName(intro));

		// passed: the tab, on its next showing, says so and the entry opens the success page
		Profiles.review(a, true);
		home.findViewById(R.id.home_party).performClick();
		home.findViewById(R.id.home_my).performClick();
		waitFor(() -> "已认证".equals(((TextView) me.findViewById(R.id.tv_content)).getText().toString()));
		// Once approved, the edit button on the tab is visible.
		assertEquals(View.VISIBLE, me.findViewById(R.id.editBtn).getVisibility());
		me.findViewById(R.id.autonym_layout).performClick();
		Activity passed = next(home);
		assertEquals(AutonymSucessActivity.class, passed.getClass());
		passed.findViewById(R.id.back).performClick();
		assertTrue(passed.isFinishing());
	}

	@Test
	public void invitationNeedsAuthThenVipAndSharesMyOwnCode() throws Exception {
		long a = register("13830000071", PW, "邀请者", 0);
		HomeActivity home = logIn("13830000071", PW);
		// as MyFragment starts it (its row shows for members only)
		Intent fromMeTab = new Intent(home, InvitationActivity.class);
		Activity invite = Robolectric.buildActivity(InvitationActivity.class, fromMeTab).setup().get();
		assertEquals("邀请有礼", text(invite, R.id.type));
		// An unverified account gets a dialog that sends it to authentication and closes the
		// invitation screen.
		invite.findViewById(R.id.tv_invitation).performClick();
		Dialog notVerified = ShadowDialog.getLatestDialog();
		assertEquals(invite.getString(R.string.renzheng_ty5), text(notVerified, R.id.content));
		notVerified.findViewById(R.id.join).performClick();
		assertEquals(AutonymActivity.class.getName(), nextName(invite));
		assertTrue(invite.isFinishing());

		Answer sent = new Answer();
		BApi.sharedAPI().uploadAuthPhoto(home, png("id.png"), sent);
		assertEquals(200, sent.await().code);
		Profiles.review(a, true);
		final View me = meTab(home);
		waitFor(() -> "已认证".equals(((TextView) me.findViewById(R.id.tv_content)).getText().toString()));

		invite = Robolectric.buildActivity(InvitationActivity.class, fromMeTab).setup().get();
		invite.findViewById(R.id.tv_invitation).performClick();
		// Verified but not VIP, the button offers VIP instead.
		Dialog notVip = ShadowDialog.getLatestDialog();
		assertEquals(invite.getString(R.string.gotovip), text(notVip, R.id.tv_title));
		notVip.findViewById(R.id.know).performClick();
		assertEquals(VipActivity.class.getName(), nextName(invite));

		// from the VIP side the code is fetched and the share panel opens (no share client here)
		invite = Robolectric.buildActivity(InvitationActivity.class,
				new Intent(fromMeTab).putExtra("isVipActivity", "isVipActivity")).setup().get();
		assertEquals("邀请好友", text(invite, R.id.type));
		invite.findViewById(R.id.tv_invitation).performClick();
		// With no share client installed, sharing ends in the failure toast.
		waitFor(() -> "分享失败-1".equals(toast()));
		Answer first = new Answer(), again = new Answer();
		BApi.sharedAPI().getUserInvitation(home, first);
		BApi.sharedAPI().getUserInvitation(home, again);
		// The code is not empty and is the same on two calls, so each user keeps one code.
		assertTrue(first.await().json().getString("incode").length() > 0);
		assertEquals(first.json().getString("incode"), again.await().json().getString("incode"));
	}

	@Test
	public void aboutPagesAgreementShellsPickersAndTheOldMeTabWorkWhenStarted() throws Exception {
		register("13830000081", PW, "老用户", 1);
		HomeActivity home = logIn("13830000081", PW);
		meTab(home).findViewById(R.id.about_layout).performClick();
		Activity about = next(home);
		about.findViewById(R.id.funcution).performClick();
		assertEquals(FunctionActivity.class, next(about).getClass());
		about.findViewById(R.id.know_us).performClick();
		// The page is checked by searching its whole view tree for the text.
		assertTrue(shows(next(about).getWindow().getDecorView(), "认识我们"));
		about.findViewById(R.id.back).performClick();
		assertTrue(about.isFinishing());

		Activity register = Robolectric.buildActivity(RegisterNewUserActivityOne.class).setup().get();
		// the agreement is the second link in the line under the form
		TextView links = (TextView) register.findViewById(R.id.buzhai_xy);
		((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class)[1].onClick(links);
		Activity agreement = next(register);
		assertTrue(shows(agreement.getWindow().getDecorView(), "协议"));
		agreement.findViewById(R.id.back).performClick();
		assertTrue(agreement.isFinishing());

		// WXEntryActivity finishes itself during setup when started with no intent data.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
		assertTrue(shows(Robolectric.buildActivity(FabuPartryActivity.class).setup().get().getWindow().getDecorView(), "发布派对"));
		assertTrue(shows(Robolectric.buildActivity(Shareparty2ThreeAuthActivity.class).setup().get().getWindow()
				.getDecorView(), "分享派对"));

		// The pickers' callbacks write into this array, so the lambdas can report values back.
		final int[] got = new int[2];
		// A drag of 20 rows on a 150-200 wheel is expected to yield 170.
		new NumericPickerDialog(home, "身高", 150, 200, "cm", v -> got[0] = v).show();
		pick(ShadowDialog.getLatestDialog(), R.id.wheel, 20);
		assertEquals(170, got[0]);
		// The range picker reports both ends; dragging the first wheel 7 rows and the second 3
		// rows is expected to give 25 and 27.
		new NumericRangePickerDialog(home, "年龄", 18, 40, "岁", (min, max) -> { got[0] = min; got[1] = max; }).show();
		drag(ShadowDialog.getLatestDialog(), R.id.wheel1, 7);
		pick(ShadowDialog.getLatestDialog(), R.id.wheel2, 3);
		assertEquals(25, got[0]);
		assertEquals(27, got[1]);
		new ConditionRangePickerDialog(home, "学历", Constants.degrees, (min, max) -> { got[0] = min; got[1] = max; }).show();
		drag(ShadowDialog.getLatestDialog(), R.id.wheel1, 2);
		pick(ShadowDialog.getLatestDialog(), R.id.wheel2, 2);
		assertEquals(2, got[0]);
		assertEquals(3, got[1]);
		// For the time dialog, dragging the hour wheel 2 rows and the minute wheel 45 rows is
		// expected to give 20:15.
		new TimeDialog(home, (hour, minute) -> { got[0] = hour; got[1] = minute; }).show();
		drag(ShadowDialog.getLatestDialog(), R.id.wheel1, 2);
		pick(ShadowDialog.getLatestDialog(), R.id.wheel2, 45);
		assertEquals(20, got[0]);
		assertEquals(15, got[1]);

		PsersonFragment old = new PsersonFragment();
		// The old fragment is added into the home container, and the looper is idled so the commit
		// runs and its view exists.
		home.getSupportFragmentManager().beginTransaction().add(R.id.home_fragments, old).commit();
		ShadowLooper.idleMainLooper();
		assertEquals("老用户", ((TextView) old.getView().findViewById(R.id.name)).getText().toString());
		assertTrue(((TextView) old.getView().findViewById(R.id.age)).getText().toString().endsWith("岁"));
		old.getView().findViewById(R.id.setting_layout).performClick();
		assertEquals(SettingActivity.class.getName(), nextName(home));
	}

	/**
	 * Depth-first search: true as soon as any TextView at or below this view contains the text.
	 */
	static boolean shows(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The user page's popup: block, and yes. */
	static void block(Activity home, Activity page) {
		page.findViewById(R.id.msgBtn_layout).performClick();
		shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lay_Zan).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.join).performClick();
	}

	/** The device's pictures, as MediaStore lists them. */
	public static class Album extends ContentProvider {
		/**
		 * The list is static, so the provider instance Robolectric creates sees the files a test
		 * adds. Rows come out in the order added, and the list is shared by all tests in the JVM.
		 */
		static final List<File> pictures = new ArrayList<File>();

		public boolean onCreate() {
			return true;
		}

		/**
		 * Only the external images URI returns rows; any other URI gives an empty cursor with the
		 * requested columns. Each row has four values (name, path, folder path and folder name),
		 * and MatrixCursor.addRow throws unless the projection has exactly four columns.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
				for (File picture : pictures) {
					cursor.addRow(new Object[] { picture.getName(), picture.getPath(), picture.getParent(),
							picture.getParentFile().getName() });
				}
			}
			return cursor;
		}

		/**
		 * Only queries return data; type, insert, delete and update do nothing.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void editingMyProfileIsSavedShownOnTheMeTabAndSeenByOthers() throws Exception {
		long a = register("13830000021", PW, "编辑者", 0);
		register("13830000022", PW, "旁观者", 1);
		final HomeActivity home = logIn("13830000021", PW);
		final View me = meTab(home);
		waitFor(() -> "编辑者".equals(((TextView) me.findViewById(R.id.name)).getText().toString()));
		me.findViewById(R.id.userHeader).performClick();
		final Activity edit = next(home);

		// leaving with no company or school asks to go on editing; with an empty name it says so
		edit.findViewById(R.id.back).performClick();
		Dialog missing = ShadowDialog.getLatestDialog();
		assertEquals(edit.getString(R.string.dialog_party7), text(missing, R.id.content));
		missing.findViewById(R.id.join).performClick();
		EditText name = (EditText) edit.findViewById(R.id.edit_name);
		name.setText("");
		edit.findViewById(R.id.back).performClick();
		// With the name cleared, back shows this message and keeps the screen open.
		assertEquals("用户名不可以为空，填写你的用户名", text(ShadowDialog.getLatestDialog(), R.id.textView2));
		assertFalse(edit.isFinishing());

		// each picker and switch is saved as soon as it is chosen
		edit.findViewById(R.id.edit_degree).performClick();
		// One row down the degree wheel gives the degree shown below, and the choice is saved at
		// once, as its toast shows.
		pick(ShadowDialog.getLatestDialog(), R.id.wheel, 1);
		waitFor(() -> "学历修改成功".equals(toast()));
		assertEquals("硕士", text(edit, R.id.edit_degree));
		edit.findViewById(R.id.edit_business).performClick();
		// Six rows down the industry wheel give the culture/media industry.
		pick(ShadowDialog.getLatestDialog(), R.id.wheel, 6);
		waitFor(() -> "行业修改成功".equals(toast()));
		assertEquals("文化/传媒", text(edit, R.id.edit_business));
		edit.findViewById(R.id.edit_age).performClick();
		Dialog date = ShadowDialog.getLatestDialog();
		// it opens on the birthday of the log-in (1990-5-20); opened again, on the one picked, which OK keeps
		drag(date, R.id.wheel1, 3);
		drag(date, R.id.wheel2, 5);
		drag(date, R.id.wheel3, 5);
		date.findViewById(R.id.bt_commit).performClick();
		waitFor(() -> "出生日期修改成功".equals(toast()));
		assertEquals("1993-10-25", text(edit, R.id.edit_age));
		// Clearing toasts makes the next wait see a new toast rather than the identical one
		// already shown.
		ShadowToast.reset();
		edit.findViewById(R.id.edit_age).performClick();
		// Reopened, the dialog starts on 1993-10-25, and OK saves that same date.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_commit).performClick();
		waitFor(() -> "出生日期修改成功".equals(toast()));
		assertEquals("1993-10-25", text(edit, R.id.edit_age));
		// the 31st of a month that is shorter is its last day
		ShadowToast.reset();
		edit.findViewById(R.id.edit_age).performClick();
		date = ShadowDialog.getLatestDialog();
		// From October, -8 months gives February, and 25 + 6 gives day 31. Since 1993 is not a
		// leap year, February ends on the 28th.
		drag(date, R.id.wheel2, -8);
		drag(date, R.id.wheel3, 6);
		date.findViewById(R.id.bt_commit).performClick();
		waitFor(() -> "出生日期修改成功".equals(toast()));
		assertEquals("1993-2-28", text(edit, R.id.edit_age));
		edit.findViewById(R.id.currPosition).performClick();
		Dialog area = ShadowDialog.getLatestDialog();
		drag(area, R.id.wheel1, 2);
		drag(area, R.id.wheel2, 4);
		area.findViewById(R.id.bt_commit).performClick();
		waitFor(() -> "地区修改成功".equals(toast()));
		assertEquals("上海-浦东新区", text(edit, R.id.currPosition));
		edit.findViewById(R.id.openCompany).performClick();
		// The company becomes private, so the other user sees a not-public notice in place of the
		// company.
		waitFor(() -> "已修改为不公开".equals(toast()));
		edit.findViewById(R.id.male).performClick();
		waitFor(() -> "性别修改成功".equals(toast()));

		// typed fields are saved when leaving, through the unsaved-edits dialog
		name.requestFocus();
		name.setText("新名字");
		((EditText) edit.findViewById(R.id.edit_company)).setText("不宅科技");
		((EditText) edit.findViewById(R.id.edit_position)).setText("产品经理");
		((EditText) edit.findViewById(R.id.edit_myWord)).setText("周末爬山,看书");
		((EditText) edit.findViewById(R.id.edit_mySchool)).setText("北京大学");
		edit.findViewById(R.id.back).performClick();
		Dialog unsaved = ShadowDialog.getLatestDialog();
		assertEquals("您有编辑的信息未保存，确认退出么？", text(unsaved, R.id.content));
		// Confirming the unsaved-edits dialog saves the typed fields and closes the screen.
		unsaved.findViewById(R.id.join).performClick();
		waitFor(() -> "修改成功".equals(toast()));
		assertTrue(edit.isFinishing());
		waitFor(() -> "新名字".equals(((TextView) me.findViewById(R.id.name)).getText().toString()));

		// The second account views the edited profile from its own session.
		HomeActivity other = logIn("13830000022", PW);
		UserInfoActivity.startMe(other, a);
		final Activity page = next(other);
		waitFor(() -> "新名字".equals(text(page, R.id.name)));
		assertEquals("产品经理", text(page, R.id.job));
		assertEquals("该用户未公开公司信息", text(page, R.id.company));
		// a comma typed in a field doesn't shift the fields after it
		assertEquals("周末爬山，看书", text(page, R.id.signature));
		assertEquals("北京大学", text(page, R.id.school));
		assertEquals("硕士", text(page, R.id.degree));
		// The industry logo shows only the part after the slash of the chosen industry.
		assertEquals("传媒", text(page, R.id.party_business_logo));
		// February 28 falls in Pisces, so the sign follows the saved birthday.
		assertEquals("双鱼座", text(page, R.id.xingzuo));
		assertEquals("上海-浦东新区", text(page, R.id.currPosition));
	}

	/** The me tab of the home screen, shown. */
	static View meTab(HomeActivity home) throws Exception {
		// Clicking the tab, then idling the looper, lets its fragment transaction finish; the view
		// returned is whichever fragment now fills the container.
		home.findViewById(R.id.home_my).performClick();
		ShadowLooper.idleMainLooper();
		return home.getSupportFragmentManager().findFragmentById(R.id.home_fragments).getView();
	}

	/** Drags a picker's wheel up by some rows, as a finger does, and lets go. */
	static void drag(Dialog dialog, int wheelId, int rows) throws Exception {
		WheelView wheel = (WheelView) dialog.findViewById(wheelId);
		// getItemHeight is private, so it is read through reflection.
		Method height = WheelView.class.getDeclaredMethod("getItemHeight");
		height.setAccessible(true);
		// The drag distance is rows times the row height in pixels; a negative rows value drags
		// downward.
		int dy = rows * (Integer) height.invoke(wheel);
		// The finger goes down at y=500, moves up by dy and lifts at the same point, with events
		// 0, 1000 and 2000 ms apart.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, 10, 500 - dy, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 10, 500 - dy, 0));
	}

	/** Drags a one-wheel picker to a row and commits. */
	static void pick(Dialog dialog, int wheelId, int rows) throws Exception {
		// The picker's OK button applies the row the wheel stopped on.
		drag(dialog, wheelId, rows);
		dialog.findViewById(R.id.bt_commit).performClick();
	}

	/** A small picture in the app's cache dir. */
	static File png(String name) throws Exception {
		// The name may include a folder, such as DCIM/a.png, and mkdirs creates that folder so
		// Album reports it as the parent.
		File file = new File(BApplication.mApp.getCacheDir(), name);
		file.getParentFile().mkdirs();
		// Every picture is a 40x40 square of one colour.
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 80, 60));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		// The stream is closed before returning, so the file is complete when it is uploaded or
		// listed.
		out.close();
		return file;
	}
}
