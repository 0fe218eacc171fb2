/*
 * Lets the user choose an ID type (1 to 7) and up to nine pictures from camera or gallery, then
 * uploads them one by one and submits the returned URLs for verification. datas backs the grid and
 * holds local paths plus a trailing "add" placeholder while fewer than nine pictures exist.
 * Submitting copies the paths into a backup list, then onPublish and the upload callback loop:
 * each success stores a URL and calls onPublish again, which uploads the next path until datas is
 * empty, then gotoAuth submits. Every failure goes through setDissmiss, which restores the grid
 * from the backup and resets the ID type.
 */
package com.brilarix.buzhai.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.adapter.PartyAdapter;
import com.brilarix.buzhai.adapter.PicSelectpublish2Adapter;
import com.brilarix.buzhai.checkphoto.PhotoListActivity;
import com.brilarix.buzhai.utils.DialogUtils;
import com.brilarix.buzhai.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 实名认证图片页面
 * 
 */

public class AutonymPicActivity extends BaseActivity implements
		android.view.View.OnClickListener, AdapterView.OnItemClickListener,
		PartyAdapter.PartyItemclickListener {
	private TextView comment;
	private List<String> datas;
	private GridView gridView;
	private PicSelectpublish2Adapter adapter;
	private TextView ll_type;
	private AlertDialog dialog;
	/**
	 * Server URLs gathered during the current submission, in upload order.
	 */
	private ArrayList<String> mCommentPicUrl = new ArrayList<String>();
	/**
	 * Local paths saved at submit time so a failure can put the pictures back in the grid.
	 */
	private ArrayList<String> mCommentfailePicUrl = new ArrayList<String>();
	private ImageView back;
	private ProgressDialog mProgressDialog;
	// 拍照的请求码
	public static final int TAKE_CAME = 300;
	/**
	 * True after choosing the camera, false after choosing the gallery; onRestart skips importing
	 * gallery picks when true.
	 */
	private boolean Is_takecamere;
	/**
	 * Full path of the latest camera output file, built in photo() and read back in
	 * onActivityResult.
	 */
	private String Camere_Strname = null;
	public static final int PIC_RESULT = 222, PIC_RESULT_KK = 333, AUTINYMPICACTIVITY_NUM = 100,
			AUTINYMPICACTIVITY_GOTO = 200;
	// 所选证件类型，1-7有效
	private int card_num = 0;
	/**
	 * Handles the verification submission; any exception in the success branch falls back to
	 * setDissmiss.
	 */
	private BApi.BApiResponse responseComment=new BApi.BApiResponse() {
		@Override
		public void onResponseSuccess(String jsonReply) {
			//通过
			try {
				mProgressDialog.dismiss();
				// The upload loop has emptied datas by now, so this leaves only the placeholder
				// and the grid shows no pictures.
				datas.add("add");
				adapter.setdate(datas);
				DialogUtils.showWarnDialog(0,
						R.layout.buzhai_popupwindows_check_comment_succese, 2,AutonymPicActivity.this, datas,
						adapter);
				comment.setBackgroundColor(Color.parseColor("#878787"));
			}catch (Exception e){
				setDissmiss();
			}

		}

		@Override
		public void onResponseFail(String jsonReply, int ret, String message) {
			setDissmiss();

		}

		@Override
		public void onRequestFailed(String jsonReply) {
			setDissmiss();
			
		}

		@Override
		public void onHit(String jsonReply) {

		}
	};
	/**
	 * Per-picture upload callback; the reply must carry a "url" field, otherwise getString throws
	 * and the failure path runs and reports to analytics.
	 */
	private BApi.BApiResponse response = new BApi.BApiResponse() {
		@Override
		public void onResponseSuccess(String jsonReply) {
			try {
				JSONObject json = new JSONObject(jsonReply);
				String url = json.getString("url");
				mCommentPicUrl.add(url);
				// Continues the loop: onPublish uploads the next path or, when none are left,
				// calls gotoAuth.
				onPublish();
			} catch (Exception e) {
				setDissmiss();
				e.printStackTrace();
				MobclickAgent
 .reportError(
						AutonymPicActivity.this, "上传图片文件出现异常!");
			}
		}

		@Override
		public void onResponseFail(String jsonReply, int ret, String errStr) {
			setDissmiss();
		}

		@Override
		public void onRequestFailed(String jsonReply) {
	
			setDissmiss();
		}

		@Override
		public void onHit(String jsonReply) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_autonympic);
		initView();
		initdata();
	}

	public void initView() {
		back = (ImageView) findViewById(R.id.back);
		comment = (TextView) findViewById(R.id.comment);
		gridView = (GridView) findViewById(R.id.gridview);
		ll_type = (TextView) findViewById(R.id.ll_tpye);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		back.setOnClickListener(this);
		comment.setOnClickListener(this);
		ll_type.setOnClickListener(this);

	}

	public void initdata() {
		datas = new ArrayList<String>();
		datas.add("add");
		adapter = new PicSelectpublish2Adapter(AutonymPicActivity.this, datas);
		adapter.setPartyItemclickListener(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.ll_tpye:
			showDialog();
			break;
		case R.id.comment:
			// A size of 1 means only the placeholder is present; with one picture the list is
			// [path, "add"], size 2.
			if (datas != null && datas.size() == 1) {
				Toast.makeText(AutonymPicActivity.this, "你还没有上传认证图片，请上传", 0)
						.show();
			} else {
				// 上传图片
				// 1.图片上传
				mCommentfailePicUrl.clear();
				mCommentfailePicUrl.addAll(datas);
				// The backup must hold real paths only; remove drops the first placeholder.
				mCommentfailePicUrl.remove("add");
				// Clears URLs from an earlier attempt before the loop starts.
				mCommentPicUrl.clear();
				onPublish();
			}
			break;
		// The card buttons in the type picker use this activity as listener, so each lands here,
		// stores its type 1 to 7, closes the picker and shows the label.
		case R.id.item_popupwindows_card1:
			card_num = 1;
			cancelDialog();
			ll_type.setText(getResources().getString(
					R.string.diolog_show_card1));
			break;
		case R.id.item_popupwindows_card2:
			card_num = 2;
			cancelDialog();
			ll_type.setText(getResources().getString(
					R.string.diolog_show_card2));
			break;
		case R.id.item_popupwindows_card3:
			card_num = 3;
			cancelDialog();
			ll_type.setText(getResources().getString(
					R.string.diolog_show_card3));
			break;
		case R.id.item_popupwindows_card4:
			card_num = 4;
			cancelDialog();
			ll_type.setText(getResources().getString(
					R.string.diolog_show_card4));
			break;
		case R.id.item_popupwindows_card5:
			card_num = 5;
			cancelDialog();
			ll_type.setText(getResources().getString(
					R.string.diolog_show_card5));
			break;
		case R.id.item_popupwindows_card6:
			card_num = 6;
			cancelDialog();
			ll_type.setText(getResources().getString(
					R.string.diolog_show_card6));
			break;
		case R.id.item_popupwindows_card7:
			card_num = 7;
			cancelDialog();
			ll_type.setText(getResources().getString(
					R.string.diolog_show_card7));
			break;

		}
	}

	/**
	 * Runs once per picture. Example with two pictures: upload A, success, upload B, success, then
	 * gotoAuth. Without a card type from 1 to 7 nothing is uploaded and a toast asks for one.
	 */
	private void onPublish() {
		if (card_num >= 1 && card_num <= 7) {
			if (mProgressDialog == null) {
				mProgressDialog = ProgressDialog.show(this, null, "正在上传照片",
						true, true);
			} else if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
			if (datas.contains("add")) {
				datas.remove("add");
			}
			if (datas.size() > 0) {
				// remove(0) both returns the next path and shrinks datas, which is what ends the
				// loop.
				String pathlist = datas.remove(0);
				BApi.sharedAPI().uploadPicture(this, pathlist, response);
			} else {
				gotoAuth();
			}
		} else {
			Toast.makeText(AutonymPicActivity.this, "请选择证件类型", 0).show();
		}
	}

	/** 认证 */
	public void gotoAuth() {
		// Joins trimmed URLs with commas, e.g. [" a", "b"] gives "a,b", and sends them with
		// card_num; with no URLs it only hides the progress dialog.
		StringBuffer urls = new StringBuffer();
		for (String temp : mCommentPicUrl) {
			if (urls.length() > 0) {
				urls.append(",");
			}
			urls.append(temp.trim());
		}
		if (urls.length() > 0) {
			String picUrl = urls.toString();
			BApi.sharedAPI().commentPic2Auth(this, picUrl,
					card_num, responseComment);

		} else {
			mProgressDialog.dismiss();
		}
	}

	/** 上传图片失败之后相关的操作 */
	public void setDissmiss() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		 // The type is reset, so the user has to pick it again before retrying.
		 card_num = 0;
		ll_type.setText("请选择你的证件类型");
		mCommentPicUrl.clear();
		datas.clear();
		// Rebuilds the grid from the backup taken at submit time.
		datas.addAll(mCommentfailePicUrl);
		mCommentfailePicUrl.clear();
		// Re-adds the placeholder only below nine pictures, the same cap used everywhere else.
		if (datas.size() < 9)
			datas.add("add");
		adapter.setdate(datas);
		comment.setBackgroundColor(Color.parseColor("#878787"));
		Toast.makeText(AutonymPicActivity.this, "上传图片出现异常!", 0).show();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only a tap on the trailing placeholder opens the source chooser; taps on pictures are
		// ignored.
		if (position == datas.size() - 1 && "add".equals(datas.get(position))) {
			if (!(Environment.getExternalStorageState()
					.equals(Environment.MEDIA_MOUNTED))) {
				Toast.makeText(this, "你的存储卡不可用", 0).show();
			} else {
				showItemDialog();
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Gallery picks arrive through the shared static BApplication.ImageUrls list, read when
		// this screen returns to the front and cleared afterwards so they are not added twice.
		// Camera results come through onActivityResult instead.
		if (BApplication.ImageUrls.size() > 0 && !Is_takecamere) {
			if (datas.contains("add")) {
				datas.remove("add");
			}
			// New paths go after the existing ones; the gallery was limited by the canCheckedCount
			// extra passed when it was opened.
			datas.addAll(BApplication.ImageUrls);
			setTextComitColor(datas);
			if (datas.size() < 9)
				datas.add("add");
			adapter = new PicSelectpublish2Adapter(AutonymPicActivity.this,
					datas);
			adapter.setPartyItemclickListener(this);
			gridView.setAdapter(adapter);

			BApplication.ImageUrls.clear();
		}
	}

	@Override
	public void onPartyItemclick(int position, int id, long index, String url) {
		switch (id) {
		// A delete tap opens a confirmation dialog that is handed datas, the adapter and the
		// submit view.
		case R.id.delete_image:
			DialogUtils.showWarnDialog_del(position,
					R.layout.buzhai_popupwindows_check_delete_pic, 1,
					AutonymPicActivity.this, datas, adapter, comment, null);
			break;
		}
	}

	private void showItemDialog() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 将布局设置给Dialog
		View mView = LayoutInflater.from(this).inflate(
				R.layout.buzhai_popupwindows_check_photo, null);
		// 获取自定义Dialog布局中的控件
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		// 设置窗口的内容页面
		window.setContentView(mView);
		window.setGravity(Gravity.BOTTOM);

		window.setWindowAnimations(R.style.DialogStyle);
		Button mCamera = (Button) mView
				.findViewById(R.id.item_popupwindows_camera);
		Button mPhoto = (Button) mView
				.findViewById(R.id.item_popupwindows_Photo);
		Button mCancel = (Button) mView
				.findViewById(R.id.item_popupwindows_cancel);

		mCamera.setText("拍照");
		mPhoto.setText("相册选择照片");
		mCancel.setText("取消");

		// 按钮监听
		mCamera.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!(Environment.getExternalStorageState()
						.equals(Environment.MEDIA_MOUNTED))) {
					Toast.makeText(AutonymPicActivity.this, "内存卡不可以，请检查你的内存卡", 0)
							.show();
				} else {
					// Set before launching the camera so onRestart leaves the grid to
					// onActivityResult.
					Is_takecamere = true;
					photo();
					dialog.dismiss();
				}
			}
		});
		mPhoto.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!(Environment.getExternalStorageState()
						.equals(Environment.MEDIA_MOUNTED))) {
					Toast.makeText(AutonymPicActivity.this, "内存卡不可以，请检查你的内存卡", 0)
							.show();
				} else {
					Intent mIntent = new Intent(AutonymPicActivity.this,
							PhotoListActivity.class);
					mIntent.putExtra("canCheckedCount",
							9 - (datas.size() - 1));
					mIntent.putExtra("flag_activity",
							AUTINYMPICACTIVITY_GOTO);
					Is_takecamere = false;
					startActivity(mIntent);
					dialog.dismiss();
				}
			}
		});
		mCancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,
				null);
		// The name is the current millis plus .jpg; the field is then rewritten to the full path
		// under BuZhai/myimage on external storage.
		Camere_Strname = String.valueOf(System.currentTimeMillis()) + ".jpg";
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/BuZhai/myimage/", Camere_Strname);
		Camere_Strname = Environment.getExternalStorageDirectory()
				+ "/BuZhai/myimage/" + Camere_Strname;
		// Creates the folder if it does not exist so the camera can write the file.
		file.getParentFile().mkdirs();
		Uri uri = Uri.fromFile(file);
		// With EXTRA_OUTPUT the camera writes the full image to this file instead of returning a
		// thumbnail.
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(openCameraIntent, TAKE_CAME);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_CAME:
			// resultCode is not checked; a cancelled capture leaves the file empty or absent, and
			// File.length() then returns 0, which keeps it out of the grid.
			if (datas.contains("add")) {
				datas.remove("add");
			}
			if (Camere_Strname != null) {
				File f = new File(Camere_Strname);
				if (f.length() > 0) {
					datas.add(Camere_Strname);
				}
			}
			setTextComitColor(datas);
			if (datas.size() < 9)
				datas.add("add");
			adapter = new PicSelectpublish2Adapter(AutonymPicActivity.this,
					datas);
			adapter.setPartyItemclickListener(this);
			gridView.setAdapter(adapter);
			break;
		}
	}

	private void showDialog() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 将布局设置给Dialog
		View mView = LayoutInflater.from(this).inflate(
				R.layout.buzhai_popupwindows_check_card, null);
		// 获取自定义Dialog布局中的控件
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		// 设置窗口的内容页面
		window.setContentView(mView);
		// Places the picker at top centre, 105dp down, as wide as the screen minus 84dp.
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.TOP | Gravity.CENTER);
		lp.y = Utils.dipToPixels(this, 105);// 设置y方向的偏移
		int width = Utils.getDisplayWidth();
		lp.width = width - Utils.dipToPixels(this, 84);
		window.setAttributes(lp);
		window.setWindowAnimations(R.style.DialogStyle);
		Button card1 = (Button) mView
				.findViewById(R.id.item_popupwindows_card1);
		Button card2 = (Button) mView
				.findViewById(R.id.item_popupwindows_card2);
		Button card3 = (Button) mView
				.findViewById(R.id.item_popupwindows_card3);
		Button card4 = (Button) mView
				.findViewById(R.id.item_popupwindows_card4);
		Button card5 = (Button) mView
				.findViewById(R.id.item_popupwindows_card5);
		Button card6 = (Button) mView
				.findViewById(R.id.item_popupwindows_card6);
		Button card7 = (Button) mView
				.findViewById(R.id.item_popupwindows_card7);
		// 按钮监听
		card1.setOnClickListener(this);
		card2.setOnClickListener(this);
		card3.setOnClickListener(this);
		card4.setOnClickListener(this);
		card5.setOnClickListener(this);
		card6.setOnClickListener(this);
		card7.setOnClickListener(this);
	}

	/**
	 * The field holds only the card-type picker; the photo source chooser keeps its dialog in a
	 * local.
	 */
	public void cancelDialog() {
		if (dialog != null) {
			dialog.cancel();
		}
	}

	/**
	 * 根据是否有图片改变提交按钮的背景颜色
	 */
	public void setTextComitColor(List<String> datas) {
		// Callers pass datas before re-adding the placeholder, so size above 0 means at least one
		// real picture.
		if (datas.size() > 0) {
			comment.setBackgroundResource(R.drawable.buzhai_select_shape_red);
		} else {
			comment.setBackgroundColor(Color.parseColor("#878787"));
		}
	}

	
}
