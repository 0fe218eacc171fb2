/*
 * Shows a user's own posted states as list rows, each row showing the text, a strip of pictures or
 * a voice clip, with its time, like count and comment count. setData replaces the backing list,
 * and getView decides for each row which of the text, gallery and voice parts are visible. Voice
 * taps go from playVoice, which downloads through the cache manager, to stopOrRunItem. That method
 * drives one shared MusicPlayer and keeps the last played row, its animation and its image in
 * fields, so a tap can toggle the same row or stop another row. Deleting asks for confirmation,
 * calls the remote remove, then drops the entry and refreshes.
 */
package com.brilarix.buzhai.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.BApi.BApiResponse;
import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.activity.MyStateActivity;
import com.brilarix.buzhai.activity.ShowOtherPicturesActivity;
import com.brilarix.buzhai.activity.StateActivity;
import com.brilarix.buzhai.bean.StateObjInfo;
import com.brilarix.buzhai.cache.CacheManager.DownloadListener;
import com.brilarix.buzhai.utils.DateUtils;
import com.brilarix.buzhai.utils.MusicPlayer;
import com.brilarix.buzhai.utils.TextHelp;
import com.brilarix.buzhai.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * 个人动态
 * 
 */
public class StatePersonAdapter extends BaseAdapter {
	
	private final MyStateActivity mContext;
	/**
	 * Final and created here, so it is never null; setData copies entries into it rather than
	 * keeping the caller's list.
	 */
	private final ArrayList<StateObjInfo> mStateList = new ArrayList<StateObjInfo>();
	private final LayoutInflater mInflater;
	private final MusicPlayer mPlayer; //音频播放工具类
	/**
	 * Shared by all rows: getView for voice rows and playVoice's download callback overwrite it,
	 * so it holds whichever animation was fetched last.
	 */
	private AnimationDrawable animationDrawable;
	/**
	 * Starts at -1 so that the first tap on any row takes the "different row" branch of
	 * stopOrRunItem.
	 */
	private int lastPostion=-1; //最后一次播放的录音的Item
	private AnimationDrawable lastAnimationDrawable=null;
	private ImageView lastView=null;
	
	public StatePersonAdapter(MyStateActivity context) {
		super();
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPlayer = new MusicPlayer();
	}
	
	/**
	 * Clears before adding, so the list always matches the given one; the list passed in must not
	 * be null, or addAll throws.
	 */
	public void setData(ArrayList<StateObjInfo> list){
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
		return position;
	}

	/**
	 * Reuses the row's ViewHolder when a recycled view is passed, then sets visibility in order:
	 * voice, then text-only, then pictures, so a later case overrides an earlier one.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.buzhai_item_state_my, null);
			holder = new ViewHolder();
			holder.contentTv = (TextView) convertView.findViewById(R.id.stateContent);
			holder.contentTv2 = (TextView) convertView.findViewById(R.id.stateContent2);
			holder.timeTv = (TextView) convertView.findViewById(R.id.stateTime);
			holder.stateZanNum = (TextView) convertView
					.findViewById(R.id.stateZanNum);
			holder.statePingNum = (TextView) convertView
					.findViewById(R.id.statePingNum);
			holder.mVoiceLength = (TextView) convertView
					.findViewById(R.id.voice_len);
			holder.mVoiceLayout = (LinearLayout) convertView
					.findViewById(R.id.voice_player_layout);
			holder.galleryLayout = (RelativeLayout) convertView
					.findViewById(R.id.gallery_layout);
			holder.delete=(TextView) convertView.findViewById(R.id.delete);
			holder.AnimeImg=(ImageView) convertView.findViewById(R.id.animation_img_left);
			holder.PlayImg=(ImageView) convertView.findViewById(R.id.play_voice_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final StateObjInfo state = mStateList.get(position);

		String picurl = state.getPictureUrls();
		String[] picUrls = null;
		// An empty string counts the same as null, meaning the state has no pictures.
		if (picurl != null && !"".equals(picurl)) {
			picUrls = picurl.split(",");
		}
		// A voice state hides the gallery and the main text; contentTv2 is still filled below, so
		// text can still show beside the player.
		if (state.getVoiceLength() > 0) {
			holder.mVoiceLength.setText(Integer.toString(state.getVoiceLength()));
			holder.mVoiceLayout.setVisibility(View.VISIBLE);
			// The image in the row layout must hold an AnimationDrawable. It is stopped so that a
			// recycled row does not keep animating for another item.
			animationDrawable=(AnimationDrawable)holder.AnimeImg.getDrawable();
			animationDrawable.stop();
	        animationDrawable.setOneShot(false);//false代表循环播放
			holder.galleryLayout.setVisibility(View.GONE);
			holder.contentTv.setVisibility(View.GONE);
		}
		
		if(picUrls == null && state.getContent() != null){
			holder.contentTv.setVisibility(View.VISIBLE);
			holder.mVoiceLayout.setVisibility(View.GONE);
			holder.galleryLayout.setVisibility(View.GONE);
		}
		
		// Pictures win over voice, but only when content is non-null; with null content this
		// branch is skipped and visibility stays as set above.
		if (picUrls != null && state.getContent() != null) {
			holder.galleryLayout.setVisibility(View.VISIBLE);
			holder.contentTv.setVisibility(View.GONE);
			//  如果说是语音跟图片的话  直接展示图片 其他无作为
			holder.mVoiceLayout.setVisibility(View.GONE);
			// Copied into an ArrayList because both the gallery adapter and the picture viewer
			// intent take one.
			final ArrayList<String> photos = new ArrayList<String>();
			int length = picUrls.length;
			for (int i = 0; i < length; i++) {
				String url = picUrls[i];
				photos.add(url);
			}
			// 初始化gallery
			initGallery(convertView, photos);
		}

		// Both text views get the same content; the visibility chosen above decides which one the
		// user sees.
		holder.contentTv.setText(state.getContent());
		holder.contentTv2.setText(state.getContent());
		// The stored time text is parsed to milliseconds and then formatted again for display.
		holder.timeTv.setText(DateUtils.formatDateTime3(DateUtils
				.readableTimeToMills(state.getTime())));
		holder.stateZanNum.setText(state.getZanNumber() + "");
		holder.statePingNum.setText(state.getPinglunNumber() + "");

		// 是否赞
		TextHelp.setLeftImage(mContext, holder.stateZanNum, state.isZan());

		holder.PlayImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Voice length is read at click time, so taps on rows without a voice clip do
				// nothing.
				int voiceLen = state.getVoiceLength();
				if(voiceLen>0){
					playVoice(v, position);
				}
			}
		});
		
		holder.statePingNum.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Looks the state up again by the captured position, so it is the entry at that
				// index when the click happens.
				StateObjInfo stateObj=mStateList.get(position);
				Intent intent = new Intent(mContext, StateActivity.class);
				intent.putExtra("json", stateObj);
				intent.putExtra("position", position);
				mContext.startActivity(intent);
			}
		});
		
		// The delete button is hidden for states owned by another user than the logged-in one.
		if(state.getUserId()!=BApi.sharedAPI().getUserId()){
			// 删除
			holder.delete.setVisibility(View.GONE);
		}
		
		holder.delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The activity's delete also drops the state from its own list, which the next
				// page is added to; the adapter's list alone would bring it back.
				mContext.delete(position);
			}
		});

		return convertView;
	}
	
	/**
	 * Downloads the clip, or takes it from the cache, then finds the animation image among the
	 * clicked view's siblings before handing off to stopOrRunItem.
	 */
	private void playVoice(final View v, final int pos) {
		String voiceUrl = mStateList.get(pos).getVoiceUrl();
		final String str=voiceUrl;
		BApplication.mApp.getCacheManager().downloadVoice(mContext, voiceUrl, new DownloadListener() {
			@Override
			public void onComplete(byte[] data) {
				File cacheFile = BApplication.mApp.getCacheManager().getCacheFile(str);
				// The clicked view's parent must be a RelativeLayout. The left animation id is
				// tried first and the right one is the fallback.
				ImageView imgv= (ImageView) ((RelativeLayout)v.getParent()).findViewById(R.id.animation_img_left);
				if(imgv==null){
					imgv= (ImageView) ((RelativeLayout)v.getParent()).findViewById(R.id.animation_img_right);
				}
				if(imgv!=null){
					// Resetting the resource gives a fresh animation-list drawable, which is then
					// stopped and set to loop.
					imgv.setImageResource(R.drawable.brilarix_chat_voice_animation_left_item);
					animationDrawable=(AnimationDrawable)imgv.getDrawable();
					animationDrawable.stop();
			        animationDrawable.setOneShot(false);//false代表循环播放
				}
				stopOrRunItem(imgv,pos,cacheFile,animationDrawable);
			}

			@Override
			public void onFailure() {
				// On failure the user sees a toast, and the URL is reported to analytics.
				Toast.makeText(BApplication.mContext, "播放失败", Toast.LENGTH_SHORT).show();
				MobclickAgent.reportError(BApplication.mContext, "播放失败, url:" + str);
			}
		});
	}
	
	/**
	 * 这里做的停止播放的销毁 ，还要播放的处理
	 * @param clickPosition 点击按钮所在的位置
	 * @param file 播放的文件
	 */
	public void stopOrRunItem(final ImageView imgv,int clickPosition,File file,final AnimationDrawable anDraw){
		// A tap on the same row toggles. Example: tapping row 3 twice starts playback on the first
		// tap (lastPostion was -1), then stops it on the second tap while it is playing.
		if(lastPostion==clickPosition){
			if(!mPlayer.isPlaying()){//没有播放的情况  继续开始播放
				mPlayer.setDataSource(file.getAbsolutePath());
				anDraw.start();
				mPlayer.start();
			}else{
				mPlayer.stop();//正在播放中的情况，点击，即停止播放
				anDraw.stop();
				imgv.clearAnimation();
			}
		}else{
			// For a different row, the new file is loaded and the previous row's animation is
			// stopped before the new sound and animation start.
			mPlayer.setDataSource(file.getAbsolutePath());
			anDraw.stop();
			imgv.clearAnimation();
			if(lastAnimationDrawable!=null){
				lastAnimationDrawable.stop();
				lastView.clearAnimation();
			}
			mPlayer.start();
			anDraw.start();
		}
		// These three fields let the next call, and the completion listener, reach the row that
		// played last.
		lastPostion=clickPosition;
		lastAnimationDrawable=anDraw;
		lastView=imgv;
		// 设置监听
	     mPlayer.setCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if(lastAnimationDrawable!=null){
						lastAnimationDrawable.stop();
						lastView.clearAnimation();
					}
					anDraw.stop();
					imgv.clearAnimation();
				}
			});
	}
	
	/**
	 * Builds a one-row horizontal GridView of the photos inside the row's photo container, with a
	 * count badge.
	 */
	private void initGallery(View convertView, final ArrayList<String> photos) {
		LinearLayout picContainer = (LinearLayout) convertView
				.findViewById(R.id.photo_linearLayout);
		TextView photoTag = (TextView) convertView
				.findViewById(R.id.photo_tag);
		LinearLayout photoTagLayout  = (LinearLayout) convertView
				.findViewById(R.id.photo_tag_layout);
		
		if (photos == null || photos.size() == 0) {
			picContainer.setVisibility(View.GONE);
		} else {
			// The count badge shows only for two or more photos; INVISIBLE keeps its space so the
			// layout does not shift.
			if (photos.size() >= 2) {
				photoTag.setText(photos.size() + "");
				photoTagLayout.setVisibility(View.VISIBLE);
			} else {
				photoTagLayout.setVisibility(View.INVISIBLE);
			}
			picContainer.setVisibility(View.VISIBLE);
		}
		
		// Recycled rows still hold the previous grid, so it is cleared before a new one is added.
		picContainer.removeAllViews();
		GridView gridView = new GridView(mContext);
		gridView.setFocusable(false);
		gridView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		LinearLayout lineLayout = new LinearLayout(mContext);
		lineLayout.setFocusable(false);
		lineLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		// Width is 150dp per photo plus 10px for each gap; at 2 pixels per dp, 3 photos give 300*3
		// + 2*10 = 920px.
		int pixels = Utils.dipToPixels(mContext, 150);
		android.view.ViewGroup.LayoutParams params=new
		ViewGroup.LayoutParams(pixels*photos.size()+(photos.size()-1)*10,
		ViewGroup.LayoutParams.MATCH_PARENT);
		android.view.ViewGroup.LayoutParams gridViewParams=new
		ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
		ViewGroup.LayoutParams.WRAP_CONTENT);
		lineLayout.setGravity(Gravity.CENTER_VERTICAL);
		lineLayout.setLayoutParams(params);
		gridView.setLayoutParams(gridViewParams);
		gridView.setSelector(R.drawable.list_grid_selector_xml);
		picContainer.addView(lineLayout);
		lineLayout.addView(gridView);
	
		// One column per photo keeps every picture in a single row; the 10px spacing matches the
		// gap used in the width above.
		gridView.setNumColumns(photos.size());
		gridView.setHorizontalSpacing(10);
		UserPhotoAdapter photoAdapter = new UserPhotoAdapter(mContext, photos, R.layout.buzhai_user_photo_item_170x170);
		gridView.setAdapter(photoAdapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the viewer on all URLs at the tapped index, marked as not the user's own
				// pictures.
				Intent intent = new Intent(mContext, ShowOtherPicturesActivity.class);
				intent.putStringArrayListExtra("pictures", photos);
				intent.putExtra("selection", position);
				intent.putExtra("isMy", false);
				mContext.startActivity(intent);
			}
		});
	}
	
	/**
	 * 删除
	 */
	public void delete(final int position){
		DisplayMetrics dm=new DisplayMetrics();
 		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
 		LayoutInflater inflater=LayoutInflater.from(mContext);
 		View mView=inflater.inflate(R.layout.buzhai_popupwindows_check_vip, null);
 		
 		// The dialog is shown first so its window exists; setContentView then replaces the default
 		// alert layout with the custom one.
 		final AlertDialog dialog=new AlertDialog.Builder(mContext).create();
 		dialog.show();
 		
 		Window window=dialog.getWindow();
 		window.setContentView(mView);
 		window.setGravity(Gravity.CENTER);
 		window.setWindowAnimations(R.style.DialogStyle);
 		
 		TextView join=(TextView) mView.findViewById(R.id.join);
 		TextView know=(TextView) mView.findViewById(R.id.know);
 		TextView content=(TextView) mView.findViewById(R.id.content);
 		content.setText("确定删除吗？");
 		join.setText("确定");
 		know.setText("取消");
 		
 		join.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The state is read by position when the user confirms, not when the dialog
				// opened.
				final StateObjInfo stateObj=mStateList.get(position);
				// Indeterminate and cancelable, so the user can dismiss it before the server
				// replies.
				final ProgressDialog mProgressDialog = ProgressDialog.show(mContext, "删除中...", null, true, true);
				BApi.sharedAPI().userstateRemove(mContext, stateObj.getId(), new BApiResponse() {
					@Override
					public void onHit(String jsonReply) {
					}
					@Override
					public void onResponseSuccess(String jsonReply) {
						// Only after the server confirms is the entry removed by position and the
						// list redrawn.
						dialog.dismiss();
						Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
						mStateList.remove(position);
						mProgressDialog.dismiss();
						notifyDataSetChanged();
					}
					
					@Override
					public void onResponseFail(String jsonReply, int ret,String errorMessage) {
						// A server error and a failed request are handled the same way: both
						// dialogs close and a failure toast shows.
						mProgressDialog.dismiss();
						dialog.dismiss();
						Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onRequestFailed(String jsonReply) {
						mProgressDialog.dismiss();
						dialog.dismiss();
						Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
					}
 				});
			}
		});
 		
		know.setOnClickListener(new OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				// Cancel closes the dialog only; nothing is sent to the server.
 				dialog.dismiss();
 			}
 		});
	}
	
	/**
	 * Holds the row's views so that recycled rows skip repeated findViewById lookups.
	 */
	class ViewHolder {
		TextView contentTv;
		TextView contentTv2;
		TextView timeTv;
		LinearLayout mPhotoLayout; // 多张图片的图层
		LinearLayout mVoiceLayout;
		TextView mVoiceLength;
		TextView stateZanNum; // 点赞数目
		TextView statePingNum; // 评论数目
		RelativeLayout galleryLayout;
		TextView delete;//删除
		ImageView AnimeImg;
		ImageView PlayImg;
	}
}
