/*
 * Wraps one JSON reply record and exposes its fields through getters that return a default when a
 * key is absent or unreadable. The reply's identity for equals and hashCode comes from its "id"
 * field, which is read again on every call. Replacing the wrapped object with setSubjectObj can
 * therefore change which replies compare equal.
 */
package com.brilarix.buzhai.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyObj extends ListBase
{
	private static final long serialVersionUID	= 1L;

	/**
	 * Status codes that getStatus returns; ST_NEW is also what getStatus returns when no status is
	 * stored.
	 */
	public static final byte	ST_FAIL			= -1;

	public static final byte	ST_NEW			= 0;

	public static final byte	ST_PASS			= 1;

	public static final byte	ST_BLOCK		= 10;

	/**
	 * Two replies are equal when their ids match, ignoring case.
	 */
	@Override
	public boolean equals(Object ob)
	{
		// A reply with a null id equals only itself, because the null test fails before any
		// comparison is made.
		return this == ob
				|| (ob instanceof ReplyObj && getReplyId() != null && getReplyId().equalsIgnoreCase(((ReplyObj) ob).getReplyId()));
	}

	@Override
	public int hashCode()
	{
		// Every reply without an id hashes to -1.
		return getReplyId() == null ? -1 : getReplyId().hashCode();
	}

	private JSONObject	mReplyObj;

	public ReplyObj(final JSONObject obj)
	{
		mReplyObj = obj;
	}

	public JSONObject getSubjectObj()
	{
		return mReplyObj;
	}

	public void setSubjectObj(final JSONObject obj)
	{
		mReplyObj = obj;
	}

	public String getReplyId()
	{
		String partyId = null;
		if (mReplyObj.has("id"))
			try
			{
				partyId = mReplyObj.getString("id");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return partyId;
	}

	public long getReplierId()
	{
		long userId = 0l;
		if (mReplyObj.has("replierId"))
			try
			{
				userId = mReplyObj.getLong("replierId");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return userId;
	}
	
	public byte getStatus()
	{
		byte status = ST_NEW;
		if(mReplyObj.has("status"))
			try
			{
				// The cast keeps the low eight bits, so a stored 10 matches ST_BLOCK and -1
				// matches ST_FAIL.
				status = (byte) mReplyObj.getInt("status");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		
		return status;
	}
	

	public String getName()
	{
		String userName = null;
		if (mReplyObj.has("name"))
			try
			{
				userName = mReplyObj.getString("name");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return userName;
	}

	public String getReplierHeadPhotoUrl()
	{
		String userHeadPhotoUrl = null;
		if (mReplyObj.has("replierHeadPhotoUrl"))
			try
			{
				userHeadPhotoUrl = mReplyObj.getString("replierHeadPhotoUrl");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return userHeadPhotoUrl;
	}

	public int getGender()
	{
		// The default is 3 rather than 0, so a reply with no "gender" key reports 3.
		int gender = 3;
		if (mReplyObj.has("gender"))
			try
			{
				gender = mReplyObj.getInt("gender");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return gender;
	}

	public long getTime()
	{
		long pingTime = 0;
		if (mReplyObj.has("time"))
			try
			{
				pingTime = mReplyObj.getLong("time");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return pingTime;
	}

	public String getContent()
	{
		String content = null;
		if (mReplyObj.has("content"))
			try
			{
				content = mReplyObj.getString("content");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return content;
	}

	public String getSubjectId()
	{
		String subjectId = null;
		if (mReplyObj.has("subjectId"))
			try
			{
				subjectId = mReplyObj.getString("subjectId");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return subjectId;
	}
}
