/*
 * Shows the given images in a grid where each tap flips an item's isSelected flag and redraws its
 * check box. The number of new picks is capped by the room left in the shared Bimp.getDrr() list.
 * Pressing the count button copies the picked paths into that list before the screen closes, so
 * the caller reads the result from Bimp rather than from the intent.
 */
package com.brilarix.buzhai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.brilarix.buzhai.R;
import com.brilarix.buzhai.checkphoto.CommonAdapter;
import com.brilarix.buzhai.checkphoto.ViewHolder;
import com.brilarix.buzhai.entity.ImageItem;
import com.brilarix.buzhai.utils.Bimp;

import java.util.ArrayList;
import java.util.List;

/**
 * Album grid opened from PublishStateDialogActivity with the "imagelist" extra (the Camera
 * pictures, null when there are none). The picked paths join Bimp.getDrr(), the list the camera
 * branch fills too, which holds at most 9; "完成" returns RESULT_OK.
 */
public class PhotoAlbumActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Items from the intent, or an empty list; the adapter and the count button both walk this
	 * same list.
	 */
	private List<ImageItem> mImages;
	private CommonAdapter<ImageItem> mAdapter;
	/**
	 * Counts only the toggles made on this screen, starting from 0.
	 */
	private int mSelectedCount = 0;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pics);

		// With no camera pictures the extra is absent, and the empty list keeps the adapter and
		// the loop in onClick from failing.
		mImages = (List<ImageItem>) getIntent().getSerializableExtra("imagelist");
		if (mImages == null) {
			mImages = new ArrayList<ImageItem>();
		}
		mAdapter = new CommonAdapter<ImageItem>(this, mImages, R.layout.grid_item) {
			@Override
			public void convert(ViewHolder helper, ImageItem item, int position) {
				helper.setImageByUrl(R.id.id_item_image, item.imagePath);
				// The icon follows isSelected, so after any toggle notifyDataSetChanged is enough
				// to redraw every cell.
				helper.setImageResource(R.id.id_item_select, item.isSelected
						? R.drawable.checkbox_passer_checked : R.drawable.chaeckbox_passer_normal);
			}
		};
		GridView grid = (GridView) findViewById(R.id.id_gridView);
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = mImages.get(position);
				// Recomputed on each tap from the current Bimp size. For example, with 6 paths
				// already held it is 3; after 3 picks a fourth unpicked cell shows "不能超过3张" and
				// nothing changes.
				int canCheckedCount = 9 - Bimp.getDrr().size();
				// Only new picks are checked against the cap, so unticking a picked cell always
				// works, even at the limit.
				if (!item.isSelected && mSelectedCount >= canCheckedCount) {
					Toast.makeText(PhotoAlbumActivity.this, "不能超过" + canCheckedCount + "张",
							Toast.LENGTH_SHORT).show();
					return;
				}
				item.isSelected = !item.isSelected;
				mSelectedCount += item.isSelected ? 1 : -1;
				mAdapter.notifyDataSetChanged();
			}
		});

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.count).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.count:
			// Paths are appended in grid order, after whatever Bimp.getDrr() already holds.
			for (ImageItem item : mImages) {
				if (item.isSelected) {
					Bimp.getDrr().add(item.imagePath);
				}
			}
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

}
