/*
 * Each test drives the app's screens under Robolectric, logging users in one after another on the
 * same phone. It then reads what the screens show by building list rows through their adapters.
 * Messages from a user's other phone are made with the phone helpers, which post form-encoded
 * requests to the chat server under BApi.SERVER, and push fakes the broadcast the push receiver
 * gets. Asynchronous effects are awaited with waitFor over small Callables such as text. The hooks
 * that players installs on ShadowMediaPlayer are static, so they cover every player the app
 * creates after the call.
 */
package com.brilarix.buzhai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.Spanned;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brilarix.buzhai.activity.ChatActivity;
import com.brilarix.buzhai.activity.ChatActivityXZ;
import com.brilarix.buzhai.activity.ContactsActivity;
import com.brilarix.buzhai.activity.GifActivity;
import com.brilarix.buzhai.activity.HomeActivity;
import com.brilarix.buzhai.activity.LoginActivity;
import com.brilarix.buzhai.activity.ShowLivingPicturesActivity;
import com.brilarix.buzhai.activity.UserInfoActivity;
import com.brilarix.buzhai.fragment.ChatFragment;
import com.brilarix.buzhai.fragment.ConversationListFragment;
import com.brilarix.buzhai.db.ChatHistoryDbManager;
import com.brilarix.buzhai.receiver.GetuiMessageReceiver;
import com.brilarix.buzhai.utils.AES256Encryption;
import com.brilarix.buzhai.utils.SettingUtils;
import com.brilarix.buzhai.view.VerticalImageSpan;

import bzserver.Chat;

/**
 * Chat between two users on one phone (the test logs them in in turn), the notices of the system
 * accounts, the log-in elsewhere, the push binding and pushes, and the older chat screens.
 * A user's other phone is played by posting to the chat server as the chat client does.
 */
public class ChatTest extends AppTest {

	@Test
	public void aMemberWritesFromAProfileTheOtherSeesItAtHomeReadsAndAnswers() throws Exception {
		long a = register("13840000001", "chat01", "阿甲", 1);
		long b = register("13840000002", "chat02", "阿乙", 2);
		HomeActivity home = AccountsTest.logInAndChat("13840000001", "chat01");
		UserInfoActivity.startMe(home, b);
		Activity profile = next(home);
		profile.findViewById(R.id.Chat).performClick();
		// not a member and never chatted with him: the membership dialog instead, which leads to paying
		assertNull(shadowOf(profile).getNextStartedActivity());
		// Joining leads to the payment screen, and PartiesTest.pay completes the payment there.
		ShadowDialog.getLatestDialog().findViewById(R.id.join).performClick();
		PartiesTest.pay(next(profile));

		// A fresh log-in after paying; this time the chat button must start ChatActivity, which
		// the cast below requires.
		home = AccountsTest.logInAndChat("13840000001", "chat01");
		UserInfoActivity.startMe(home, b);
		profile = next(home);
		profile.findViewById(R.id.Chat).performClick();
		ChatActivity chat = (ChatActivity) next(profile);
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("你好[微笑]");
		chat.findViewById(R.id.btn_send).performClick();
		// The sent message must be a row as soon as the click returns, before any server reply is
		// awaited.
		assertEquals(1, rows(chat).getCount());

		// 阿乙 logs in on this phone: the conversation, its unread count and the dot on the chat tab
		home = AccountsTest.logInAndChat("13840000002", "chat02");
		// text() requires the dot to be visible and to read exactly 1, the single message the
		// other user sent.
		waitFor(text(HomeActivity.unreadDot, "1"));
		home.findViewById(R.id.home_chat).performClick();
		ShadowLooper.idleMainLooper();
		final ListView conversations = conversations(home);
		// Two rows: row 0 is the contacts entry and row 1 the new conversation.
		assertEquals(2, conversations.getAdapter().getCount());
		// the row names him once his profile (getUserInfo) is in
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(conversations.getAdapter().getView(1, null, conversations)).contains("阿甲");
			}
		});
		// texts collects every visible non-empty TextView of the row, so the row must show both
		// the message and its unread count of 1.
		List<String> row = texts(conversations.getAdapter().getView(1, null, conversations));
		assertTrue(row.toString(), row.contains("你好[微笑]") && row.contains("1"));
		// performItemClick with a null view still calls the list's item listener for position 1.
		conversations.performItemClick(null, 1, 0);
		chat = (ChatActivity) next(home);
		waitFor(text((TextView) chat.findViewById(R.id.chat_userName), "阿甲"));
		// The row view is built through the adapter, so it is the incoming-message layout whatever
		// is on screen.
		TextView message = (TextView) rows(chat).getAdapter().getView(0, null, rows(chat)).findViewById(R.id.tv_chat_come_content);
		assertEquals("你好[微笑]", message.getText().toString());
		// The text keeps the raw [微笑] code, and exactly one VerticalImageSpan draws it as a
		// picture.
		assertEquals(1, ((Spanned) message.getText()).getSpans(0, message.length(), VerticalImageSpan.class).length);
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("在的");
		chat.findViewById(R.id.btn_send).performClick();

		// 阿甲 again: the answer waited for him; while he reads, what 阿乙 writes on her other phone comes in
		home = AccountsTest.logInAndChat("13840000001", "chat01");
		waitFor(text(HomeActivity.unreadDot, "1"));
		home.findViewById(R.id.home_chat).performClick();
		ShadowLooper.idleMainLooper();
		conversations(home).performItemClick(null, 1, 0);
		chat = (ChatActivity) next(home);
		// Both earlier messages come out in order, incoming then outgoing; messages() reads
		// whichever content view each row has.
		assertEquals("[你好[微笑], 在的]", messages(chat).toString());
		// phoneOf logs the other user in on the chat server as a second device, and send posts
		// from that session while this chat screen is open.
		send(phoneOf(b), a, "ab-3", "路上小心");
		final ChatActivity reading = chat;
		// The new message arrives asynchronously, so the rows are polled until there are three.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return messages(reading).size() == 3;
			}
		});
		assertEquals("路上小心", messages(chat).get(2));
	}

	@Test
	public void aLikeFromTheSystemAccountNotifiesAsTheAlertSettingSaysAndLightsTheDots() throws Exception {
		long c = register("13840000003", "chat03", "阿丙", 2);
		// turned rebuilds the home screen as after a rotation; the checks at the end rely on the
		// first one being destroyed.
		HomeActivity home = turned(AccountsTest.logInAndChat("13840000003", "chat03"));
		// The alert setting saved here is the one whose notification is checked below to use only
		// the default vibration.
		SettingUtils.getInstance().saveVoiceSetting(2);
		// what a like of her state does on the server (States calls it)
		Chat.notice(c, 997, "阿丁赞了你的动态");
		final View dot = home.findViewById(R.id.unreadDot);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dot.getVisibility() == View.VISIBLE;
			}
		});
		NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted under the receiving user's id cast to int.
		Notification notification = shadowOf(notifications).getNotification((int) c);
		assertEquals("有人赞了你", notification.tickerText.toString());
		assertEquals(Notification.DEFAULT_VIBRATE, notification.defaults);
		// The notification's saved intent is delivered to the live home screen as a new intent,
		// which must switch it to the chat tab.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		new Instrumentation().callActivityOnNewIntent(home, tap);
		ShadowLooper.idleMainLooper();
		assertEquals("私聊", ((TextView) home.findViewById(R.id.title)).getText().toString());
		// the system account is no conversation: only the 通讯录 row
		assertEquals(1, conversations(home).getAdapter().getCount());
		// the home screen that turned away neither stores the like again nor takes the page updates
		assertEquals(1, ChatHistoryDbManager.getInstance(home).findUnreadNotify(101));
		assertEquals(1, shadowOf(home.getApplication()).getReceiversForIntent(
				new Intent("com.brilarix.buzhai.intent.action.updatepage")).size());
	}

	@Test
	public void loggingInOnAnotherPhoneSendsThisOneToTheLogInScreen() throws Exception {
		long d = register("13840000004", "chat04", "阿丁", 1);
		HomeActivity first = AccountsTest.logInAndChat("13840000004", "chat04");
		final HomeActivity home = turned(first);
		// Logging this user in on a second device through the chat server is what sends this phone
		// to the log-in screen; the returned session is not needed.
		phoneOf(d);
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The intent is kept in the array because getNextStartedActivity removes it from
				// the queue, so it can't be asked for twice.
				next[0] = shadowOf(home).getNextStartedActivity();
				return next[0] != null;
			}
		});
		assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
		// The destroyed first home screen starts nothing; only the live one reacts.
		assertNull(shadowOf(first).getNextStartedActivity());
		// Building LoginActivity from the captured intent is what shows the toast; the user id is
		// already cleared to 0.
		Robolectric.buildActivity(LoginActivity.class, next[0]).setup();
		assertEquals("你的账号在另一台机器登陆了", ShadowToast.getTextOfLatestToast());
		assertEquals(0, SettingUtils.getInstance().getMyUserId());
	}

	@Test
	public void afterARestartThePushBindingSyncsPushesAreStoredAndChatLogsInAgain() throws Exception {
		long e = register("13840000005", "chat05", "阿戊", 2);
		long f = register("13840000006", "chat06", "阿己", 1);
		AccountsTest.logInAndChat("13840000005", "chat05");
		// the phone is turned off: only its settings and files are left (and its last fetch is over)
		dropSingletons();
		Thread.sleep(1000);
		String phoneF = phoneOf(f);
		send(phoneF, e, "ef-1", "晚上一起吃饭[呲牙]");
		// The push-binding broadcast carries the client id; the app records it with the current
		// user and fetches chat, which the wait on getLastMessageSince detects.
		BApplication.mApp.sendBroadcast(new Intent("com.brilarix.buzhai.intent.action.pushBinding").putExtra("clientId", "cid-e"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SettingUtils.getInstance().getLastMessageSince() > 0;
			}
		});
		assertEquals("cid-e", SettingUtils.getInstance().getGetuiClientId());
		assertEquals(e, SettingUtils.getInstance().getPushCurrUser());
		// the push of the next message is acknowledged, so chat doesn't bring it again
		send(phoneF, e, "ef-2", "到了吗");
		// admin 0, no voice length and a pushTime one second ahead make a plain message from the
		// other user, carrying the id of the message just sent.
		push(0, "到了吗", f, 0, 1, "ef-2");
		NotificationManager notifications = (NotificationManager) BApplication.mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification for the push is posted under the recipient's id.
		assertEquals("到了吗", shadowOf(notifications).getNotification((int) e).tickerText.toString());

		// The app is launched again, and the test waits until chat runs as this user before
		// opening the chat tab.
		final HomeActivity home = (HomeActivity) Start.launch();
		AccountsTest.waitForChatUser(String.valueOf(e));
		home.findViewById(R.id.home_chat).performClick();
		send(phoneF, e, "ef-3", "我到楼下了");
		final List<String> row = new ArrayList<String>();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				ListView chats = conversations(home);
				row.clear();
				// The row is rebuilt on every poll from the last adapter position, since the new
				// text only shows once the fetch has landed.
				row.addAll(texts(chats.getAdapter().getView(chats.getAdapter().getCount() - 1, null, chats)));
				return row.contains("我到楼下了");
			}
		});
		assertEquals(2, conversations(home).getAdapter().getCount());
		// The row's last visible text is its unread count, 1 here.
		assertEquals("1", row.get(row.size() - 1));

		// the older session list over the stored messages, with its swipe menu
		ChatFragment sessions = new ChatFragment();
		// executePendingTransactions makes the fragment's view exist before it is looked up on the
		// next line.
		home.getSupportFragmentManager().beginTransaction().add(R.id.home_fragments, sessions).commit();
		home.getSupportFragmentManager().executePendingTransactions();
		final ListView list = (ListView) sessions.getView().findViewById(R.id.chat_listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
		View session = list.getAdapter().getView(0, null, list);
		assertEquals("阿己", ((TextView) session.findViewById(R.id.history_list_item_name)).getText().toString());
		assertEquals("到了吗", ((TextView) session.findViewById(R.id.history_list_item_msg)).getText().toString());
		assertEquals("2", ((TextView) session.findViewById(R.id.unreadmsg)).getText().toString());
		((ViewGroup) ((ViewGroup) session).getChildAt(1)).getChildAt(0).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, list.getAdapter().getCount());

		// a log-in on another device is stored as the notice, not as that device's id
		push(8, "another-device-uuid", f, 0, 60, "ef-8");
		// The first stored message of the session must start with the other-device notice text
		// rather than the pushed device id.
		assertTrue(ChatHistoryDbManager.getInstance(BApplication.mApp).findBySession(f, 1).get(0).getMessage().startsWith("您的帐号已经在其他设备登录"));
	}

	@Test
	public void picturesAndVoiceRowsOpenTheViewersAndPlay() throws Exception {
		long g = register("13840000007", "chat07", "阿庚", 2);
		// 阿辛's pictures and voice, uploaded from her phone as the app uploads them
		long h = PartiesTest.user("13840000008", "阿辛", 1, false);
		// Three small files are written to the cache folder and uploaded; the server names from
		// each reply's url are what the pushes below carry as messages.
		File gifFile = new File(BApplication.mApp.getCacheDir(), "cat.gif");
		Files.write(gifFile.toPath(), Base64.decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7", 0));
		File jpgFile = new File(BApplication.mApp.getCacheDir(), "cat.jpg");
		Files.write(jpgFile.toPath(), new byte[] { 1 });
		File amrFile = new File(BApplication.mApp.getCacheDir(), "hi.amr");
		Files.write(amrFile.toPath(), "#!AMR\n".getBytes("UTF-8"));
		Answer gifUp = new Answer(), jpgUp = new Answer(), amrUp = new Answer();
		BApi.sharedAPI().uploadPicture(BApplication.mApp, gifFile.getPath(), gifUp);
		BApi.sharedAPI().uploadPicture(BApplication.mApp, jpgFile.getPath(), jpgUp);
		BApi.sharedAPI().uploadVoice(BApplication.mApp, amrFile, 3, amrUp);
		String gifName = gifUp.await().json().getString("url"), jpgName = jpgUp.await().json().getString("url");
		String amrName = amrUp.await().json().getString("url");
		final HomeActivity home = AccountsTest.logInAndChat("13840000007", "chat07");
		send(phoneOf(h), g, "gh-1", "看看这个");
		// The chat-server text must have arrived before the pushes, so the rows below mix both
		// sources.
		waitFor(text(HomeActivity.unreadDot, "1"));
		// twelve texts seconds apart and three of one second came before; the GIF was sent before the
		// text and pushed after it; the picture and the voice were sent after it
		for (int i = 1; i <= 12; i++) {
			// pushTime is i - 30 seconds from now: 29 seconds ago for the first, 18 seconds ago
			// for the twelfth, one second apart.
			push(0, "第" + i + "条", h, 0, i - 30, "gh-t" + i);
		}
		// at the start of a second, so the next three fall in one
		Thread.sleep(1000 - System.currentTimeMillis() % 1000);
		// All three carry the same second, so the list must keep them in arrival order.
		push(0, "同秒甲", h, 0, -15, "gh-s1");
		push(0, "同秒乙", h, 0, -15, "gh-s2");
		push(0, "同秒丙", h, 0, -15, "gh-s3");
		push(0, gifName, h, -1, -5, "gh-2");
		push(0, jpgName, h, -1, 2, "gh-3");
		push(0, amrName, h, 3, 3, "gh-4");

		// Installed before the chat opens so that the voice row's player is captured and reports a
		// 3000 ms sound.
		final List<MediaPlayer> players = players(3000);
		home.findViewById(R.id.home_chat).performClick();
		ShadowLooper.idleMainLooper();
		conversations(home).performItemClick(null, 1, 0);
		ChatActivity chat = (ChatActivity) next(home);
		ListView rows = rows(chat);
		// 19 rows sorted by time: 0 to 11 the numbered texts, 12 to 14 the same-second three, 15
		// the GIF, 16 the chat-server text, 17 the picture, 18 the voice.
		assertEquals(19, rows.getCount());
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < 15; i++) {
			texts.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.tv_chat_come_content)).getText().toString());
		}
		assertEquals("[第1条, 第2条, 第3条, 第4条, 第5条, 第6条, 第7条, 第8条, 第9条, 第10条, 第11条, 第12条, 同秒甲, 同秒乙, 同秒丙]", texts.toString());
		assertEquals("看看这个", ((TextView) rows.getAdapter().getView(16, null, rows).findViewById(R.id.tv_chat_come_content)).getText().toString());

		View gif = rows.getAdapter().getView(15, null, rows);
		// A GIF row shows the extra GIF marker over its image.
		assertEquals(View.VISIBLE, gif.findViewById(R.id.gif_logo).getVisibility());
		gif.findViewById(R.id.tv_chat_come_img).performClick();
		// GifActivity downloads it and hands the file to GifView (Robolectric has no Movie decoder to play it)
		assertEquals(GifActivity.class, next(chat).getClass());
		// The download is cached under the full download URL, with the server name as fn.
		final File cachedGif = BApplication.mApp.getCacheManager().getCacheFile(BApi.SERVER + "download_get.action?fn=" + gifName);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Done once the file exists and the latest dialog no longer shows.
				return cachedGif.exists() && !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		// The cached file must be as long as the file uploaded.
		assertEquals(gifFile.length(), cachedGif.length());
		rows.getAdapter().getView(17, null, rows).findViewById(R.id.tv_chat_come_img).performClick();
		Intent picture = shadowOf(chat).getNextStartedActivity();
		assertEquals(ShowLivingPicturesActivity.class.getName(), picture.getComponent().getClassName());
		// The picture viewer gets the server name as the first entry of its pictures list.
		assertEquals(jpgName, picture.getStringArrayListExtra("pictures").get(0));

		View voice = rows.getAdapter().getView(18, null, rows);
		// A voice length of 3 is shown as 3 followed by a double quote.
		assertEquals("3\"", ((TextView) voice.findViewById(R.id.voice_left_time)).getText().toString());
		voice.findViewById(R.id.tv_chat_come_voice_content).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The first player created since players(3000) is the voice row's.
				return players.get(0).isPlaying();
			}
		});
		// a second tap stops it
		voice.findViewById(R.id.tv_chat_come_voice_content).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !players.get(0).isPlaying();
			}
		});
	}

	@Test
	public void theAssistantChatRefusesAnEmptyMessage() throws Exception {
		register("13840000009", "chat09", "阿壬", 1);
		HomeActivity home = AccountsTest.logInAndChat("13840000009", "chat09");
		ChatFragment sessions = new ChatFragment();
		home.getSupportFragmentManager().beginTransaction().add(R.id.home_fragments, sessions).commit();
		home.getSupportFragmentManager().executePendingTransactions();
		// The assistant header of the session list opens ChatActivityXZ.
		sessions.getView().findViewById(R.id.head_xz).performClick();
		ChatActivityXZ assistant = (ChatActivityXZ) next(home);
		ListView list = (ListView) assistant.findViewById(R.id.chat_listview);
		// Row 0 is the assistant's greeting, taken from the string resources.
		assertEquals(home.getString(R.string.xiaozha_message), texts(list.getAdapter().getView(0, null, list)).get(0));
		assistant.findViewById(R.id.mSendImg).performClick();
		// Sending with the field empty only raises this toast.
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		((EditText) assistant.findViewById(R.id.msg_et)).setText("怎么约饭");
		assistant.findViewById(R.id.mSendImg).performClick();
		list = (ListView) assistant.findViewById(R.id.chat_listview);
		assertEquals("怎么约饭", texts(list.getAdapter().getView(1, null, list)).get(0));
	}

	/** 通讯录 from the chat tab: the official chat, then my contacts, newest first; a swipe deletes one for good. */
	@Test
	public void contactsOpenTheOfficialChatAndProfilesAndASwipeDeletesOne() throws Exception {
		long j = register("13870000011", "chat11", "阿癸", 1);
		long k = register("13870000012", "chat12", "阿子", 2);
		register("13870000013", "chat13", "阿丑", 1);
		HomeActivity home = logIn("13870000013", "chat13");
		// saved as a profile's chat button saves them
		for (long other : new long[] { j, k }) {
			Answer saved = new Answer();
			// Each call saves one user as a contact of the logged-in user and must answer 200.
			BApi.sharedAPI().saveContect(home, other, saved);
			assertEquals(200, saved.await().code);
		}
		home.findViewById(R.id.home_chat).performClick();
		ShadowLooper.idleMainLooper();
		// Row 0 of the chat tab is the contacts entry.
		conversations(home).performItemClick(null, 0, 0);
		ContactsActivity contacts = (ContactsActivity) next(home);
		final ListView list = (ListView) contacts.findViewById(R.id.cantactsListiew);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Three rows once loaded: the official account and the two saved contacts.
				return list.getAdapter().getCount() == 3;
			}
		});
		assertEquals("[小宅, 阿子, 阿癸]", names(list));
		list.performItemClick(null, 0, 0);
		Intent chat = shadowOf(contacts).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The official row starts ChatActivity with userId as the string 1000, while a contact row
		// starts the profile with userId as a long.
		assertEquals("1000", chat.getStringExtra("userId"));
		list.performItemClick(null, 2, 0);
		Intent profile = shadowOf(contacts).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(j, profile.getLongExtra("userId", 0));

		// 阿子's row slid to the left shows its delete button
		ShadowLooper.idleMainLooper();
		// The looper has just been idled so the list is laid out and getChildAt returns a
		// positioned row.
		View row = list.getChildAt(1);
		// Touches go through the vertical middle of the row.
		float y = row.getTop() + row.getHeight() / 2f;
		// Down at x 300, moves to 250 and then 100, up at 100: a 200-pixel drag to the left over
		// 150 ms of event time.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 250, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 150, MotionEvent.ACTION_UP, 100, y, 0));
		// A positive scrollX means the row has slid left and uncovered its menu.
		assertTrue(row.getScrollX() > 0);
		((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0).performClick();
		// The row leaves the list at once, before the server has answered.
		assertEquals("[小宅, 阿癸]", names(list));
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				Answer mine = new Answer();
				BApi.sharedAPI().getMyContacts(BApplication.mApp, mine);
				// The deletion reaches the server asynchronously, so the server's own list is
				// polled until only the other contact is left.
				return mine.await().json().getJSONArray("contacts").length() == 1;
			}
		});
	}

	// ==========================================================================

	/** The media players that the app creates from now on, each with a sound of the given length. */
	static List<MediaPlayer> players(final int millis) {
		// Both hooks are static on ShadowMediaPlayer, so they replace any earlier ones and stay in
		// force for the rest of the test.
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// A sound of the given duration with no preparation delay.
				return new ShadowMediaPlayer.MediaInfo(millis, 0);
			}
		});
		return players;
	}

	/** The chat list on the home screen's 私聊 tab (row 0 is 通讯录). */
	/** The home screen made again, as when the phone turns: the first one goes. */
	static HomeActivity turned(HomeActivity first) {
		// Pause, stop and destroy, in the order the platform uses, then a new HomeActivity is
		// built from the same intent and returned.
		Instrumentation screens = ShadowInstrumentation.getInstrumentation();
		screens.callActivityOnPause(first);
		screens.callActivityOnStop(first);
		screens.callActivityOnDestroy(first);
		return Robolectric.buildActivity(HomeActivity.class, first.getIntent()).setup().get();
	}

	/**
	 * The fragment is read from HomeActivity's private field by reflection; renaming that field
	 * breaks every test that uses this helper.
	 */
	static ListView conversations(HomeActivity home) throws Exception {
		Field list = HomeActivity.class.getDeclaredField("conversationListFragment");
		list.setAccessible(true);
		// support-v4 wraps the fragment's view
		return (ListView) ((ViewGroup) ((ConversationListFragment) list.get(home)).getView()).getChildAt(0);
	}

	/** The names a contacts list shows. */
	static String names(ListView list) {
		List<String> names = new ArrayList<String>();
		// Each row is built through the adapter, so rows that are off screen are counted too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.contacts_name)).getText().toString());
		}
		return names.toString();
	}

	static ListView rows(Activity chat) {
		return (ListView) chat.findViewById(R.id.chat_listview);
	}

	/** The texts of a chat screen's rows. */
	static List<String> messages(Activity chat) {
		// Idling first lets posted list updates reach the adapter before it is read.
		ShadowLooper.idleMainLooper();
		List<String> messages = new ArrayList<String>();
		ListView rows = rows(chat);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			View text = row.findViewById(R.id.tv_chat_come_content);
			// Incoming rows have tv_chat_come_content; any other row is read as a sent message.
			messages.add(((TextView) (text != null ? text : row.findViewById(R.id.tv_chat_send_content))).getText().toString());
		}
		return messages;
	}

	/** The non-empty texts shown in a view, in order. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// Hidden and empty text views are left out, so the list holds only what a user would see.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getVisibility() == View.VISIBLE) {
			texts.add(((TextView) view).getText().toString());
		}
		// Children are visited depth-first in child order, which keeps the texts in layout order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	static Callable<Boolean> text(final TextView view, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Only a visible view showing exactly the expected text counts.
				return view.getVisibility() == View.VISIBLE && text.equals(view.getText().toString());
			}
		};
	}

	/** A push as the push service hands it on (the extras GetuiMessageReceiver reads). */
	static void push(int admin, String message, long from, int voiceLen, int seconds, String messageId) {
		// The intent names GetuiMessageReceiver directly; pushTime is now plus the given seconds,
		// so a negative count dates the message in the past, while nickname, empty head URL and
		// gender are the same for every push.
		BApplication.mApp.sendBroadcast(new Intent(BApplication.mApp, GetuiMessageReceiver.class).putExtra("admin", admin)
				.putExtra("message", message).putExtra("user_nickname", "阿己").putExtra("user_id", from)
				.putExtra("voice_len", voiceLen).putExtra("pushTime", System.currentTimeMillis() + seconds * 1000L)
				.putExtra("messageId", messageId).putExtra("headUrl", "").putExtra("gender", 2));
		// Idling delivers the broadcast, so the receiver has handled the push when this returns.
		ShadowLooper.idleMainLooper();
	}

	/** The user's other phone logs in to chat; returns its session. */
	static String phoneOf(long user) throws Exception {
		// The other phone logs in with the user id and an encrypted password; the session in the
		// reply is what send posts with.
		return phone("chatLogin", "username", user, "password", AES256Encryption.encrypt("brilarix8")).getString("session");
	}

	static void send(String session, long to, String id, String text) throws Exception {
		// Pairs of parameter names and values, sent to the chatSend action.
		phone("chatSend", "session", session, "to", to, "msgId", id, "body", text);
	}

	/** Posts to the chat server as the chat client on another phone does. */
	static JSONObject phone(String action, Object... params) throws Exception {
		StringBuilder form = new StringBuilder();
		// Even indexes are names and odd ones values, so an odd count throws
		// ArrayIndexOutOfBoundsException; for example ("to", 7, "body", "hi") gives to=7&body=hi,
		// with only the values URL-encoded as UTF-8.
		for (int i = 0; i < params.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
		}
		// For example the action chatSend is posted to SERVER followed by chatSend.action.
		HttpURLConnection conn = (HttpURLConnection) new URL(BApi.SERVER + action + ".action").openConnection();
		// Enabling output makes HttpURLConnection send the form as a POST.
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Reading stops when read returns -1 at the end of the stream.
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		JSONObject reply = new JSONObject(body.toString("UTF-8"));
		// The reply's ret must be 200; a failure message shows the whole reply.
		assertEquals(reply.toString(), 200, reply.getInt("ret"));
		return reply;
	}
}
