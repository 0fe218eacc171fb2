/*
 * Runs the app's account flows in Robolectric against the server that AppTest starts: sign-up,
 * log-in, log-out, forgotten and changed passwords, message alerts, and the checks that refuse bad
 * input. Each test moves between screens by taking the intent a screen started and building that
 * activity (next, waitNext), then types into fields and clicks views. Server replies arrive on
 * other threads, so waitFor, waitForToast and waitForChatUser poll the main looper until the
 * expected state shows. Store is registered under the "media" and "sms" authorities and keeps the
 * rows a test inserts, so the screens can find a gallery picture or read an incoming SMS. Every
 * test registers its own phone numbers because the server keeps its users across tests.
 */
package com.brilarix.buzhai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brilarix.buzhai.activity.AgreementActivity;
import com.brilarix.buzhai.activity.ChangePasswordActivity;
import com.brilarix.buzhai.activity.EditActivity;
import com.brilarix.buzhai.activity.FindPwdActivity;
import com.brilarix.buzhai.activity.GeneralPortraitActivity;
import com.brilarix.buzhai.activity.HomeActivity;
import com.brilarix.buzhai.activity.LoginActivity;
import com.brilarix.buzhai.activity.RegisterNewUserActivityOne;
import com.brilarix.buzhai.activity.RegisterNewUserActivityThree;
import com.brilarix.buzhai.activity.RegisterNewUserActivityTwo;
import com.brilarix.buzhai.checkphoto.PhotoListActivity;
import com.brilarix.buzhai.checkphoto.PicsActivity;
import com.brilarix.buzhai.utils.AES256Encryption;
import com.brilarix.buzhai.utils.SettingUtils;
import com.easemob.chat.EMChatManager;

import bzserver.Accounts;

/** The account jobs, each from the start command against the server replacement. Phones 13800000000-13800009999. */
public class AccountsTest extends AppTest {

	/**
	 * Walks the full sign-up. It follows both links, refuses an empty phone and a wrong code, and
	 * checks that a rebuilt screen still refuses. Then it picks a gallery photo through album,
	 * grid and crop, and fills the profile. It ends by checking that the server and the edit
	 * screen hold what was entered.
	 */
	@Test
	public void newUserRegistersWithAGalleryPhotoAndLandsHomeLoggedIn() throws Exception {
		Activity login = Start.launch();
		// Only login is finished here. Activities started from it are read back through its
		// shadow, so next(login) builds the first sign-up step.
		clickLink((TextView) login.findViewById(R.id.tv_goregist), "注册");
		assertTrue(login.isFinishing());
		RegisterNewUserActivityOne one = (RegisterNewUserActivityOne) next(login);
		// The agreement link is found by its visible text, taken from the same string resource the
		// screen uses.
		clickLink((TextView) one.findViewById(R.id.buzhai_xy), one.getString(R.string.buzhai_login_bt2));
		assertEquals(AgreementActivity.class, next(one).getClass());

		type(one, R.id.mobile, "13800000001");
		type(one, R.id.password, "secret1");
		final TextView getCode = (TextView) one.findViewById(R.id.auth_get_Ver_Btn);
		getCode.performClick();
		// A running countdown shows a text ending in the seconds suffix, so a request for a code
		// has gone out.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return getCode.getText().toString().endsWith("S后重新获取");
			}
		});
		// 下一步 with the phone cleared ends the count, and a code can be asked for again
		type(one, R.id.mobile, "");
		// With the phone cleared, the click must stop at the empty-phone toast and also end the
		// countdown, which the next wait relies on.
		one.findViewById(R.id.changePwdOrRegNext).performClick();
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return getCode.isEnabled();
			}
		});
		type(one, R.id.mobile, "13800000001");
		// The server keeps each number's last SMS text in Accounts.sms. Dropping every non-digit
		// leaves the code itself.
		String code = Accounts.sms.get("13800000001").replaceAll("[^0-9]", "");
		// Types a code sure to differ from the real one. If the sent code were 111111 the test
		// types 222222, and otherwise it types 111111.
		type(one, R.id.veri, code.equals("111111") ? "222222" : "111111");
		one.findViewById(R.id.changePwdOrRegNext).performClick();
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(one).getNextStartedActivity());
		// made again (the phone turned), the screen still expects the code that was sent
		Bundle saved = new Bundle();
		// Saves the screen's state as the system would on rotation. The restored EditTexts then
		// hold the phone and the wrong code, so the rebuilt screen must not move on either.
		ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(one, saved);
		Activity turned = Robolectric.buildActivity(RegisterNewUserActivityOne.class).setup(saved).get();
		turned.findViewById(R.id.changePwdOrRegNext).performClick();
		assertNull(shadowOf(turned).getNextStartedActivity());
		type(one, R.id.veri, code);
		one.findViewById(R.id.changePwdOrRegNext).performClick();
		// With the right code the first step starts step three, skipping step two. The intent is
		// used to build that activity.
		Intent toThree = shadowOf(one).getNextStartedActivity();
		ActivityController<RegisterNewUserActivityThree> threeC = Robolectric.buildActivity(
				RegisterNewUserActivityThree.class, toThree).setup();
		RegisterNewUserActivityThree three = threeC.get();

		// 头像：相册 → 图片 → 裁剪
		File picture = picture(three);
		// A media row pointing at the PNG in a DCIM bucket, so the album list finds one folder
		// with one picture.
		ContentValues media = new ContentValues();
		media.put("_id", 1);
		media.put("_data", picture.getPath());
		media.put("bucket_id", "7");
		media.put("bucket_display_name", "DCIM");
		// Store must be registered before the insert so the resolver reaches it. The mounted state
		// lets the screen take the gallery path.
		Robolectric.setupContentProvider(Store.class, "media");
		three.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		three.findViewById(R.id.photo).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.item_popupwindows_Photo).performClick();
		// The register screen goes to the background, as when the album screen covers it. Later it
		// is restarted in the order Android uses on return.
		threeC.pause().stop();
		PhotoListActivity albums = (PhotoListActivity) next(three);
		AdapterView<?> list = (AdapterView<?>) albums.findViewById(R.id.id_list_dir);
		// Opening the first (only) folder makes the album screen start the picture grid. That
		// intent is built directly.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ActivityController<PicsActivity> picsC = Robolectric.buildActivity(PicsActivity.class,
				shadowOf(albums).getNextStartedActivity()).setup();
		AdapterView<?> grid = (AdapterView<?>) picsC.get().findViewById(R.id.id_gridView);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.id_item_image).performClick();
		// Tapping the image selects it, and the count view confirms the choice. Both picker
		// screens must then finish.
		picsC.get().findViewById(R.id.count).performClick();
		assertTrue(albums.isFinishing() && picsC.get().isFinishing());
		// Pause the picker, resume the register screen, then stop and destroy the picker, matching
		// the lifecycle order when returning to an activity.
		picsC.pause();
		threeC.restart().start().resume();
		picsC.stop().destroy();
		// After the picker returns, the register screen starts the crop screen. Its result is fed
		// back by hand because these activities are built separately.
		Intent toCrop = shadowOf(three).getNextStartedActivity();
		GeneralPortraitActivity crop = Robolectric.buildActivity(GeneralPortraitActivity.class, toCrop).setup().get();
		crop.findViewById(R.id.use).performClick();
		shadowOf(three).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

		// 资料
		type(three, R.id.userName, "阿宅");
		three.findViewById(R.id.regTypeFemaleLay).performClick();
		three.findViewById(R.id.age).performClick();
		// Moves the dialog's wheel2 two steps before committing. The birthday this gives is the
		// one asserted at the end of the test.
		ProfilesTest.drag(ShadowDialog.getLatestDialog(), R.id.wheel2, 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_commit).performClick();
		three.findViewById(R.id.xueli).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_commit).performClick();
		three.findViewById(R.id.business).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_commit).performClick();
		type(three, R.id.position, "设计师");
		print(three);
		three.findViewById(R.id.regBtn).performClick();

		// 注册后进首页，头像上传后再进一次
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return String.valueOf(SettingUtils.getInstance().getMyHeaderUrl()).startsWith("headphoto_");
			}
		});
		// Two home intents are started, one after registering and one after the upload.
		// getNextStartedActivity hands them back in turn.
		Intent second = shadowOf(three).getNextStartedActivity();
		assertTrue(second.getBooleanExtra("register_success", false));
		assertEquals(HomeActivity.class.getName(), shadowOf(three).getNextStartedActivity().getComponent().getClassName());
		long id = SettingUtils.getInstance().getMyUserId();
		assertTrue(id > 0);
		waitForChatUser(String.valueOf(id));
		// Home is built from the register_success intent so it runs with that flag.
		Robolectric.buildActivity(HomeActivity.class, second).setup();
		// 服务端存下的资料和头像
		Answer again = new Answer();
		// A separate log-in through BApi reads back the stored user. Both values are encrypted, as
		// the app sends them.
		BApi.sharedAPI().userLogin(three, AES256Encryption.encrypt("13800000001"), AES256Encryption.encrypt("secret1"), again);
		JSONObject user = again.await().json().getJSONObject("user");
		assertEquals(id, user.getLong("id"));
		assertEquals("阿宅", user.getString("username"));
		// The female option was chosen above, and the server holds it as 0.
		assertEquals(0, user.getInt("gender"));
		assertEquals("设计师", user.getString("position"));
		assertEquals(SettingUtils.getInstance().getMyHeaderUrl(), user.getString("headPhotoUrl"));
		// the profile's birthday picker opens on the birthday given here (1992-9-5), which OK keeps
		Activity edit = Robolectric.buildActivity(EditActivity.class).setup().get();
		edit.findViewById(R.id.edit_age).performClick();
		// Committing the dialog unchanged keeps the picker's starting date. The edit screen then
		// shows the birthday saved at sign-up.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_commit).performClick();
		waitForToast("出生日期修改成功");
		assertEquals("1992-9-5", ((TextView) edit.findViewById(R.id.edit_age)).getText().toString());
	}

	/**
	 * Checks that a log-in survives a relaunch and that log-out clears the user id and the chat
	 * user. The log-in screen reopened afterwards is filled with the saved phone and password.
	 */
	@Test
	public void userLogsInStartsAgainAtHomeLogsOutAndLogsInWithTheSavedPassword() throws Exception {
		long id = register("13800000011", "secret11", "小甲", 1);
		Activity login = Start.launch();
		type(login, R.id.userName, "13800000011");
		type(login, R.id.passWord, "secret11");
		login.findViewById(R.id.login).performClick();
		// waitNext consumes the home intent from the log-in screen, so a later waitNext on that
		// screen waits for a new one.
		Activity home = Robolectric.buildActivity(HomeActivity.class, waitNext(login)).setup().get();
		assertEquals(id, SettingUtils.getInstance().getMyUserId());
		waitForChatUser(String.valueOf(id));

		// 再次启动直接进首页
		assertEquals(HomeActivity.class, Start.launch().getClass());

		// 我的 → 设置 → 退出登录
		Activity setting = settings(home);
		setting.findViewById(R.id.logout).performClick();
		// Log-out posts work to the main looper. It is run before the finishing and cleared-state
		// checks.
		ShadowLooper.idleMainLooper();
		assertTrue(home.isFinishing());
		assertNull(EMChatManager.getInstance().getCurrentUser());
		assertEquals(0, SettingUtils.getInstance().getMyUserId());
		login = next(setting);
		assertEquals(LoginActivity.class, login.getClass());
		print(login);
		assertEquals("13800000011", ((TextView) login.findViewById(R.id.userName)).getText().toString());
		assertEquals("secret11", ((TextView) login.findViewById(R.id.passWord)).getText().toString());
		login.findViewById(R.id.login).performClick();
		assertEquals(HomeActivity.class.getName(), waitNext(login).getComponent().getClassName());
		assertEquals(id, SettingUtils.getInstance().getMyUserId());
		waitForChatUser(String.valueOf(id));
	}

	/**
	 * Mutes alerts for the first user, logs out and logs in as the second. The voice setting must
	 * be back to 1 (ring), and an upload must still be accepted for the new session.
	 */
	@Test
	public void anotherUserLoggingInWipesTheFirstOnesDataAndKeepsHisSession() throws Exception {
		register("13800000021", "secret21", "小乙", 1);
		long second = register("13800000022", "secret22", "小丙", 0);
		Activity setting = settings(logInAndChat("13800000021", "secret21"));
		setting.findViewById(R.id.msgAdvoice).performClick();
		next(setting).findViewById(R.id.voice_Mute).performClick();
		setting.findViewById(R.id.logout).performClick();
		Activity login = next(setting);
		type(login, R.id.userName, "13800000022");
		type(login, R.id.passWord, "secret22");
		login.findViewById(R.id.login).performClick();
		waitNext(login);
		waitForChatUser(String.valueOf(second));
		assertEquals(second, SettingUtils.getInstance().getMyUserId());
		assertEquals("小丙", SettingUtils.getInstance().getMyUsername());
		assertEquals(1, SettingUtils.getInstance().getVoiceSetting());
		Answer photo = new Answer();
		BApi.sharedAPI().uploadHeadphoto(login, picture(login), photo);
		// The reply body is the assertion message, so a failure shows what the server said.
		assertEquals(photo.body, 200, photo.await().code);
	}

	/**
	 * Resets the password from the log-in screen using the code the screen reads from an inserted
	 * inbox SMS, then logs in with the last new password.
	 */
	@Test
	public void forgottenPasswordIsResetWithTheCodeReadFromTheSms() throws Exception {
		long id = register("13800000031", "secret31", "小丁", 1);
		Activity login = Start.launch();
		// The "sms" authority is served by Store, so the screen's inbox query and delete reach
		// this test's rows.
		Robolectric.setupContentProvider(Store.class, "sms");
		// the screen fills in the code each time it opens in one run of the app: the password is reset twice, after a
		// first visit that is left while the code counts down, which ends the count: the app's tasks behind it run at once
		for (int i = 0; i <= 2; i++) {
			login.findViewById(R.id.forget_PassWord).performClick();
			Activity find = next(login);
			type(find, R.id.mobile, "13800000031");
			final TextView getCode = (TextView) find.findViewById(R.id.auth_get_Ver_Btn);
			getCode.performClick();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// While counting down the button shows only digits, which proves the request
					// went out.
					return getCode.getText().toString().matches("[0-9]+");
				}
			});
			if (i == 0) {
				find.findViewById(R.id.back).performClick();
				ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(find);
				// AsyncTask.execute runs tasks one at a time, so this empty task finishes only
				// after every task queued before it. Waiting for it drains the screen's pending
				// work.
				final AsyncTask<Void, Void, Void> behind = new AsyncTask<Void, Void, Void>() {
					protected Void doInBackground(Void... none) {
						return null;
					}
				}.execute();
				waitFor(new Callable<Boolean>() {
					public Boolean call() {
						return behind.getStatus() == AsyncTask.Status.FINISHED;
					}
				});
				continue;
			}
			// 过一会儿短信到了手机的收件箱
			Thread.sleep(300);
			ShadowLooper.idleMainLooper();
			ContentValues sms = new ContentValues();
			// Using _id = i gives each inserted SMS a distinct id, which the screen uses to delete
			// it.
			sms.put("_id", i);
			sms.put("body", Accounts.sms.get("13800000031"));
			sms.put("date", System.currentTimeMillis());
			find.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
			final TextView code = (TextView) find.findViewById(R.id.veri);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return code.getText().length() > 0;
				}
			});
			assertEquals(Accounts.sms.get("13800000031").replaceAll("[^0-9]", ""), code.getText().toString());
			assertEquals("成功获取验证码!", ShadowToast.getTextOfLatestToast());
			// the SMS that was read is gone from the inbox
			assertNull(find.getContentResolver().query(Uri.parse("content://sms/inbox"), null, null, null, null));
			print(find);
			type(find, R.id.new_password, "newpass3" + i);
			find.findViewById(R.id.changePwdOrRegNext).performClick();
			waitForToast("密码修改成功");
			assertTrue(find.isFinishing());
			// The finished screen is destroyed so its observers and timers do not act on the next
			// round's SMS.
			ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(find);
		}
		type(login, R.id.userName, "13800000031");
		type(login, R.id.passWord, "newpass32");
		login.findViewById(R.id.login).performClick();
		assertEquals(HomeActivity.class.getName(), waitNext(login).getComponent().getClassName());
		waitForChatUser(String.valueOf(id));
	}

	/**
	 * Changes the password in settings, refusing a wrong old one first. The log-in screen reached
	 * by log-out must show the new password, and it must log in.
	 */
	@Test
	public void passwordIsChangedFromSettingsAndTheNewOneLogsIn() throws Exception {
		register("13800000041", "secret41", "小戊", 0);
		Activity setting = settings(logInAndChat("13800000041", "secret41"));
		setting.findViewById(R.id.changePassword).performClick();
		Activity change = next(setting);
		type(change, R.id.old_password, "wrong41");
		type(change, R.id.new_password, "newpass41");
		change.findViewById(R.id.next).performClick();
		assertEquals("原始密码有误", ShadowToast.getTextOfLatestToast());
		type(change, R.id.old_password, "secret41");
		change.findViewById(R.id.next).performClick();
		waitForToast("密码修改成功");
		assertTrue(change.isFinishing());
		setting.findViewById(R.id.logout).performClick();
		Activity login = next(setting);
		assertEquals("newpass41", ((TextView) login.findViewById(R.id.passWord)).getText().toString());
		login.findViewById(R.id.login).performClick();
		assertEquals(HomeActivity.class.getName(), waitNext(login).getComponent().getClassName());
		waitForChatUser(String.valueOf(SettingUtils.getInstance().getMyUserId()));
	}

	/**
	 * Ring starts checked. Vibrate stores 2 and mute stores 0, and reopening the screen shows
	 * mute. The feedback entry only shows a toast.
	 */
	@Test
	public void messageAlertIsSavedAndFeedbackSaysItsServiceIsAway() throws Exception {
		register("13800000051", "secret51", "小己", 1);
		Activity setting = settings(logInAndChat("13800000051", "secret51"));
		setting.findViewById(R.id.msgAdvoice).performClick();
		Activity advice = next(setting);
		assertTrue(((RadioButton) advice.findViewById(R.id.voice_Ring)).isChecked());
		advice.findViewById(R.id.voice_Shock).performClick();
		assertEquals(2, SettingUtils.getInstance().getVoiceSetting());
		advice.findViewById(R.id.voice_Mute).performClick();
		assertEquals(0, SettingUtils.getInstance().getVoiceSetting());
		setting.findViewById(R.id.msgAdvoice).performClick();
		assertTrue(((RadioButton) next(setting).findViewById(R.id.voice_Mute)).isChecked());
		setting.findViewById(R.id.feedback).performClick();
		assertEquals("反馈服务暂不可用", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A visitor with no log-in who taps the me tab gets a chooser screen whose two buttons open
	 * log-in and registration.
	 */
	@Test
	public void visitorOnTheMeTabChoosesLogInOrRegister() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_my).performClick();
		Activity choose = next(home);
		print(choose);
		choose.findViewById(R.id.login).performClick();
		assertEquals(LoginActivity.class, next(choose).getClass());
		choose.findViewById(R.id.reg_newUser).performClick();
		assertEquals(RegisterNewUserActivityOne.class, next(choose).getClass());
	}

	/**
	 * Step two is built directly with the phone extra. It rejects a nickname starting with an
	 * underscore and then mismatched passwords, and finally passes phone, name and password to
	 * step three.
	 */
	@Test
	public void registerStepTwoChecksTheNameAndPasswordsThenGoesToTheProfile() throws Exception {
		Activity two = Robolectric.buildActivity(RegisterNewUserActivityTwo.class,
				new Intent().putExtra("phoneNum", "13800000061")).setup().get();
		type(two, R.id.userName, "_阿宅");
		two.findViewById(R.id.next).performClick();
		assertEquals("昵称包含2到8个汉字、数字、字母，不能以下划线开头和结尾", ShadowToast.getTextOfLatestToast());
		type(two, R.id.userName, "阿宅");
		type(two, R.id.password, "secret61");
		type(two, R.id.confrimPassword, "secret62");
		two.findViewById(R.id.next).performClick();
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		type(two, R.id.confrimPassword, "secret61");
		two.findViewById(R.id.next).performClick();
		Intent three = shadowOf(two).getNextStartedActivity();
		assertEquals(RegisterNewUserActivityThree.class.getName(), three.getComponent().getClassName());
		assertEquals("13800000061", three.getStringExtra("phoneNum"));
		assertEquals("阿宅", three.getStringExtra("userName"));
		assertEquals("secret61", three.getStringExtra("password"));
	}

	/**
	 * Covers empty fields, a wrong password and an unregistered number (…79), none of which may
	 * start a screen or set a user id. It also covers the two extras the log-in screen can be
	 * started with.
	 */
	@Test
	public void logInRefusesMissingWrongAndUnknownAndShowsTheNoticesItIsStartedWith() throws Exception {
		register("13800000071", "secret71", "小庚", 1);
		Activity login = Start.launch();
		login.findViewById(R.id.login).performClick();
		assertEquals("请填写完整的手机号和密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.userName, "13800000071");
		type(login, R.id.passWord, "wrong71");
		login.findViewById(R.id.login).performClick();
		waitForToast("登录 出错");
		// Both failures show the same toast. Clearing it makes the second wait see a new toast,
		// not the first.
		ShadowToast.reset();
		type(login, R.id.userName, "13800000079");
		type(login, R.id.passWord, "secret71");
		login.findViewById(R.id.login).performClick();
		waitForToast("登录 出错");
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(0, SettingUtils.getInstance().getMyUserId());

		// isAutoLogout makes the screen show a dialog, while the isloginout extra gives a toast
		// instead.
		Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("isAutoLogout", true)).setup();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		Start.print(notice.getWindow().getDecorView());
		Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("isloginout", "isloginout")).setup();
		assertEquals("你的账号在另一台机器登陆了", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A code is refused for a phone already registered and for an unknown one on the reset screen.
	 * The profile step then names each missing field in order: photo, nickname, education, gender,
	 * and a position that is too long.
	 */
	@Test
	public void codesAreRefusedForTakenOrUnknownPhonesAndTheProfileNeedsEveryField() throws Exception {
		register("13800000081", "secret81", "小辛", 0);
		Activity one = Robolectric.buildActivity(RegisterNewUserActivityOne.class).setup().get();
		type(one, R.id.mobile, "13800000081");
		type(one, R.id.password, "secret81");
		final View getCode = one.findViewById(R.id.auth_get_Ver_Btn);
		getCode.performClick();
		// The button is enabled again once the server's refusal arrives, so the wait marks the
		// reply.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return getCode.isEnabled();
			}
		});
		type(one, R.id.veri, "123456");
		one.findViewById(R.id.changePwdOrRegNext).performClick();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		Activity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
		type(find, R.id.mobile, "13800000089");
		find.findViewById(R.id.auth_get_Ver_Btn).performClick();
		waitForToast("该用户不存在");

		// 头像：拍照 → 系统裁剪
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Store.class, "media");
		Activity three = Robolectric.buildActivity(RegisterNewUserActivityThree.class, new Intent()
				.putExtra("phoneNum", "13800000082").putExtra("password", "secret82")).setup().get();
		three.findViewById(R.id.regBtn).performClick();
		assertEquals("请选择头像", ShadowToast.getTextOfLatestToast());
		three.findViewById(R.id.photo).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.item_popupwindows_camera).performClick();
		// The camera intent carries the output URI. The test places the PNG at that path before
		// returning RESULT_OK, as a camera would.
		Intent camera = shadowOf(three).getNextStartedActivityForResult().intent;
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(three).renameTo(new File(shot.getPath()));
		shadowOf(three).receiveResult(camera, Activity.RESULT_OK, null);
		// With a photo taken, the screen starts the system crop on the same file. The crop's
		// result is a 200×200 bitmap in the "data" extra.
		Intent crop = shadowOf(three).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(shot, crop.getData());
		shadowOf(three).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		three.findViewById(R.id.regBtn).performClick();
		assertEquals("请设置昵称", ShadowToast.getTextOfLatestToast());
		type(three, R.id.userName, "阿宅");
		three.findViewById(R.id.regBtn).performClick();
		assertEquals("请选择学历", ShadowToast.getTextOfLatestToast());
		three.findViewById(R.id.xueli).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_commit).performClick();
		three.findViewById(R.id.regBtn).performClick();
		assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
		three.findViewById(R.id.regTypeMaleLay).performClick();
		three.findViewById(R.id.age).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_commit).performClick();
		three.findViewById(R.id.business).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_commit).performClick();
		type(three, R.id.position, "高级软件开发工程师兼架构");
		three.findViewById(R.id.regBtn).performClick();
		assertEquals("职位过长", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Four changes in a row: the server accepts the first three and refuses the fourth.
	 */
	@Test
	public void passwordChangesStopAfterThreeADay() throws Exception {
		register("13800000091", "secret91", "小壬", 1);
		logInAndChat("13800000091", "secret91");
		String old = "secret91";
		for (int i = 1; i <= 4; i++) {
			// Each attempt must match its own toast. Without the reset, the earlier success toast
			// could satisfy the wait.
			ShadowToast.reset();
			Activity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
			type(change, R.id.old_password, old);
			type(change, R.id.new_password, "newpass9" + i);
			change.findViewById(R.id.next).performClick();
			waitForToast(i <= 3 ? "密码修改成功" : "一天内最多只能修改3次密码");
			old = "newpass9" + i;
		}
	}

	// ---------------------------------------------------------------------------------------

	static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The settings screen, reached from home through the "me" tab. */
	static Activity settings(Activity home) throws Exception {
		// Idling lets the me tab show its layout before setting_layout is clicked.
		home.findViewById(R.id.home_my).performClick();
		ShadowLooper.idleMainLooper();
		home.findViewById(R.id.setting_layout).performClick();
		return next(home);
	}

	/** Logs in (AppTest.logIn) and waits for the chat log-in that follows it. */
	static HomeActivity logInAndChat(String mobile, String password) throws Exception {
		HomeActivity home = logIn(mobile, password);
		// The user id is set once log-in returns, but the chat log-in finishes later. Tests that
		// log out or switch users need it done first.
		waitForChatUser(String.valueOf(SettingUtils.getInstance().getMyUserId()));
		return home;
	}

	static void waitForChatUser(final String user) throws Exception {
		// Compared with the chat manager's current user, which after log-in is the app's user id
		// as a string.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return user.equals(EMChatManager.getInstance().getCurrentUser());
			}
		});
	}

	/** A small PNG in the app's files, as a picture on the phone. */
	static File picture(Activity screen) throws Exception {
		// Written under the app's external files folder in DCIM, with parent folders created. It
		// is a 120×160 PNG of one colour, so callers can use it as a gallery or camera file.
		File picture = new File(screen.getExternalFilesDir(null), "DCIM/face.png");
		picture.getParentFile().mkdirs();
		Bitmap face = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
		face.eraseColor(Color.rgb(200, 120, 40));
		FileOutputStream out = new FileOutputStream(picture);
		face.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return picture;
	}

	/** The phone's own stores (SMS, pictures) as a test fills them: rows as inserted, newest first, deleted by _id. */
	public static class Store extends ContentProvider {
		/**
		 * Rows for one registered authority, in insert order. Each Store instance holds its own
		 * list.
		 */
		private final ArrayList<ContentValues> rows = new ArrayList<ContentValues>();

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Returns null when empty or when the requested columns are not all in the first row's
			// keys. The first row's keys also name the columns when no projection is given.
			if (rows.isEmpty() || projection != null && !rows.get(0).keySet().containsAll(Arrays.asList(projection))) {
				return null;
			}
			String[] columns = projection != null ? projection : rows.get(0).keySet().toArray(new String[0]);
			MatrixCursor cursor = new MatrixCursor(columns);
			// Iterates from the end so the newest row comes first, as in an inbox sorted by date.
			for (int i = rows.size() - 1; i >= 0; i--) {
				Object[] row = new Object[columns.length];
				for (int c = 0; c < columns.length; c++) {
					row[c] = rows.get(i).get(columns[c]);
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			// Notifying the URI is how a screen observing the inbox learns that an SMS came in.
			getContext().getContentResolver().notifyChange(uri, null);
			// The id is the new row count, so the first insert gets 1. It is not read from the
			// row's _id.
			return ContentUris.withAppendedId(uri, rows.size());
		}

		public boolean onCreate() {
			return true;
		}

		/** The media scanner, asked about a camera's output file (arg), hands back its file address */
		public Bundle call(String method, String arg, Bundle extras) {
			// Returns a file URI for the path in arg, for the media scanner call on a camera
			// output file.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Matches only a selection written exactly as "_id=" plus the row's value, for example
		 * "_id=1". At most one row is removed per call, and 0 is returned if none matches.
		 */
		public int delete(Uri uri, String selection, String[] args) {
			for (ContentValues row : rows) {
				if (selection.equals("_id=" + row.get("_id"))) {
					rows.remove(row);
					return 1;
				}
			}
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Taps the part of a text that reads word, as a finger on a link span would. */
	static void clickLink(TextView view, String word) {
		// The text must be a Spanned holding ClickableSpans. The first span whose covered text
		// equals word is clicked, and the error lists the whole text if none does.
		Spanned text = (Spanned) view.getText();
		for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
			if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(word)) {
				span.onClick(view);
				return;
			}
		}
		throw new AssertionError("no link " + word + " in " + text);
	}

	/** Waits for the screen to start another one; returns its intent. */
	static Intent waitNext(final Activity from) throws Exception {
		// A one-slot array carries the intent out of the anonymous Callable. Each poll consumes
		// the started intent, so the one found is kept.
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/**
	 * Prints the screen's name and its view tree through Start.print.
	 */
	static void print(Activity screen) {
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		Start.print(screen.getWindow().getDecorView());
	}
}
