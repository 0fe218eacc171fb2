/*
 * Wraps one JSON party record and reads its fields on demand through typed getters that return a
 * fixed default instead of throwing. Every getter except getCategory first checks that the key
 * exists. A missing key therefore gives null, 0 or false without an exception, while a present
 * value that cannot be converted prints a stack trace and also gives the default. The setters
 * write straight into the same wrapped object, and nothing is cached, so a later getter call sees
 * the new value. The constructor and setPartyObj keep the caller's reference, so changes made here
 * show through that reference too.
 */
package com.brilarix.buzhai.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class PartyObj
{
	/**
	 * The only state. Every method dereferences it without a null check, so a null record makes
	 * any getter throw NullPointerException.
	 */
	private JSONObject	mPartyObj;

	public PartyObj(final JSONObject obj)
	{
		mPartyObj = obj;
	}

	public JSONObject getPartyObj()
	{
		return mPartyObj;
	}

	/**
	 * Swaps the record by reference; all later getter calls read the new object.
	 */
	public void setPartyObj(final JSONObject obj)
	{
		mPartyObj = obj;
	}

	public String getPartyId()
	{
		String partyId = null;
		// Checking has() first sends a missing id straight to the null return rather than through
		// the exception handler.
		if (mPartyObj.has("id"))
			try
			{
				partyId = mPartyObj.getString("id");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return partyId;
	}

	public long getUserId()
	{
		// Zero doubles as the value for "missing" and for "unreadable", so a caller cannot tell
		// either apart from a stored 0.
		long userId = 0l;
		if (mPartyObj.has("userId"))
			try
			{
				userId = mPartyObj.getLong("userId");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return userId;
	}

	public int getUserGender()
	{
		int userGender = 0;
		if (mPartyObj.has("gender"))
			try
			{
				userGender = mPartyObj.getInt("gender");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return userGender;
	}

	public String getUserName()
	{
		String userName = null;
		if (mPartyObj.has("username"))
			try
			{
				userName = mPartyObj.getString("username");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return userName;
	}

	public int getUserDegree()
	{
		int degree = 0;
		if (mPartyObj.has("degree"))
			try
			{
				degree = mPartyObj.getInt("degree");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return degree;
	}

	public int getUserAge()
	{
		int age = 0;
		if (mPartyObj.has("age"))
			try
			{
				age = mPartyObj.getInt("age");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return age;
	}

	public String getUeserHeadPhotoUrl()
	{
		String userHeadPhotoUrl = null;
		if (mPartyObj.has("headPhotoUrl"))
			try
			{
				userHeadPhotoUrl = mPartyObj.getString("headPhotoUrl");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return userHeadPhotoUrl;
	}

	public String getCompany()
	{
		String company = null;
		if (mPartyObj.has("company"))
			try
			{
				company = mPartyObj.getString("company");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return company;
	}

	public boolean getCompanyOpen()
	{
		boolean open = false;
		if (mPartyObj.has("open"))
			try
			{
				// Getting the value may throw. This catch takes any Exception, not only
				// JSONException, so every failure reading "open" returns false.
				open = mPartyObj.getBoolean("open");
			} catch (Exception e)
			{
				e.printStackTrace();
			}

		return open;
	}

	public int getBusiness()
	{
		int business = 0;
		if (mPartyObj.has("business"))
			try
			{
				business = mPartyObj.getInt("business");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return business;
	}

	public long getPublishTime()
	{
		long publishTime = 0;
		if (mPartyObj.has("publishTime"))
			try
			{
				publishTime = mPartyObj.getLong("publishTime");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return publishTime;
	}

	public long getAppointmentTime()
	{
		long appointmentTime = 0;
		if (mPartyObj.has("appointmentTime"))
			try
			{
				appointmentTime = mPartyObj.getLong("appointmentTime");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return appointmentTime;
	}

	/**
	 * Reads the "when" key as an int. It is a separate field from the long "appointmentTime" that
	 * getAppointmentTime reads.
	 */
	public int getAppointmentTime2()
	{
		int when = 0;
		if (mPartyObj.has("when"))
			try
			{
				when = mPartyObj.getInt("when");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return when;
	}

	public String getPartyAddress()
	{
		String partyAddress = null;
		// The address is stored under the "cantingAddress" key.
		if (mPartyObj.has("cantingAddress"))
			try
			{
				partyAddress = mPartyObj.getString("cantingAddress");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return partyAddress;
	}

	public String getSubject()
	{
		String subject = null;
		if (mPartyObj.has("subject"))
			try
			{
				subject = mPartyObj.getString("subject");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return subject;
	}

	public String getContent()
	{
		String content = null;
		if (mPartyObj.has("content"))
			try
			{
				content = mPartyObj.getString("content");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return content;
	}

	public int getWho()
	{
		int who = 0;
		if (mPartyObj.has("who"))
			try
			{
				who = mPartyObj.getInt("who");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return who;
	}

	public byte getPingNumber()
	{
		byte pingNumber = 0;
		if (mPartyObj.has("pinglunNumber"))
			try
			{
				// The cast to byte keeps only the low eight bits, so a stored 100 stays 100 but
				// 130 comes back as -126.
				pingNumber = (byte) mPartyObj.getInt("pinglunNumber");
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
			// The byte widens to int when stored, and getPingNumber reads it back unchanged. A
			// JSONException from put is dropped without logging, whereas setBaoMing prints it.
			mPartyObj.put("pinglunNumber", pingNum);
		} catch (JSONException e)
		{
		}
	}

	public int getZanNumber()
	{
		int zanNumber = 0;
		if (mPartyObj.has("zanNumber"))
			try
			{
				zanNumber = mPartyObj.getInt("zanNumber");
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
			mPartyObj.put("zanNumber", zanNum);
		} catch (JSONException e)
		{
		}
	}

	public boolean getIsZan()
	{
		boolean isZan = false;
		if (mPartyObj.has("isZan"))
			try
			{
				isZan = mPartyObj.getBoolean("isZan");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return isZan;
	}

	public boolean getIsBaoMing()
	{
		boolean isBaoMing = false;
		if (mPartyObj.has("isBaoMing"))
			try
			{
				isBaoMing = mPartyObj.getBoolean("isBaoMing");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return isBaoMing;
	}

	/**
	 * Reads the count from "applyNumber"; the matching flag lives separately under "isBaoMing".
	 */
	public int getBaoMingNum()
	{
		int baomingNum = 0;
		if (mPartyObj.has("applyNumber"))
			try
			{
				baomingNum = mPartyObj.getInt("applyNumber");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return baomingNum;
	}

	/**
	 * Reads "replyNumber", which is a different key from the "pinglunNumber" counter behind
	 * getPingNumber and setPingNumber.
	 */
	public int getPingNum()
	{
		int pingNum = 0;
		if (mPartyObj.has("replyNumber"))
			try
			{
				pingNum = mPartyObj.getInt("replyNumber");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return pingNum;
	}

	public void setBaoMing(boolean isBaoMing)
	{
		try
		{
			// Writes the flag that getIsBaoMing reads back. The "applyNumber" count is not changed
			// here, so a caller must keep it in step.
			mPartyObj.put("isBaoMing", isBaoMing);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public String getPosition()
	{
		String position = null;
		if (mPartyObj.has("position"))
			try
			{
				position = mPartyObj.getString("position");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return position;
	}

	public String getPartyImgUrl()
	{
		String imgUrl = null;
		if (mPartyObj.has("pictureUrls"))
			try
			{
				// Returns the raw "pictureUrls" string without splitting it into separate URLs.
				imgUrl = mPartyObj.getString("pictureUrls");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return imgUrl;
	}

	public int getLon1E6()
	{
		int lon1E6 = 0;
		// The value is returned as stored, with 0 when the key is absent.
		if (mPartyObj.has("lon1E6"))
			try
			{
				lon1E6 = mPartyObj.getInt("lon1E6");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		return lon1E6;
	}

	public int getLat1E6()
	{
		int lat1E6 = 0;
		if (mPartyObj.has("lat1E6"))
			try
			{
				lat1E6 = mPartyObj.getInt("lat1E6");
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
			// There is no has() check, so a missing key makes get throw JSONException, which is
			// caught and leaves 0. The cast needs the value to be stored as an Integer, and
			// byteValue keeps only its low eight bits, as in getPingNumber.
			category = ((Integer) (mPartyObj.get("category"))).byteValue();
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		return category;
	}
}
