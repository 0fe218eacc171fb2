/*
 * Binds a list of StateObjInfo posts to recycled row views, showing either text or a horizontal
 * photo strip with author details, counters and a reply section built from clickable spans. Taps
 * on the counters, the avatar and the reply text all go to one PartyItemclickListener with the row
 * position and a view id, so that listener must be set before any row is tapped. delete asks for
 * confirmation, removes the post through BApi and drops it from the list on success. stopOrRunItem
 * plays voice files through one shared MusicPlayer and remembers the last clicked item, so a click
 * on a new item stops the old animation.
 */
package com.brilarix.buzhai.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.activity.ShowOtherPicturesActivity;
import com.brilarix.buzhai.bean.ReplyInfo;
import com.brilarix.buzhai.bean.StateObjInfo;
import com.brilarix.buzhai.entity.FaceQQ;
import com.brilarix.buzhai.utils.DateUtils;
import com.brilarix.buzhai.utils.ImageUtils;
import com.brilarix.buzhai.utils.MusicPlayer;
import com.brilarix.buzhai.utils.SettingUtils;
import com.brilarix.buzhai.utils.TextHelp;
import com.brilarix.buzhai.utils.Utils;
import com.brilarix.buzhai.view.VerticalImageSpan;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adapter over its own list of posts; setData replaces the whole list and delete removes single
 * entries after the server confirms.
 */
public class StateAdapter extends BaseAdapter {
	/**
	 * Owned by the adapter: setData copies the caller's items in, so later changes to the caller's
	 * list do not reach the rows until setData is called again.
	 */
	private final ArrayList<StateObjInfo> mStateList = new ArrayList<StateObjInfo>();

	/**
	 * Non-greedy bracket match, so "hi[a][b]" gives two matches, "[a]" at 2..5 and "[b]" at 5..8,
	 * each looked up separately in str2Sp.
	 */
	public static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");

	private final Context mContext;

	private final LayoutInflater mInflater;

	/**
	 * One player for the whole list, so only one voice file plays at a time.
	 */
	private final MusicPlayer mPlayer;

	private final FaceQQ mFace;

	/**
	 * Position of the last item passed to stopOrRunItem; -1 means none yet, so the first click
	 * always takes the branch for a different item.
	 */
	private int lastPostion = -1;

	/**
	 * Animation and view of the last clicked item, kept so the next click or the end of playback
	 * can stop them.
	 */
	private AnimationDrawable lastAnimationDrawable = null;

	private ImageView lastView = null;

	/**
	 * Called from every click handler with no null check, so setItemclickListener must run before
	 * rows can be tapped.
	 */
	private PartyAdapter.PartyItemclickListener partyItemclickListener;

	public StateAdapter(Context context) {
		this.mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPlayer = new MusicPlayer();
		mFace = new FaceQQ();
	}

	public void setItemclickListener(
			PartyAdapter.PartyItemclickListener partyItemclickListener) {
		this.partyItemclickListener = partyItemclickListener;
	}

	/**
	 * Clears first, then copies, then refreshes; a null list throws at addAll.
	 */
	public void setData(ArrayList<StateObjInfo> list) {
		mStateList.clear();
		mStateList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mStateList == null ? 0 : mStateList.size();
	}

	@Override
	public Object getItem(int position) {
		return mStateList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change when setData or delete shifts the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows are inflated once and their views cached in a ViewHolder tag, so recycled rows
		// skip the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.buzhai_item_state, null);
			holder.quan_delect = (TextView) convertView
					.findViewById(R.id.quan_delect);
			holder.photo = (ImageView) convertView.findViewById(R.id.photo2);
			holder.username = (TextView) convertView
					.findViewById(R.id.username);
			holder.contentTv = (TextView) convertView
					.findViewById(R.id.stateContents);
			holder.contentTv2 = (TextView) convertView
					.findViewById(R.id.stateContent3);
			holder.timeTv = (TextView) convertView
					.findViewById(R.id.stateTime2);
			holder.stateZanNum = (TextView) convertView
					.findViewById(R.id.stateZanNum2);
			holder.statePingNum = (TextView) convertView
					.findViewById(R.id.statePingNum2);
			holder.galleryLayout = (RelativeLayout) convertView
					.findViewById(R.id.gallery_layout2);
			holder.location = (TextView) convertView.findViewById(R.id.location2);
			holder.AnimeImg = (ImageView) convertView
					.findViewById(R.id.animation_img_left2);

			holder.vip_logo = (ImageView) convertView.findViewById(R.id.vip_logo);
			holder.gender_logo = (ImageView) convertView.findViewById(R.id.gender_logo);
			holder.age = (TextView) convertView
					.findViewById(R.id.age);
			holder.job = (TextView) convertView
					.findViewById(R.id.job);
			holder.bussnizlogo = (TextView) convertView
					.findViewById(R.id.bussnizlogo);
			holder.authstatus = (TextView) convertView
					.findViewById(R.id.authstatus);
			holder.ll_reply = (LinearLayout) convertView
					.findViewById(R.id.ll_reply);
			holder.tv_reply_top = (TextView) convertView
					.findViewById(R.id.tv_reply_top);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final StateObjInfo state = mStateList.get(position);
		// The post id is stored under a keyed tag on the reply area, so it is overwritten on every
		// bind and always matches the post now shown.
		holder.ll_reply.setTag(R.id.ll_reply,state.getId());

		holder.tv_reply_top.setTag(R.id.tv_reply_top, state.getId());
		String picUrl = state.getPictureUrls();
		String[] picUrls = null;

		// A null or empty picture string leaves picUrls null, meaning no photos; otherwise it is
		// split on commas, e.g. "a.jpg,b.jpg" gives two urls.
		if (picUrl == null || "".equals(picUrl)) {

		} else {
			picUrls = picUrl.split(",");
		}

		// Voice posts hide both gallery and text here, but the checks below can show them again,
		// e.g. a voice post with content and no pictures ends up with contentTv visible.
		if (state.getVoiceLength() > 0) {
			holder.galleryLayout.setVisibility(View.GONE);
			holder.contentTv.setVisibility(View.GONE);

		}

		// Visibility comes from the mix of inputs: no pictures with non-null content shows the
		// text view and hides the gallery.
		if (picUrls == null && state.getContent() != null) {
			holder.contentTv.setVisibility(View.VISIBLE);
			holder.galleryLayout.setVisibility(View.GONE);
		}

		// With pictures the gallery replaces contentTv; the text still shows in contentTv2
		// whenever it is non-empty.
		if (picUrls != null && state.getContent() != null) {
			holder.galleryLayout.setVisibility(View.VISIBLE);
			holder.contentTv.setVisibility(View.GONE);

			final ArrayList<String> photos = new ArrayList<String>();
			for (String url : picUrls) {
				photos.add(url);
			}
			initGallery(convertView, photos);
		}
		if (picUrls != null && "".equals(state.getContent())) {
			holder.galleryLayout.setVisibility(View.VISIBLE);
			holder.contentTv.setVisibility(View.GONE);

			final ArrayList<String> photos = new ArrayList<String>();
			for (String url : picUrls) {
				photos.add(url);
			}
			initGallery(convertView, photos);
		}

		// Passes the post's avatar url together with the current user's header url from
		// SettingUtils and the post's gender.
		TextHelp.setImageHead(state.getHeadPhotoUrl(), SettingUtils
				.getInstance().getMyrawHeaderUrl(), state.getGender(),
				holder.photo, mContext);
		// 认证状态
		if (state.isAuthStatus())
			holder.authstatus.setVisibility(View.VISIBLE);
		else
			holder.authstatus.setVisibility(View.GONE);
		// 年龄
		holder.age.setText(state.getAge() + "岁");
		//性别
		if(state.getGender()==1){
			holder.gender_logo.setImageResource(R.drawable.menlogo);
		}else{
			holder.gender_logo.setImageResource(R.drawable.wumenlogo);
		}
		// svip标
		if (state.getSvip() == 1) {
			holder.vip_logo.setVisibility(View.VISIBLE);
		} else
			holder.vip_logo.setVisibility(View.GONE);
		// 姓名
		TextHelp.setTextLimit(holder.username, state.getUsername());
		// 说说
		holder.contentTv.setText(state.getContent());
		// contentTv2 shows only non-empty content; contentTv gets the same text, but its
		// visibility is decided above.
		if (state.getContent() != null && !"".equals(state.getContent())) {
			holder.contentTv2.setVisibility(View.VISIBLE);
		} else {
			holder.contentTv2.setVisibility(View.GONE);
		}
		holder.contentTv2.setText(state.getContent());
		// 时间
		holder.timeTv.setText(DateUtils.formatDateTime0(DateUtils
				.readableTimeToMills(state.getTime())));
		// 喜欢
		holder.stateZanNum.setText(state.getZanNumber() + "");
		// Counts are turned into strings first, because setText with an int would be read as a
		// string resource id.
		holder.statePingNum.setText(state.getPinglunNumber() + "");

		if (state.isZan()) {
			TextHelp.setLeftImage(mContext, holder.stateZanNum, true);
		} else {
			TextHelp.setLeftImage(mContext, holder.stateZanNum, false);
		}

		// 职位
		TextHelp.setTextLimit(holder.job, state.getPosition());
		// 行业标签
		TextHelp.setBussin(holder.bussnizlogo, state.getBusiness());
		// 基于距离
		TextHelp.setLocation(holder.location, state.getLat1E6(),
				state.getLon1E6());
		// Recycled rows may still run a voice animation from the post they showed before, so it is
		// stopped on every bind.
		if (holder.AnimeImg != null) {
			((AnimationDrawable) holder.AnimeImg.getDrawable()).stop();
			holder.AnimeImg.clearAnimation();
		}

		// 点赞
		holder.stateZanNum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				partyItemclickListener.onPartyItemclick(position,
						R.id.stateZanNum2, 0,null);
			}
		});
		// 评论
		holder.statePingNum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The comment tap reports R.id.statePingNum, not statePingNum2, so the listener
				// must compare against that id.
				partyItemclickListener.onPartyItemclick(position,
						R.id.statePingNum, 0,null);
			}
		});

		// 点击头像
		holder.photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				partyItemclickListener.onPartyItemclick(position, R.id.photo2,
						0,null);
			}
		});

		// The reply area is rebuilt on every bind, because a recycled row still holds the replies
		// of its previous post.
		addViewtoll(holder.ll_reply, holder.tv_reply_top,
				state.getReplyInfo(), position);
		return convertView;
	}

	/**
	 * mContext must be an Activity for the cast below; position is read only when confirm is
	 * tapped, so it must still point at the same post then.
	 */
	public void delete(final int position) {
		DisplayMetrics dm = new DisplayMetrics();

		// 获取屏幕信息
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		LayoutInflater factory = LayoutInflater.from(mContext);
		final View mView = factory.inflate(
				R.layout.buzhai_popupwindows_check_vip, null);
		final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
		// The dialog is shown before its window content is replaced, so the custom layout is set
		// on a window that already exists.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(mView);
		window.setGravity(Gravity.CENTER);
		// 动画
		window.setWindowAnimations(R.style.DialogStyle);
		final Button join = (Button) mView.findViewById(R.id.join);
		final Button know = (Button) mView.findViewById(R.id.know);
		final TextView content = (TextView) mView.findViewById(R.id.content);
		content.setText("确定删除吗？");

		join.setText("确定");
		know.setText(  "取消");
		join.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The post object is captured so the later remove works by identity, not by index,
				// even if the list shifts during the request.
				final StateObjInfo stateObj = mStateList.get(position);
				final ProgressDialog mProgressDialog = ProgressDialog.show(
						mContext, "删除中...", null, true, true);
				BApi.sharedAPI().userstateRemove(mContext, stateObj.getId(),
						new BApi.BApiResponse() {

							@Override
							public void onResponseSuccess(String jsonReply) {
								Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT)
										.show();
								mStateList.remove(stateObj);
								notifyDataSetChanged();
								// The confirm dialog closes only on success; on either failure it
								// stays open so the user can tap confirm again.
								dialog.dismiss();
								mProgressDialog.dismiss();
							}

							@Override
							public void onHit(String jsonReply) {

							}

							@Override
							public void onResponseFail(String jsonReply, int ret,
									String errorMessage) {
								mProgressDialog.dismiss();
								Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT)
										.show();
							}

							@Override
							public void onRequestFailed(String jsonReply) {
								mProgressDialog.dismiss();
								Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT)
										.show();
							}
						});
			}
		});
		know.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * Same position as last time toggles play and stop; a new position loads the new file, stops
	 * the previous animation and starts both. Example: tap item 3 to play, tap 3 again to stop,
	 * tap 5 to stop 3's animation and play 5.
	 */
	public void stopOrRunItem(final ImageView view, int clickPosition,
			final File file, final AnimationDrawable anDrawable) {
		if (lastPostion == clickPosition) {
			if (!mPlayer.isPlaying()) {
				mPlayer.setDataSource(file.getAbsolutePath());
				anDrawable.start();
				mPlayer.start();
			} else {
				mPlayer.stop();
				anDrawable.stop();
				view.clearAnimation();
			}
		} else {
			// Stopping before start makes the later start run the animation from its first frame
			// even if it was already running.
			mPlayer.setDataSource(file.getAbsolutePath());
			anDrawable.stop();
			view.clearAnimation();
			if (lastAnimationDrawable != null) {
				lastAnimationDrawable.stop();
				lastView.clearAnimation();
			}
			mPlayer.start();
			anDrawable.start();
		}
		// Both branches record this click, so the next call compares against it.
		lastPostion = clickPosition;
		lastAnimationDrawable = anDrawable;
		lastView = view;
		// The completion listener is replaced on each call and stops the animation of the item
		// that was playing when the file ended.
		mPlayer.setCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				if (lastAnimationDrawable != null) {
					lastAnimationDrawable.stop();
					lastView.clearAnimation();
				}
				anDrawable.stop();
				view.clearAnimation();
			}
		});
	}

	private void initGallery(final View convertView,
			final ArrayList<String> photos) {
		// The strip is rebuilt on each bind, so the container is cleared before the new grid is
		// added.
		LinearLayout picContainer = (LinearLayout) convertView
				.findViewById(R.id.photo_linearLayout);
		TextView photoTag = (TextView) convertView
				.findViewById(R.id.photo_tag);
		LinearLayout photoTagLayout = (LinearLayout) convertView
				.findViewById(R.id.photo_tag_layout);

		if (photos == null || photos.size() == 0) {
			picContainer.setVisibility(View.GONE);
		} else {
			// The count badge shows only for two or more photos; INVISIBLE for a single photo
			// keeps the badge's space in the layout.
			if (photos.size() >= 2) {
				photoTag.setText(photos.size() + "");
				photoTagLayout.setVisibility(View.VISIBLE);
			} else {
				photoTagLayout.setVisibility(View.INVISIBLE);
			}
			picContainer.setVisibility(View.VISIBLE);
		}

		picContainer.removeAllViews();
		GridView gridView = new GridView(mContext);
		// Focus is blocked on the grid and its wrapper so they do not take row clicks away from
		// the list.
		gridView.setFocusable(false);
		gridView.setDescendantFocusability(GridView.FOCUS_BLOCK_DESCENDANTS);
		LinearLayout lineLayout = new LinearLayout(mContext);
		lineLayout.setFocusable(false);
		lineLayout.setDescendantFocusability(GridView.FOCUS_BLOCK_DESCENDANTS);

		// Width fits every photo side by side with the same 10px gap as the grid spacing, e.g. 3
		// photos at 150dp = 300px give 3*300 + 2*10 = 920px.
		int width = Utils.dipToPixels(mContext, 150);
		LayoutParams params = new ViewGroup.LayoutParams(photos.size() * width
				+ (photos.size() - 1) * 10, LayoutParams.MATCH_PARENT);

		LayoutParams gridViewParams = new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		lineLayout.setGravity(Gravity.CENTER_VERTICAL);
		lineLayout.setLayoutParams(params);
		gridView.setLayoutParams(gridViewParams);
		gridView.setSelector(R.drawable.list_grid_selector_xml);
		picContainer.addView(lineLayout);
		lineLayout.addView(gridView);
		// One column per photo keeps all photos in a single horizontal row.
		gridView.setNumColumns(photos.size());
		gridView.setHorizontalSpacing(10);
		UserPhotoAdapter photoAdapter = new UserPhotoAdapter(mContext, photos,
				R.layout.buzhai_user_photo_item_170x170);
		gridView.setAdapter(photoAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the viewer with the full url list and the tapped index as the starting
				// picture.
				Intent intent = new Intent(mContext,
						ShowOtherPicturesActivity.class);
				intent.putStringArrayListExtra("pictures", photos);
				intent.putExtra("selection", position);
				intent.putExtra("isMy", false);
				mContext.startActivity(intent);
			}
		});
	}

	// /////////////////////////布宅管家评论区//////////////////
	/**
	 * 把评论列表逐条填充到评论区
	 */
	public void addViewtoll(LinearLayout ll_addTextView, TextView tv_reply_top,
			final ArrayList<ReplyInfo> list, final int position) {
		// Old reply views are removed first because rows are recycled; a null or empty list hides
		// both the header and the area. tv_reply_top must be non-null whenever ll_addTextView is.
		if (ll_addTextView != null) {
			ll_addTextView.removeAllViews();
			if (list != null && list.size() > 0) {

				ll_addTextView.setVisibility(View.VISIBLE);
				tv_reply_top.setVisibility(View.VISIBLE);
				for (int i = 0; i < list.size(); i++) {

					// One TextView per reply; the row position and index i go with it so a tap
					// names both the post and the reply.
					TextView tv = new TextView(mContext);
					tv.setGravity(Gravity.TOP);
					ll_addTextView.addView(tv);
					tv.setPadding(3, 3, 5, 5);
					add2Text(tv, list.get(i).getName(),
							list.get(i).getContent(), position, i);
				}
			} else {
				ll_addTextView.setVisibility(View.GONE);
				tv_reply_top.setVisibility(View.GONE);
			}
		}
	}

	public void add2Text(TextView tv, final String aname, String content,
			final int position, final int location) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		if (content.startsWith("@")) {
			int idx = content.indexOf(":");
			String first = content.substring(0, idx + 1);
			String atName = content.substring(idx + 1);
			sb.append(getClickableSpan(str2Sp(aname), 1, position, aname,
					location));
			sb.append(getClickableSpan(str2Sp(first), 3, position, aname,
					location));
			sb.append(getClickableSpan(str2Sp(atName), 2, position, aname,
					location));
		} else {
			sb.append(getClickableSpan(str2Sp(aname + ":"), 1, position,
					aname, location));
			sb.append(getClickableSpan(str2Sp(content), 2, position, aname,
					location));
		}
		tv.setText(sb);
		// LinkMovementMethod is needed for the ClickableSpan parts to receive taps.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public SpannableString str2Sp(String message) {
		// 整条消息是表情时在末尾补一个空格
		String hackTxt;
		if (message.startsWith("[") && message.endsWith("]")) {
			hackTxt = message + " ";
		} else {
			hackTxt = message;
		}
		SpannableString value = SpannableString.valueOf(hackTxt);
		Matcher localMatcher = EMOTION_URL.matcher(value);
		while (localMatcher.find()) {
			String str2 = localMatcher.group(0);
			int k = localMatcher.start();
			int m = localMatcher.end();
			// Only tokens shorter than 8 characters, brackets included, are looked up: "[abcde]"
			// (7) is checked, "[abcdef]" (8) is skipped.
			if (m - k < 8) {
				if (mFace.getFaceMap().containsKey(str2)) {
					// The face map turns the token into a drawable resource id; the image span
					// then draws over the token's characters.
					int face = mFace.getFaceMap().get(str2);
					WeakReference<Bitmap> bitmap = ImageUtils
							.readBitMapFromResource(this.mContext, face);
					if (bitmap != null) {
						VerticalImageSpan localImageSpan = new VerticalImageSpan(
								mContext, bitmap.get(),
								ImageSpan.ALIGN_BASELINE);
						value.setSpan(localImageSpan, k, m,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
		}
		return value;
	}

	public SpannableString getClickableSpan(SpannableString content,
			final int num, final int position, final String user_id,
			final int location) {
		// All three parts report the same thing: position, R.id.ll_reply, the reply index and the
		// reply author's name passed as user_id.
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (num == 1 || num == 2 || num == 3) {
					partyItemclickListener.onPartyItemclick(position,
							R.id.ll_reply, location, user_id);
				}
			}
		};
		// The text is copied, so the spans added here do not change the string passed in.
		SpannableString spanableInfo = new SpannableString(content);
		int end = spanableInfo.length();
		Clickable clickable = new Clickable(listener, 1);
		spanableInfo.setSpan(clickable, 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableInfo.setSpan(new BackgroundColorSpan(Color.parseColor("#F0F0F0")), 0,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// num picks the text color: 1 for the author, 3 for the "@name:" prefix, anything else for
		// the reply body.
		if(num==1){
			spanableInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#105193")), 0,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else if(num==3){
			spanableInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#66ccce")), 0,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else{
			spanableInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#4d4d4d")), 0,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spanableInfo;
	}

	/**
	 * Sends ClickableSpan taps to the given listener.
	 */
	class Clickable extends ClickableSpan implements OnClickListener {
		private final OnClickListener mListener;

		public Clickable(OnClickListener l, int num) {
			mListener = l;

		}

		@Override
		public void onClick(View v) {
			mListener.onClick(v);
		}

		/**
		 * super is not called, so the default link color and underline are skipped and the
		 * ForegroundColorSpan colors set in getClickableSpan stay visible.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {

			ds.setUnderlineText(false);

		}

	}

	// //////////////////////////布宅管家评论区/////////////////

	static class ViewHolder {
		ImageView AnimeImg;

		TextView timeTv;

		LinearLayout mPhotoLayout;

		RelativeLayout galleryLayout;

		ImageView photo;

		TextView username;

		TextView contentTv;

		TextView contentTv2;

		TextView statePingNum;

		TextView stateZanNum;
		
		ImageView vip_logo;
		TextView age;
		TextView job;
		ImageView gender_logo;		
		TextView location;
		TextView bussnizlogo;
		TextView authstatus;
		TextView quan_delect;
		
		/**
		 * Container for the reply TextViews, also tagged with the post id on each bind.
		 */
		LinearLayout ll_reply;
		
		TextView  tv_reply_top;
	}

}
