/*
 * Lazy singleton that reads the device's MediaStore images and groups them into albums by bucket
 * id. init must supply a ContentResolver before the first query. buildImagesBucketList first loads
 * an image-id to thumbnail-path map and then walks every image, creating a bucket when its id is
 * first seen and attaching the thumbnail path. The result is cached until a refresh is requested.
 */
package com.brilarix.buzhai.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.brilarix.buzhai.entity.ImageBucket;
import com.brilarix.buzhai.entity.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 读取手机里的相册(MediaStore的图片，按bucket分组)
 */
public class PhotoAlbumUtils {
	private static PhotoAlbumUtils instance;
	private ContentResolver cr;
	/** 缩略图：图片id -> 缩略图路径 */
	private HashMap<String, String> thumbnailList = new HashMap<String, String>();
	/** 相册：bucket id -> 相册 */
	private LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
	/**
	 * Makes later non-refresh calls reuse the cached buckets.
	 */
	private boolean hasBuildImagesBucketList = false;

	private PhotoAlbumUtils() {
	}

	public static PhotoAlbumUtils getHelper() {
		if (instance == null) {
			// Created on the first getHelper call and shared afterwards.
			instance = new PhotoAlbumUtils();
		}
		return instance;
	}

	public void init(Context context) {
		// Keeps the first resolver; later contexts are ignored.
		if (cr == null) {
			cr = context.getContentResolver();
		}
	}

	/**
	 * 取得相册列表
	 * 
	 * @param refresh
	 *            true时重新读取，否则用已经读到的
	 */
	public ArrayList<ImageBucket> getImagesBucketList(boolean refresh) {
		// The first call always builds the list, whatever refresh says.
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		// Returns a new list in the order buckets were first met, since bucketList is a
		// LinkedHashMap.
		return new ArrayList<ImageBucket>(bucketList.values());
	}

	private void getThumbnail() {
		thumbnailList.clear();
		String[] projection = { MediaStore.Images.Thumbnails.IMAGE_ID,
				MediaStore.Images.Thumbnails.DATA };
		Cursor cur = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				projection, null, null, null);
		if (cur == null) {
			return;
		}
		while (cur.moveToNext()) {
			// The key is the id as a string so it matches the _ID strings read in
			// buildImagesBucketList.
			thumbnailList.put(String.valueOf(cur.getInt(0)), cur.getString(1));
		}
		cur.close();
	}

	private void buildImagesBucketList() {
		// Thumbnails are loaded first so each image can find its thumbnail path while being added.
		getThumbnail();
		bucketList.clear();
		String[] columns = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				columns, null, null, null);
		if (cur != null) {
			while (cur.moveToNext()) {
				String id = cur.getString(0);
				String path = cur.getString(1);
				String bucketId = cur.getString(2);
				String bucketName = cur.getString(3);

				// Rows of the same bucket id go into one bucket; e.g. three rows from one album
				// give a single bucket with count 3.
				ImageBucket bucket = bucketList.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.imageList = new ArrayList<ImageItem>();
					// A null display name is stored as an empty string.
					bucket.bucketName = bucketName == null ? "" : bucketName;
					bucketList.put(bucketId, bucket);
				}
				bucket.count++;
				ImageItem imageItem = new ImageItem();
				imageItem.imageId = id;
				imageItem.imagePath = path;
				// Null when MediaStore has no thumbnail for this image.
				imageItem.thumbnailPath = thumbnailList.get(id);
				bucket.imageList.add(imageItem);
			}
			cur.close();
		}
		// Set even when the query returned no cursor, so an empty result is cached too.
		hasBuildImagesBucketList = true;
	}
}
