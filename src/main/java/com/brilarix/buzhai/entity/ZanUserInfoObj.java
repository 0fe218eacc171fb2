/*
 * Wraps a JSON record for a user who gave a like and reads that user's id, name and photo URL.
 * Each getter returns 0 or null when its key is absent or cannot be read, and setSubjectObj swaps
 * the record by reference.
 */
package com.brilarix.buzhai.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ZanUserInfoObj
{
	private JSONObject	mZanInfoObj;
	public ZanUserInfoObj(final JSONObject obj)
	{
		mZanInfoObj = obj;
	}

	public JSONObject getSubjectObj()
	{
		return mZanInfoObj;
	}

	public void setSubjectObj(final JSONObject obj)
	{
		mZanInfoObj = obj;
	}

	public long getUserId()
	{
		long userId = 0l;
		if (mZanInfoObj.has("userId"))
			try
			{
				userId = mZanInfoObj.getLong("userId");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return userId;
	}

	public String getUserName()
	{
		String userName = null;
		if (mZanInfoObj.has("username"))
			try
			{
				userName = mZanInfoObj.getString("username");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return userName;
	}

	public String getUserPhotoUrl()
	{
		String userPhotoUrl = null;
		// The photo URL comes from the plain "url" key, not "headPhotoUrl" as in the other
		// wrappers.
		if (mZanInfoObj.has("url"))
			try
			{
				userPhotoUrl = mZanInfoObj.getString("url");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		return userPhotoUrl;
	}
}
