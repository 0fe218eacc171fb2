package com.brilarix.buzhai.checkphoto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.entity.ImageBucket;
import com.brilarix.buzhai.utils.PhotoAlbumUtils;

import java.io.File;
import java.util.List;

/**
 * First step of the picture picker: lists the picture folders of the device. A tap opens
 * PicsActivity on that folder, passing on "canCheckedCount" and "flag_activity" as received.
 */
public class PhotoListActivity extends Activity implements AdapterView.OnItemClickListener {

	private List<ImageBucket> mBuckets;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photolist);
		// PicsActivity finishes every activity in this list once the pick is done.
		BApplication.activitylist.add(this);

		PhotoAlbumUtils album = PhotoAlbumUtils.getHelper();
		album.init(getApplicationContext());
		mBuckets = album.getImagesBucketList(true);

		ListView listDir = (ListView) findViewById(R.id.id_list_dir);
		listDir.setAdapter(new CommonAdapter<ImageBucket>(this, mBuckets, R.layout.list_dir_item) {
			@Override
			public void convert(ViewHolder helper, ImageBucket item, int position) {
				// A folder shows its first picture, its name and how many pictures it holds.
				helper.setImageByUrl(R.id.id_dir_item_image, item.imageList.get(0).imagePath);
				((TextView) helper.getView(R.id.id_dir_item_name)).setText(item.bucketName);
				((TextView) helper.getView(R.id.id_dir_item_count)).setText(item.count + "张");
			}
		});
		listDir.setOnItemClickListener(this);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhotoListActivity.this.finish();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// PicsActivity lists the files of a directory, so the folder is given as the directory of
		// its first picture.
		Intent intent = new Intent(this, PicsActivity.class);
		intent.putExtra("dir", new File(mBuckets.get(position).imageList.get(0).imagePath).getParent());
		intent.putExtra("canCheckedCount", getIntent().getIntExtra("canCheckedCount", 9));
		intent.putExtra("flag_activity", getIntent().getIntExtra("flag_activity", 0));
		startActivity(intent);
	}

}
