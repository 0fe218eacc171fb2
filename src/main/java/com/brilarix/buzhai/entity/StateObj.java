/*
 * Wraps one JSON status post and reads its fields through getters that return null, 0 or false
 * when a key is absent or unreadable. Setters for the comment count, the like count and the like
 * flag write into the same object, so later getter calls see the new values. Picture URLs are
 * stored as one comma-joined string, which can be read either split or raw. getVoiceLen and
 * getCategory skip the has() check and rely on catching the exception instead.
 */
package com.brilarix.buzhai.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class StateObj
{
	/**
	 * Every method dereferences this without a null check, so a null record makes any getter throw
	 * NullPointerException.
	 */
	private JSONObject mStateObj;

	public StateObj(JSONObject obj)
	{
		mStateObj = obj;
	}

	public JSONObject getSubjectObj()
	{
		return mStateObj;
	}

	public void setSubjectObj(JSONObject obj)
	{
		mStateObj = obj;
	}

	public String getStateId()
	{
		String partyId = null;
		if (mStateObj.has("id"))
			try
			{
				partyId = mStateObj.getString("id");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return partyId;
	}

	public long getUserId()
	{
		long userId = 0l;
		if (mStateObj.has("userId"))
			try
			{
				userId = mStateObj.getLong("userId");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return userId;
	}

	public String getUserName()
	{
		String userName = null;
		if (mStateObj.has("username"))
			try
			{
				userName = mStateObj.getString("username");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return userName;
	}

	public String getUeserHeadPhotoUrl()
	{
		String userHeadPhotoUrl = null;
		if (mStateObj.has("headPhotoUrl"))
			try
			{
				userHeadPhotoUrl = mStateObj.getString("headPhotoUrl");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return userHeadPhotoUrl;
	}

	public String getCompany()
	{
		String company = null;
		if (mStateObj.has("company"))
			try
			{
				company = mStateObj.getString("company");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return company;
	}

	public int getBusiness()
	{
		int business = 0;
		if (mStateObj.has("business"))
			try
			{
				business = mStateObj.getInt("business");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return business;
	}

	public long getPublishTime()
	{
		long publishTime = 0;
		// The publish time is read from the "time" key, not from "publishTime" as in PartyObj.
		if (mStateObj.has("time"))
			try
			{
				publishTime = mStateObj.getLong("time");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return publishTime;
	}

	public String[] getPicUrls()
	{
		String[] picUrlArray = null;
		if (mStateObj.has("pictureUrls"))
			try
			{
				String picUrls = mStateObj.getString("pictureUrls");
				if (picUrls != null)
					picUrlArray = picUrls.split(",");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return picUrlArray;
	}

	/**
	 * Returns the same "pictureUrls" value unsplit, for callers that want the comma-joined form.
	 */
	public String getPicUrls4String()
	{
		String picUrls = null;
		if (mStateObj.has("pictureUrls"))
			try
			{
				picUrls = mStateObj.getString("pictureUrls");
				if (picUrls == null)
				{
					picUrls = null;
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return picUrls;
	}

	public String getContent()
	{
		String content = null;
		if (mStateObj.has("content"))
			try
			{
				content = mStateObj.getString("content");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return content;
	}

	public byte getPingNumber()
	{
		byte pingNumber = 0;
		if (mStateObj.has("pinglunNumber"))
			try
			{
				// Narrowing to byte keeps only the low eight bits, so 130 becomes -126.
				pingNumber = (byte) mStateObj.getInt("pinglunNumber");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return pingNumber;
	}
	
	public void setPingNumber(byte pingNum)
	{
		try
		{
			// Any JSONException from put is dropped silently.
			mStateObj.put("pinglunNumber", pingNum);
		} catch (JSONException e)
		{
		}
	}

	public int getZanNumber()
	{
		int zanNumber = 0;
		if (mStateObj.has("zanNumber"))
			try
			{
				zanNumber = mStateObj.getInt("zanNumber");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return zanNumber;
	}
	
	public void setZanNumber(int zanNum)
	{
		try
		{
			mStateObj.put("zanNumber", zanNum);
		} catch (JSONException e)
		{
		}
	}

	public boolean getIsZan()
	{
		boolean isZan = false;
		if (mStateObj.has("isZan"))
			try
			{
				isZan = mStateObj.getBoolean("isZan");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return isZan;
	}

	public void setZan(boolean isZan)
	{
		try
		{
			// Updates only the flag. setZanNumber has to be called separately to keep the count in
			// step, because the two keys are not linked.
			mStateObj.put("isZan", isZan);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	public int getVoiceLen()
	{
		int voiceLen = 0;
		try
		{
			// There is no has() check. A missing "voiceLength" throws JSONException, which is
			// caught here without logging, and the method returns 0.
			voiceLen = mStateObj.getInt("voiceLength");
		} catch (JSONException e)
		{
			
		}
		
		return voiceLen;
	}
	
	public String getVoiceUrl()
	{
		String voiceUrl = null;
		if (mStateObj.has("voiceUrl"))
			try
			{
				voiceUrl = mStateObj.getString("voiceUrl");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return voiceUrl;
	}

	public int getGender()
	{
		int gender = 0;
		if (mStateObj.has("gender"))
			try
			{
				gender = mStateObj.getInt("gender");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return gender;
	}

	public int getLon1E6()
	{
		int lon1E6 = 0;
		if (mStateObj.has("lon1E6"))
			try
			{
				lon1E6 = mStateObj.getInt("lon1E6");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return lon1E6;
	}

	public int getLat1E6()
	{
		int lat1E6 = 0;
		if (mStateObj.has("lat1E6"))
			try
			{
				lat1E6 = mStateObj.getInt("lat1E6");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return lat1E6;
	}

	public byte getCategory()
	{
		byte category = 0;
		try
		{
			// Same rule as PartyObj.getCategory: a missing key is caught and gives 0, the value
			// must be stored as an Integer, and only its low eight bits are kept.
			category = ((Integer) (mStateObj.get("category"))).byteValue();
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		return category;
	}
}
