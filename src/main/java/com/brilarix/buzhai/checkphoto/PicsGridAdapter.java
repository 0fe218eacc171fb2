/*
 * Binds each file name to a grid cell, loads the image from the directory path and toggles that
 * image in PicsActivity.mSelectedImages on tap, within the canCheckedCount limit. selectedPic and
 * selectedHolder track the latest selection. With a limit of 1, a new tap uses them to reset the
 * old cell's look. Cells are recycled, so convert first resets a cell to the unselected look and
 * only then reapplies the selected look for stored paths.
 */
package com.brilarix.buzhai.checkphoto;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.brilarix.buzhai.R;

import java.util.List;

public class PicsGridAdapter extends CommonAdapter<String> {

	private String mDirPath;
	private PicsActivity context;
	private int canCheckedCount;
	/**
	 * Bare file name, without the directory, of the most recent selection.
	 */
	private String selectedPic;
	/**
	 * Holder currently showing selectedPic. It is null when that holder was reused for another
	 * item, so a reset never touches the wrong cell.
	 */
	private ViewHolder selectedHolder;

	public PicsGridAdapter(PicsActivity context, List<String> mDatas,
			int itemLayoutId, String dirPath, int canCheckedCount) {
		super(context, mDatas, itemLayoutId);
		this.mDirPath = dirPath;
		this.context = context;
		this.canCheckedCount = canCheckedCount;
	}

	@Override
	public void convert(final ViewHolder helper, final String item,
			final int position) {
		// 设置no_picture
		final ImageView mImageView = (ImageView) helper.getView(R.id.id_item_image);
		final ImageView mSelect = (ImageView) helper.getView(R.id.id_item_select);

		// A recycled holder can still show the previous item's image, tick or tint, so all three
		// are reset before loading.
		helper.setImageResource(R.id.id_item_image, R.drawable.pictures_no);
		helper.setImageResource(R.id.id_item_select,
				R.drawable.chaeckbox_passer_normal);
		mSelect.setVisibility(View.VISIBLE);
		helper.setImageByUrl(R.id.id_item_image, mDirPath + "/" + item);

		mImageView.setColorFilter(null);

		// Keeps selectedHolder tied to the cell that shows selectedPic. If this holder showed it
		// before but now shows another file, the reference is dropped.
		if (item.equals(selectedPic)) {
			selectedHolder = helper;
		} else if (helper == selectedHolder) {
			selectedHolder = null;
		}

		// 设置ImageView的点击事件
		mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 已经选择过该图片
				if (PicsActivity.mSelectedImages.contains(mDirPath + "/" + item)) {
					selectedPic = null;
					selectedHolder = null;
					PicsActivity.mSelectedImages.remove(mDirPath + "/" + item);
					mSelect.setImageResource(R.drawable.chaeckbox_passer_normal);
					mImageView.setColorFilter(null);

					if (PicsActivity.mSelectedImages.size() != 0
							&& canCheckedCount < 1) {
						PicsActivity.checkedImgCount.setText("完成 ");
					} else {
						PicsActivity.checkedImgCount.setText("完成 ");
					}
				} else {// 未选择该图片
					// 选择中图片数小于总数量
					if (PicsActivity.mSelectedImages.size() < canCheckedCount) {
						selectedPic = item;
						selectedHolder = helper;
						PicsActivity.mSelectedImages.add(mDirPath + "/" + item);
						mSelect.setImageResource(R.drawable.checkbox_passer_checked);
						mImageView.setColorFilter(Color.parseColor("#30000000"));

						if (canCheckedCount < 1) {
							PicsActivity.checkedImgCount.setText("完成 ");
						}
					} else {
						// A limit above 1 shows a toast and a limit of 1 swaps the selection. With
						// a limit of 0 or less, the size is never below it and neither branch
						// runs, so the tap changes nothing.
						if (canCheckedCount > 1) {
							Toast.makeText(context,
									"不能超过" + canCheckedCount + "张",
									Toast.LENGTH_SHORT).show();
						} else if (canCheckedCount == 1) {// 如果总数量是1张时，点击立即取消上一个选中的图片
							
							// Single-choice mode: the list is emptied, and the loop only confirms
							// selectedPic is still in the data before its held cell is unticked
							// and untinted.
							PicsActivity.mSelectedImages.clear();
							
							for (String p : mDatas) {
								if (p.equals(selectedPic) && selectedHolder != null) {
									ImageView itemImage = (ImageView) selectedHolder
											.getView(R.id.id_item_select);
									ImageView itemPic = (ImageView) selectedHolder
											.getView(R.id.id_item_image);
									itemImage
											.setImageResource(R.drawable.chaeckbox_passer_normal);
									itemPic.setColorFilter(null);
									break;

								}
							}
							mSelect.setImageResource(R.drawable.checkbox_passer_checked);
							mImageView.setColorFilter(Color
									.parseColor("#30000000"));
							PicsActivity.mSelectedImages.add(mDirPath + "/" + item);
							selectedHolder = helper;
							selectedPic = item;
						}

					}

				}

			}
		});
		/**
		 * 已经选择过的图片，显示出选择过的效果
		 */
		if (PicsActivity.mSelectedImages.contains(mDirPath + "/" + item)) {
			mSelect.setImageResource(R.drawable.checkbox_passer_checked);
			mImageView.setColorFilter(Color.parseColor("#30000000"));
		}

	}
}
