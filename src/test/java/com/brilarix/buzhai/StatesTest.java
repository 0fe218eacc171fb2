/*
 * Drives the state screens through Robolectric controllers and shadows while users, pictures and
 * states are made directly through BApi against the in-JVM BZServer. Each test registers its
 * users, sets the phone's position with at() and uploads a head photo before publishing, because
 * the screens refuse publishing, liking and replying without one. Screens a test opens are rebuilt
 * from their parcelled start intents with build(), and results are handed back with receiveResult.
 * Asynchronous answers are awaited by passing Callable conditions (toast, dialogSays, rows,
 * rowSays, finished) to waitFor. Shared static state is read directly: the latest toast, the
 * latest dialog and BZServer.users.
 */
package com.brilarix.buzhai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilarix.buzhai.activity.HomeActivity;
import com.brilarix.buzhai.activity.MyStateActivity;
import com.brilarix.buzhai.activity.PhotoAlbumActivity;
import com.brilarix.buzhai.activity.PublishStateActivity;
import com.brilarix.buzhai.activity.PublishStateDialogActivity;
import com.brilarix.buzhai.activity.ShowLivingPicturesActivity;
import com.brilarix.buzhai.activity.ShowOtherPicturesActivity;
import com.brilarix.buzhai.activity.StateActivity;
import com.brilarix.buzhai.activity.UserInfoActivity;
import com.brilarix.buzhai.checkphoto.PhotoListActivity;
import com.brilarix.buzhai.checkphoto.PicsActivity;
import com.brilarix.buzhai.entity.FaceQQ;

import bzserver.BZServer;

/**
 * The 圈儿 jobs: publishing (both screens), the feed, the detail, one user's states and the picture
 * viewers. Each test has its own phone numbers (138200000n?) and its own place, more than 50 km
 * from the others, since the feed shows every state within 50 km that the JVM's server holds.
 */
public class StatesTest extends AppTest {

	/**
	 * Runs before each test. MediaStore's URIs use the "media" authority, so registering Pictures
	 * there makes album() inserts and the album screens' queries reach it; the mounted state lets
	 * the screens use external storage.
	 */
	@Before
	public void phone() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Pictures.class, "media");
	}

	/** Camera and album pictures, preview and removal, publish, another user's feed. */
	@Test
	public void publishedPicturesShowInAnotherUsersFeed() throws Exception {
		register("13820000011", "secret1", "发图人", 1);
		register("13820000012", "secret2", "看图人", 0);
		// The position is set before anything is published from the screens; the next test shows
		// that the publish screen without a last known location only shows the location dialog.
		at(30.1, 101.1);
		HomeActivity home = logInAs("13820000011", "secret1");
		// Without a head photo the publish is refused with a dialog, as the second test checks.
		headPhoto();
		home.findViewById(R.id.home_state).performClick();
		// Opening the state tab starts a request; waiting for its progress dialog to close keeps
		// the next taps from racing it.
		waitForDialogs();
		home.findViewById(R.id.location_layout).performClick();
		ActivityController<PublishStateActivity> publishC = build(home);
		PublishStateActivity publish = publishC.get();
		GridView grid = (GridView) publish.findViewById(R.id.noScrollgridview);
		publish.findViewById(R.id.send).performClick();
		// With no text and no pictures the send is refused locally with this toast.
		assertEquals("你还没有发布的内容！", ShadowToast.getTextOfLatestToast());

		// the camera: it writes the file it was given
		tap(grid, 0);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.item_popupwindows_camera).performClick();
		// The test plays the camera: it writes a red JPEG to the EXTRA_OUTPUT path and answers
		// RESULT_OK with no data, so the grid becomes the picture plus the add tile, 2 items.
		IntentForResult camera = shadowOf(publish).getNextStartedActivityForResult();
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(new File(output.getPath()), Color.RED);
		shadowOf(publish).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(2, grid.getAdapter().getCount());

		// the album: one folder of nine, room for eight
		for (int i = 0; i < 9; i++) {
			// Nine pictures in one Camera bucket, each a different colour; with the camera picture
			// already in, the grid can take eight of them.
			picture(album("p" + i + ".jpg"), Color.rgb(20 * i, 100, 200));
		}
		// The add tile has moved to position 1, behind the camera picture.
		tap(grid, 1);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.item_popupwindows_Photo).performClick();
		// The publish screen is paused and stopped while the album screens cover it; the chosen
		// pictures are only expected in its grid after the restart and resume below.
		publishC.pause().stop();
		PhotoListActivity folders = (PhotoListActivity) next(publish);
		tap((AdapterView<?>) folders.findViewById(R.id.id_list_dir), 0);
		ActivityController<PicsActivity> picsC = build(folders);
		GridView pics = (GridView) picsC.get().findViewById(R.id.id_gridView);
		assertEquals(9, pics.getAdapter().getCount());
		for (int i = 0; i < 9; i++) {
			pics.getAdapter().getView(i, null, pics).findViewById(R.id.id_item_image).performClick();
		}
		// Trace: 1 camera picture plus 8 chosen makes 9, so the ninth click is refused with
		// "不能超过8张".
		assertEquals("不能超过8张", ShadowToast.getTextOfLatestToast());
		picsC.get().findViewById(R.id.count).performClick();
		// The count button closes both the folder list and the picture grid.
		assertTrue(folders.isFinishing() && picsC.get().isFinishing());
		publishC.restart().resume();
		picsC.destroy();
		// 1 camera picture plus 8 album pictures fill the 9 slots, leaving no room for the add
		// tile.
		assertEquals("nine pictures and no add tile", 9, grid.getAdapter().getCount());

		// preview the camera picture and remove it
		tap(grid, 0);
		IntentForResult preview = shadowOf(publish).getNextStartedActivityForResult();
		ShowOtherPicturesActivity viewer = Robolectric.buildActivity(ShowOtherPicturesActivity.class,
				parcelled(preview.intent)).setup().get();
		// The viewer gets all nine pictures of the grid.
		assertEquals(9, ((AdapterView<?>) viewer.findViewById(R.id.pic_gallery)).getCount());
		viewer.findViewById(R.id.brilarix_delete).performClick();
		positive("删除这张照片吗");
		viewer.findViewById(R.id.brilarix_back).performClick();
		// The viewer's result intent is parcelled too, so publish receives copies, as it would
		// from another screen.
		shadowOf(publish).receiveResult(preview.intent, shadowOf(viewer).getResultCode(),
				parcelled(shadowOf(viewer).getResultIntent()));
		assertEquals(9, grid.getAdapter().getCount());
		// After the removal 8 pictures remain, so the add tile comes back at position 8 and the
		// count stays 9.
		assertEquals("add", grid.getAdapter().getItem(8));

		((EditText) publish.findViewById(R.id.content)).setText("周末爬山");
		publish.findViewById(R.id.send).performClick();
		// Sending goes to the server asynchronously; the screen finishes only once the answer
		// arrives.
		waitFor(finished(publish));
		assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
		// back home, the feed refreshes by itself and shows the new state first
		lifecycle().callActivityOnPause(home);
		lifecycle().callActivityOnResume(home);
		View row = waitForRow(home, 0, "周末爬山");
		// photo_tag shows 8, the pictures left after removing the camera one.
		assertEquals("8", text(row, R.id.photo_tag));

		HomeActivity other = logInAs("13820000012", "secret2");
		other.findViewById(R.id.home_state).performClick();
		row = waitForRow(other, 0, "周末爬山");
		assertEquals("发图人", text(row, R.id.username));
		GridView photos = photos(row);
		assertEquals(8, photos.getAdapter().getCount());
		// The thumbnail counts as loaded once the image view holds a BitmapDrawable, that is, once
		// the picture came back from the server.
		final View first = photos.getAdapter().getView(0, null, photos);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((android.widget.ImageView) first.findViewById(R.id.user_photo)).getDrawable() instanceof BitmapDrawable;
			}
		});
	}

	/** Refusals: no position, no head photo (1102) when publishing, liking and replying. */
	@Test
	public void publishWarnsWithoutPositionAndAsksForAHeadPhoto() throws Exception {
		register("13820000021", "secret1", "没头像", 1);
		HomeActivity home = logInAs("13820000021", "secret1");
		// No at() call has been made yet, so the phone has no last known location and the publish
		// screen shows the location dialog.
		home.findViewById(R.id.location_layout).performClick();
		PublishStateActivity publish = (PublishStateActivity) build(home).get();
		assertEquals("请您打开定位服务，以便我们为你提供准确的位置信息", text(dialog().getWindow().getDecorView(), R.id.content));

		at(31.5, 103.5);
		home.findViewById(R.id.home_state).performClick();
		waitForDialogs();
		((EditText) publish.findViewById(R.id.content)).setText("第一条");
		publish.findViewById(R.id.send).performClick();
		waitFor(toast("发布失败"));
		assertEquals("请先上传你的头像", text(dialog().getWindow().getDecorView(), R.id.content));
		// After the refusal the content field is expected to be empty.
		assertEquals("", ((EditText) publish.findViewById(R.id.content)).getText().toString());

		// with a head photo the state goes out; a second user without one can't like or reply
		headPhoto();
		// With the head photo uploaded, publishing through BApi succeeds at the same place.
		publishState("第一条", null, 31.5, 103.5);
		register("13820000022", "secret2", "也没头像", 0);
		HomeActivity other = logInAs("13820000022", "secret2");
		other.findViewById(R.id.home_state).performClick();
		View row = waitForRow(other, 0, "第一条");
		row.findViewById(R.id.stateZanNum2).performClick();
		waitFor(dialogSays("请先上传你的头像"));
		assertEquals("0", text(rowOf(other, 0), R.id.stateZanNum2));
		// dialogSays only looks at the latest dialog; without dismissing it, the next wait would
		// pass on this old dialog before the reply is even tried.
		dialog().dismiss();
		rowOf(other, 0).findViewById(R.id.statePingNum2).performClick();
		((EditText) other.findViewById(R.id.reply_input)).setText("沙发");
		other.findViewById(R.id.send).performClick();
		waitFor(dialogSays("请先上传你的头像"));
		assertEquals("0", text(rowOf(other, 0), R.id.statePingNum2));
	}

	/** The old panel's camera, album and voice; the voice state plays in its detail. */
	@Test
	public void oldPanelTakesCameraAlbumAndVoice() throws Exception {
		register("13820000031", "secret1", "录音人", 1);
		at(33.0, 106.0);
		HomeActivity home = logInAs("13820000031", "secret1");
		headPhoto();
		File camera = album("c.jpg");
		picture(camera, Color.GREEN);

		// A fresh panel is built for each path, and the earlier publish screens are destroyed
		// before the next one.
		PublishStateDialogActivity panel = panel();
		page(panel, 0).findViewById(R.id.publishText).performClick();
		// The text button only starts the publish screen, with nothing attached.
		assertEquals(PublishStateActivity.class.getName(), shadowOf(panel).getNextStartedActivity().getComponent().getClassName());

		panel = panel();
		page(panel, 0).findViewById(R.id.publishCamrea).performClick();
		IntentForResult shot = shadowOf(panel).getNextStartedActivityForResult();
		File taken = new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		picture(taken, Color.BLUE);
		shadowOf(panel).receiveResult(shot.intent, Activity.RESULT_OK, null);
		ActivityController<PublishStateActivity> publishC = build(panel);
		GridView grid = (GridView) publishC.get().findViewById(R.id.noScrollgridview);
		// The camera path: the picture the test wrote reaches the publish grid at position 0,
		// followed by the add tile.
		assertEquals(taken.getPath(), grid.getAdapter().getItem(0));
		assertEquals("add", grid.getAdapter().getItem(1));
		publishC.destroy();

		panel = panel();
		page(panel, 0).findViewById(R.id.publishPhoto).performClick();
		IntentForResult pick = shadowOf(panel).getNextStartedActivityForResult();
		// The album screen is built from the parcelled pick intent; c.jpg is the only picture put
		// into the store in this test, so choosing position 0 gives its path in the grid below.
		PhotoAlbumActivity albumScreen = Robolectric.buildActivity(PhotoAlbumActivity.class, parcelled(pick.intent)).setup().get();
		tap((AdapterView<?>) albumScreen.findViewById(R.id.id_gridView), 0);
		albumScreen.findViewById(R.id.count).performClick();
		shadowOf(panel).receiveResult(pick.intent, shadowOf(albumScreen).getResultCode(), null);
		publishC = build(panel);
		grid = (GridView) publishC.get().findViewById(R.id.noScrollgridview);
		assertEquals(camera.getPath(), grid.getAdapter().getItem(0));
		publishC.destroy();

		// voice: hold the button for two seconds (the recorder stand-in writes nothing: the test does)
		panel = panel();
		page(panel, 0).findViewById(R.id.publishVoice).performClick();
		View record = page(panel, 1).findViewById(R.id.recodeVoice);
		// Pressing starts the recording; 12 rounds of 220 ms let about 2.6 s of real time pass
		// while the main looper runs the panel's posted work, and the length is later shown as
		// "2".
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int i = 0; i < 12; i++) {
			Thread.sleep(220);
			ShadowLooper.idleMainLooper();
		}
		// The private field holds the name the panel gave this recording; the file is written
		// under StateVoice in the cache base directory before ACTION_UP, since lifting the finger
		// is what sends the state.
		Field name = PublishStateDialogActivity.class.getDeclaredField("mRecName_byTime");
		name.setAccessible(true);
		// The bytes begin with the AMR file header; the same bytes are compared with the
		// downloaded voice at the end.
		byte[] voice = "#!AMR\n recorded".getBytes("UTF-8");
		Files.write(new File(BApplication.mApp.getCacheManager().getCacheBaseDir(), "StateVoice/" + name.get(panel) + ".amr").toPath(), voice);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		waitFor(finished(panel));
		assertEquals(Activity.RESULT_OK, shadowOf(panel).getResultCode());

		// my states show it; its detail plays what was recorded
		home.findViewById(R.id.home_my).performClick();
		ShadowLooper.idleMainLooper();
		home.findViewById(R.id.state_layout).performClick();
		MyStateActivity mine = (MyStateActivity) build(home).get();
		final ListView list = (ListView) mine.findViewById(R.id.state_listView);
		// The one voice state is the only state of this user; the list draws it at adapter
		// position 2.
		waitFor(rows(list, 1));
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("2", text(row, R.id.voice_len));
		final List<MediaPlayer> players = ChatTest.players(2000);
		list.performItemClick(row, 2, 2);
		StateActivity detail = (StateActivity) build(mine).get();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.voice_layout).getVisibility());
		assertEquals("2", text(detail.getWindow().getDecorView(), R.id.voice_len_tv));
		detail.findViewById(R.id.play_voice_content2).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return players.get(players.size() - 1).isPlaying();
			}
		});
		// The voice file the detail cached for the state's voiceUrl must hold exactly the recorded
		// bytes, so the detail played what was uploaded.
		File played = BApplication.mApp.getCacheManager().getCacheFile(statesOf("13820000031").getJSONObject(0).getString("voiceUrl"));
		assertArrayEquals(voice, Files.readAllBytes(played.toPath()));
	}

	/** The feed: paging, like, inline reply (faces, empty text, dirty words), the detail's result, the network viewer. */
	@Test
	public void feedPagesLikesRepliesAndOpensTheDetail() throws Exception {
		register("13820000041", "secret1", "楼主", 1);
		register("13820000042", "secret2", "路人", 0);
		at(35.0, 109.0);
		logInAs("13820000041", "secret1");
		headPhoto();
		// Eleven states are published, 第0条 (the only one with a picture) first; the feed lists
		// newest first, so the first page shows 第10条 to 第1条 and the next page brings 第0条.
		String picture = uploadPicture(Color.YELLOW);
		publishState("第0条", picture, 35.0, 109.0);
		for (int i = 1; i <= 10; i++) {
			publishState("第" + i + "条", null, 35.0, 109.0);
		}
		HomeActivity home = logInAs("13820000042", "secret2");
		// The reader also needs a head photo, or liking and replying are refused.
		headPhoto();
		home.findViewById(R.id.home_state).performClick();
		waitForRow(home, 0, "第10条");
		final ListView list = (ListView) home.findViewById(R.id.state_list);
		assertTrue(rows(list, 10).call());
		// The last adapter item is the load-more footer; clicking it fetches the next page,
		// growing the list from 10 to 11 rows.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitFor(rows(list, 11));

		rowOf(home, 0).findViewById(R.id.stateZanNum2).performClick();
		waitFor(rowSays(home, 0, R.id.stateZanNum2, "1"));

		rowOf(home, 0).findViewById(R.id.statePingNum2).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.replies).getVisibility());
		EditText input = (EditText) home.findViewById(R.id.reply_input);
		home.findViewById(R.id.send).performClick();
		assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
		input.setText("出售毒品");
		home.findViewById(R.id.send).performClick();
		// The dirty-word toast names the word it found.
		assertEquals("请勿回复敏感文字毒品", ShadowToast.getTextOfLatestToast());
		input.setText("好看]");
		home.findViewById(R.id.face_btn).performClick();
		ShadowLooper.idleMainLooper();
		ViewPager faces = (ViewPager) home.findViewById(R.id.face_pager);
		// the delete key takes a ']' that opens no face as one character
		input.setSelection(3);
		tap((AdapterView<?>) faces.getChildAt(0), 20);
		assertEquals("好看", input.getText().toString());
		tap((AdapterView<?>) faces.getChildAt(0), 0);
		String face = new FaceQQ().getFaceMap().keySet().iterator().next();
		// Item 0 is expected to insert the first key the FaceQQ face map yields, at the cursor.
		assertEquals("好看" + face, input.getText().toString());
		home.findViewById(R.id.send).performClick();
		waitFor(toast("回复成功"));
		// The reply line is written as name, colon, text, and appears as the first child of
		// ll_reply.
		assertEquals("路人:好看" + face, line(rowOf(home, 0).findViewById(R.id.ll_reply), 0));
		assertEquals("1", text(rowOf(home, 0), R.id.statePingNum2));

		// the row opens the detail; what changes there comes back to the row
		View row = rowOf(home, 0);
		// Position 1 because the feed's header sits at position 0, as in rowOf.
		list.performItemClick(row, 1, 1);
		IntentForResult open = shadowOf(home).getNextStartedActivityForResult();
		StateActivity detail = Robolectric.buildActivity(StateActivity.class, parcelled(open.intent)).setup().get();
		assertEquals("第10条", text(detail.getWindow().getDecorView(), R.id.state_content));
		detail.findViewById(R.id.zan_num).performClick();
		// The feed already liked this state, so the detail refuses a second like.
		assertEquals("您已经赞过", ShadowToast.getTextOfLatestToast());
		((EditText) detail.findViewById(R.id.reply_input)).setText("再看一遍");
		// Without the reset, the earlier "回复成功" from the feed reply would satisfy the wait below
		// at once.
		ShadowToast.reset();
		detail.findViewById(R.id.send).performClick();
		waitFor(toast("回复成功"));
		detail.findViewById(R.id.back).performClick();
		shadowOf(home).receiveResult(open.intent, shadowOf(detail).getResultCode(), parcelled(shadowOf(detail).getResultIntent()));
		// The detail's result carries the new reply count back to the row: 1 from the feed plus 1
		// from the detail makes 2.
		assertEquals("2", text(rowOf(home, 0), R.id.statePingNum2));

		// the picture of the oldest state, full size, saved to the phone
		row = rowOf(home, 10);
		tap(photos(row), 0);
		ShowOtherPicturesActivity viewer = (ShowOtherPicturesActivity) next(home);
		viewer.findViewById(R.id.brilarix_delete).performClick();
		positive("保存此照片到本地吗");
		// For network pictures the viewer's delete button offers to save instead; the file is
		// saved under BuZhai/pictures named by the picture's url.
		waitFor(toast("图片已保存到" + new File(Environment.getExternalStorageDirectory(), "BuZhai/pictures/" + picture)));
	}

	/** A state's detail from the message centre (getStateInfo): the picture slots, like, a reply to someone with a face. */
	@Test
	public void detailFromACommentLikesRepliesAndShowsPictures() throws Exception {
		register("13820000051", "secret1", "晒图", 1);
		register("13820000052", "secret2", "评论者", 0);
		logInAs("13820000052", "secret2");
		// The commenter logs in first only to upload a head photo, so the server accepts the reply
		// made later.
		headPhoto();
		at(37.0, 112.0);
		HomeActivity home = logInAs("13820000051", "secret1");
		headPhoto();
		// Three uploaded urls joined by commas form the pictures argument.
		String pictures = uploadPicture(Color.RED) + "," + uploadPicture(Color.GREEN) + "," + uploadPicture(Color.BLUE);
		publishState("三张", pictures, 37.0, 112.0);
		String id = statesOf("13820000051").getJSONObject(0).getString("id");
		logInAs("13820000052", "secret2");
		Answer a = new Answer();
		BApi.sharedAPI().replyState(BApplication.mApp, 0, id, "拍得真好", 0, a);
		assertEquals(a.body, 200, a.await().code);

		home = logInAs("13820000051", "secret1");
		home.findViewById(R.id.msg_layout).performClick();
		// The message button opens a popup window; its lay_Ping item starts the comments list.
		shadowOf(BApplication.mApp).getLatestPopupWindow().getContentView().findViewById(R.id.lay_Ping).performClick();
		Activity comments = build(home).get();
		final ListView list = (ListView) comments.findViewById(R.id.search_result_list);
		waitFor(rows(list, 1));
		View comment = list.getAdapter().getView(1, null, list);
		assertEquals("评论者", text(comment, R.id.name));
		comment.findViewById(R.id.content).performClick();
		final StateActivity detail = (StateActivity) build(comments).get();
		// The detail loads the state asynchronously; the picture slots and the reply layout appear
		// only after that answer.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return detail.findViewById(R.id.image_iv2) != null && detail.findViewById(R.id.relpy_layout).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("三张", text(detail.getWindow().getDecorView(), R.id.state_content));
		// image_iv1 later opens the gallery at position 1, so the slots count from image_iv0;
		// three pictures fill iv0 to iv2 and iv3 stays gone.
		assertEquals(View.GONE, detail.findViewById(R.id.image_iv3).getVisibility());
		detail.findViewById(R.id.zan_num).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(((TextView) detail.findViewById(R.id.zan_num)).getText().toString());
			}
		});

		ListView replies = (ListView) detail.findViewById(android.R.id.list);
		tap(replies, 0);
		EditText input = (EditText) detail.findViewById(R.id.reply_input);
		// Tapping a reply prefills the input with "@name: " of the person replied to.
		assertEquals("@评论者: ", input.getText().toString());
		detail.findViewById(R.id.face_btn).performClick();
		ShadowLooper.idleMainLooper();
		tap((AdapterView<?>) ((ViewPager) detail.findViewById(R.id.face_pager)).getChildAt(0), 0);
		detail.findViewById(R.id.send).performClick();
		waitFor(toast("回复成功"));
		waitFor(rows(replies, 2));

		detail.findViewById(R.id.image_iv1).performClick();
		ShowLivingPicturesActivity big = (ShowLivingPicturesActivity) next(detail);
		AdapterView<?> gallery = (AdapterView<?>) big.findViewById(R.id.pic_gallery);
		assertEquals(3, gallery.getCount());
		// The gallery opens at the picture of the slot tapped, here the second of three.
		assertEquals(1, gallery.getSelectedItemPosition());
		assertEquals(View.GONE, big.findViewById(R.id.brilarix_delete).getVisibility());
	}

	/** My states page by page, one opened and liked, one deleted; another user's states have no delete. */
	@Test
	public void myStatesPageUpdateAndDelete() throws Exception {
		// register answers the new user's id, used later to open this user's page.
		long me = register("13820000061", "secret1", "自己", 1);
		at(39.0, 115.0);
		HomeActivity home = logInAs("13820000061", "secret1");
		headPhoto();
		for (int i = 0; i <= 10; i++) {
			publishState("我的第" + i + "条", null, 39.0, 115.0);
		}
		home.findViewById(R.id.home_my).performClick();
		ShadowLooper.idleMainLooper();
		home.findViewById(R.id.state_layout).performClick();
		MyStateActivity mine = (MyStateActivity) build(home).get();
		assertEquals("我的圈儿", text(mine.getWindow().getDecorView(), R.id.title));
		final ListView list = (ListView) mine.findViewById(R.id.state_listView);
		// The first page holds 10 of the 11 states; the footer click fetches the eleventh.
		waitFor(rows(list, 10));
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitFor(rows(list, 11));

		View row = list.getAdapter().getView(2, null, list);
		list.performItemClick(row, 2, 2);
		IntentForResult open = shadowOf(mine).getNextStartedActivityForResult();
		StateActivity detail = Robolectric.buildActivity(StateActivity.class, parcelled(open.intent)).setup().get();
		detail.findViewById(R.id.zan_num).performClick();
		// finishedLike waits for the like request to come back, not only for the number.
		waitFor(finishedLike(detail));
		detail.findViewById(R.id.back).performClick();
		shadowOf(mine).receiveResult(open.intent, shadowOf(detail).getResultCode(), parcelled(shadowOf(detail).getResultIntent()));
		// The detail's result brings the like count back to the list row.
		assertEquals("1", text(list.getAdapter().getView(2, null, list), R.id.stateZanNum));

		// Trace: 第10条 is at position 2, so position 3 is 第9条; after its deletion position 3 shows
		// 第8条.
		list.getAdapter().getView(3, null, list).findViewById(R.id.delete).performClick();
		assertEquals("确定删除吗？", text(dialog().getWindow().getDecorView(), R.id.content));
		dialog().findViewById(R.id.join).performClick();
		waitFor(toast("删除成功"));
		waitForDialogs();
		assertTrue(rows(list, 10).call());
		assertEquals("我的第8条", text(list.getAdapter().getView(3, null, list), R.id.stateContent));
		// 11 published minus 1 deleted leaves 10 on the server.
		assertEquals(10, statesOf("13820000061").length());
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitForDialogs();
		assertTrue("the deleted one doesn't come back with the next page", rows(list, 10).call());

		// a delete with only the first page shown loses none of the states behind it
		publishState("我的第11条", null, 39.0, 115.0);
		publishState("我的第12条", null, 39.0, 115.0);
		home.findViewById(R.id.state_layout).performClick();
		mine = (MyStateActivity) build(home).get();
		final ListView again = (ListView) mine.findViewById(R.id.state_listView);
		waitFor(rows(again, 10));
		again.getAdapter().getView(3, null, again).findViewById(R.id.delete).performClick();
		dialog().findViewById(R.id.join).performClick();
		waitForDialogs();
		again.getAdapter().getView(again.getAdapter().getCount() - 1, null, again).performClick();
		// 13 published minus 2 deleted leaves 11: the first page showed 10, one was deleted
		// leaving 9, and the next page must bring the remaining 2; skipping one would stop at 10.
		waitFor(rows(again, 11));

		// another user reaches them from my user page: the same states, none to delete
		register("13820000062", "secret2", "访客", 0);
		home = logInAs("13820000062", "secret2");
		UserInfoActivity.startMe(home, me);
		// startMe starts the user page from home; next() takes that started screen.
		final Activity page = next(home);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "自己".equals(text(page.getWindow().getDecorView(), R.id.name));
			}
		});
		page.findViewById(R.id.state).performClick();
		MyStateActivity theirs = (MyStateActivity) build(page).get();
		assertEquals("TA的圈儿", text(theirs.getWindow().getDecorView(), R.id.title));
		ListView others = (ListView) theirs.findViewById(R.id.state_listView);
		waitFor(rows(others, 10));
		assertEquals(View.GONE, others.getAdapter().getView(2, null, others).findViewById(R.id.delete).getVisibility());
	}

	// ---------------------------------------------------------------- the phone

	/** The phone's position, as its location service last knew it. */
	static void at(double lat, double lon) {
		// The fix carries the current time, and is set as the GPS provider's last known location
		// on the LocationManager's shadow.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) BApplication.mApp.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** A picture in the phone's Camera folder, known to its picture store. */
	static File album(String name) {
		// Only the store row is made here; the file itself is written by picture(). _id comes from
		// the file name's hash, so the same name gives the same id, and every picture shares
		// bucket 1, "Camera", so the album shows them as one folder.
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
		ContentValues values = new ContentValues();
		values.put("_id", file.getName().hashCode());
		values.put("_data", file.getPath());
		values.put("bucket_id", "1");
		values.put("bucket_display_name", "Camera");
		BApplication.mApp.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		return file;
	}

	/**
	 * A 16×12 image of one colour, saved as JPEG; the parent folders are created first since
	 * DCIM/Camera and the camera's output folder may not exist yet.
	 */
	static void picture(File file, int color) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** The phone's stores, and the file a camera is asked to write stays where it is when scanned (arg). */
	public static class Pictures extends AccountsTest.Store {
		/**
		 * Every method gets the same answer: a file URI for the path passed as arg, under
		 * EXTRA_STREAM; the method name and extras are not looked at.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
	}

	// ---------------------------------------------------------------- data made through BApi

	/** The logged-in user uploads a head photo (as EditActivity does). */
	static void headPhoto() throws Exception {
		// The server must answer 200; the answer's body is the assertion's message when it
		// doesn't.
		File file = new File(BApplication.mApp.getCacheDir(), "head.jpg");
		picture(file, Color.GRAY);
		Answer a = new Answer();
		BApi.sharedAPI().uploadHeadphoto(BApplication.mApp, file, a);
		assertEquals(a.body, 200, a.await().code);
	}

	static String uploadPicture(int color) throws Exception {
		// Each call rewrites the same up.jpg; the upload is awaited before returning, so a
		// following call cannot overwrite the file mid-upload.
		File file = new File(BApplication.mApp.getCacheDir(), "up.jpg");
		picture(file, color);
		Answer a = new Answer();
		BApi.sharedAPI().uploadPicture(BApplication.mApp, file.getPath(), a);
		return a.await().json().getString("url");
	}

	static void publishState(String content, String pictures, double lat, double lon) throws Exception {
		Answer a = new Answer();
		// Coordinates go as integer millionths of a degree: 35.0 becomes 35000000. The city is
		// fixed for all states.
		BApi.sharedAPI().publishSubject(BApplication.mApp, content, pictures, null, (short) 0, (int) (lat * 1E6),
				(int) (lon * 1E6), "北京市", a);
		assertEquals(a.body, 200, a.await().code);
	}

	/** A user's states, as the server lists them for the one logged in (first page). */
	static JSONArray statesOf(String mobile) throws Exception {
		// The id of the user with this mobile; with no match it stays 0, and the request is made
		// for id 0.
		long id = 0;
		for (JSONObject user : BZServer.users.values()) {
			if (mobile.equals(user.optString("mobile"))) {
				id = user.getLong("id");
			}
		}
		Answer a = new Answer();
		// The request runs as whoever is logged in at the time and fetches page 1 only.
		BApi.sharedAPI().getPersonStates(BApplication.mApp, id, 1, a);
		return a.await().json().getJSONArray("states");
	}

	// ---------------------------------------------------------------- screens

	/** The screen an activity started last, built from the intent as another process receives it. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> build(Activity from) throws Exception {
		// The intent is parcelled first so the new screen gets copies of the extras; setup() runs
		// the screen through create, start and resume. If nothing was started, the null intent
		// fails on getComponent.
		Intent intent = parcelled(shadowOf(from).getNextStartedActivity());
		return (ActivityController<T>) Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
	}

	/**
	 * The old publish panel, shown but not drawn: its items resize themselves before every draw, which
	 * in Robolectric's frames never ends. Its two pages are the pager adapter's views.
	 */
	static PublishStateDialogActivity panel() {
		// setup() would also call visible(), which attaches and draws the window; this stops at
		// resume.
		return Robolectric.buildActivity(PublishStateDialogActivity.class).create().start().resume().get();
	}

	static View page(PublishStateDialogActivity panel, int n) {
		ViewPager pager = (ViewPager) panel.findViewById(R.id.state_viewpage);
		// mListViews holds the pager's pages: page 0 has the publish buttons, page 1 the record
		// button.
		return ((PublishStateDialogActivity.MyPagerAdapter) pager.getAdapter()).mListViews.get(n);
	}

	/** Robolectric hands an intent's extras over as the same objects; a phone hands over copies. */
	static Intent parcelled(Intent intent) {
		// A null passes through, as when a screen finished without setting a result intent.
		if (intent == null) {
			return null;
		}
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// The parcel must be rewound to 0 after writing, or the read starts at its end.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	/** The instrumentation that moves activities through their lifecycle. */
	static Instrumentation lifecycle() {
		return ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
	}

	static void tap(AdapterView<?> list, int position) {
		// The row view is made fresh by the adapter, and its position is also passed as the item
		// id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String line(View group, int index) {
		return ((TextView) ((ViewGroup) group).getChildAt(index)).getText().toString();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Idling the main looper afterwards runs whatever the positive button posted.
	 */
	static void positive(String message) {
		assertEquals(message, shadowOf(dialog()).getMessage().toString());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	static Callable<Boolean> dialogSays(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// With no dialog, or one no longer showing, the condition is false.
				View content = dialog() == null || !dialog().isShowing() ? null : dialog().findViewById(R.id.content);
				return content != null && text.equals(((TextView) content).getText().toString());
			}
		};
	}

	static Callable<Boolean> finished(final Activity activity) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		};
	}

	static Callable<Boolean> finishedLike(final StateActivity detail) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Both must hold: the button is enabled again and shows 1.
				return detail.findViewById(R.id.zan_num).isEnabled() && "1".equals(text(detail.getWindow().getDecorView(), R.id.zan_num));
			}
		};
	}

	/** The list holds n rows besides its pull-to-refresh header and load-more footer. */
	static Callable<Boolean> rows(final ListView list, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Example: 13 adapter items with 2 headers and 1 footer count as 10 rows.
				return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == n;
			}
		};
	}

	/** The last request has its answer: its progress dialog is gone. */
	static void waitForDialogs() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowAlertDialog.getLatestDialog().isShowing();
			}
		});
	}

	/** The photo row of a feed row (a grid in a line in photo_linearLayout). */
	static GridView photos(View row) {
		// The grid is the first child of the first child of photo_linearLayout.
		return (GridView) ((ViewGroup) ((ViewGroup) row.findViewById(R.id.photo_linearLayout)).getChildAt(0)).getChildAt(0);
	}

	/** Logs in on the log-in screen, once the screens started so far are forgotten. */
	static HomeActivity logInAs(String mobile, String password) throws Exception {
		// Each call removes one intent from the application's queue of started screens; draining
		// it means the next started screen read afterwards comes from this log-in.
		while (shadowOf(BApplication.mApp).getNextStartedActivity() != null) {
		}
		return logIn(mobile, password);
	}

	/** Row n of the feed as the adapter draws it now. */
	static View rowOf(HomeActivity home, int n) {
		ListView list = (ListView) home.findViewById(R.id.state_list);
		// n + 1 skips the feed's header at position 0.
		return list.getAdapter().getView(n + 1, null, list);
	}

	static Callable<Boolean> rowSays(final HomeActivity home, final int n, final int id, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) home.findViewById(R.id.state_list);
				// Example: n = 0 needs at least 3 items, header, row 0 and footer, before row 0 is
				// read.
				return list != null && list.getAdapter().getCount() > n + 2 && text.equals(text(rowOf(home, n), id));
			}
		};
	}

	static View waitForRow(HomeActivity home, int n, String content) throws Exception {
		// stateContent3 is the feed row's content text.
		waitFor(rowSays(home, n, R.id.stateContent3, content));
		return rowOf(home, n);
	}
}
