/*
 * Shows the image files of one directory, given by the "dir" extra, as a grid and passes the
 * chosen paths to the next screen when the count label is tapped. onCreate reads the extras, binds
 * the views and then calls selected, which lists and filters the files and attaches a
 * PicsGridAdapter. The selection lives in the static mSelectedImages list and the label in the
 * static checkedImgCount. PicsGridAdapter changes both while the user taps cells. onDestroy
 * empties the list.
 */
package com.brilarix.buzhai.checkphoto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.activity.AutonymPicActivity;
import com.brilarix.buzhai.activity.PublishStateActivity;
import com.brilarix.buzhai.utils.LogUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class PicsActivity extends Activity implements View.OnClickListener {

	/**
	 * Upper limit on selected images. It defaults to 9, is replaced by the "canCheckedCount" extra
	 * and is passed on to the adapter.
	 */
	private int canCheckedCount = 9;
	int picCountOld = 0;
	private File mImgDir;
	private List<String> mImgs;
	private GridView mGirdView;
	private PicsGridAdapter mAdapter;
	private ProgressDialog mProgressDialog;
	private String dir;
	private Intent mIntent;
	private int flag_activity;

	/**
	 * Static so the adapter can change the label text. It points at the view bound by the latest
	 * initView call.
	 */
	public static TextView checkedImgCount;
	/**
	 * Absolute paths in the form dir + "/" + file name. The list is shared by every instance and
	 * the adapter, and stays filled until onDestroy clears it.
	 */
	public static ArrayList<String> mSelectedImages = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pics);

		mIntent = getIntent();
		dir = mIntent.getStringExtra("dir");
		canCheckedCount = mIntent.getIntExtra("canCheckedCount", 9);
		flag_activity = mIntent.getIntExtra("flag_activity", 0);

		initView();
		
		// Without a non-empty dir no adapter is set, so the grid stays empty.
		if (dir != null && !"".equals(dir)) {
			selected(dir);
		}
	}

	private void initView() {
		checkedImgCount = (TextView) this.findViewById(R.id.count);

		// Paths still in the shared list set the label at once. Otherwise the layout's own text
		// stays until a tap changes it.
		if(mSelectedImages.size() != 0){
			checkedImgCount.setText("完成 ");
		}
		
		checkedImgCount.setOnClickListener(this);
		this.findViewById(R.id.back).setOnClickListener(this);

		// 获取GridView对象
		mGirdView = (GridView) findViewById(R.id.id_gridView);
	}

	public void selected(String dir) {
		// The listing runs on the calling thread, so the dialog is shown and dismissed within this
		// one call.
		mProgressDialog = ProgressDialog.show(this, null, "正在加载...");
		mImgDir = new File(dir);
		// Only names are listed; the adapter adds the directory prefix. The suffix test is
		// case-sensitive, so "a.jpg" and "a.JPG" pass but "a.Jpg" does not.
		mImgs = Arrays.asList(mImgDir.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				if (filename.endsWith(".jpg") || filename.endsWith(".png")
						|| filename.endsWith(".jpeg")
						|| filename.endsWith(".JPG")
						|| filename.endsWith(".PNG")
						|| filename.endsWith(".JPEG"))
					return true;
				return false;
			}
		}));
		// 将图片列表倒序排列
		if (mImgs.size() > 0) {
			// Reverses the listing order in place. The fixed-size list from Arrays.asList still
			// allows this because reverse only swaps elements.
			Collections.reverse(mImgs);
		}
		// 绑定适配器
		mAdapter = new PicsGridAdapter(PicsActivity.this, mImgs,
				R.layout.grid_item, mImgDir.getAbsolutePath(), canCheckedCount);
		mGirdView.setAdapter(mAdapter);
		mProgressDialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		// Emptying the shared list here means the next picker opens with no selection.
		mSelectedImages.clear();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;

		case R.id.count:
			
			// 关闭已记录的Activity
			HashSet<Activity> ac = BApplication.activitylist;
			// Finishes every activity recorded in BApplication.activitylist before leaving this
			// screen.
			if(ac.size()>0){
				for(Activity activity:ac){
					activity.finish();
				}
			}
			
			Intent intent = new Intent();
			// With flag 200 the list reference goes to BApplication.ImageUrls and
			// AutonymPicActivity starts without extras.
			if (flag_activity == 200) {

				intent.setClass(PicsActivity.this, AutonymPicActivity.class);
				BApplication.ImageUrls = mSelectedImages;
				LogUtil.i("==- ImageUrlshahahah" + BApplication.ImageUrls);
				startActivity(intent);
				this.finish();
				return;// 此处返回以免再 调用 startActivity(intent);和finish();
			}else {
				intent.setClass(PicsActivity.this, PublishStateActivity.class);
			}
			
			intent.putStringArrayListExtra("newPics", mSelectedImages);

			// With flag 123 no activity is started. Only BApplication.ImageUrls carries the paths,
			// and the intent is dropped.
			if (flag_activity == 123) {
				BApplication.ImageUrls = mSelectedImages;
				
				this.finish();
				return;
			}
			// For any other flag, PublishStateActivity gets the paths under "newPics" and the
			// marker 345 under "picsActivity".
			intent.putExtra("picsActivity", 345);

			startActivity(intent);

			this.finish();
			break;
		}
	}
}
