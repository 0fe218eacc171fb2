/*
 * Wraps one user-posted state held as JSON, gives it identity through its "id" string, and reads
 * its poster id, time, like count and flag, text, pictures and voice fields. setZan and
 * setZanNumber write into that same object, so a changed like is visible to later getters and to
 * every other holder of the object. Most getters check has() first and return 0, false or null
 * when the key is missing. getVoiceLen and getCategory skip that check and fall back to 0 through
 * the caught JSONException instead.
 */
package com.brilarix.buzhai.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ExUserState{

	private static final long serialVersionUID = 1L;
	
	private JSONObject 	mState;
	
	public ExUserState(JSONObject obj){
		mState = obj;
	}
	
	public JSONObject getStateObj(){
		return mState;
	}
	
	@Override
	public boolean equals(Object o) {
		if(this==o)
			return true;
		
		ExUserState eu = (ExUserState)o;
		try {
			if(mState.getString("id").equalsIgnoreCase(eu.mState.getString("id")))
				return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		int result = 0;
		try {
			result = mState.getString("id").hashCode();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Returns 0 when "transId" is missing or unreadable, and prints nothing in either case.
	 */
	public long getTransId(){
		
		if(mState.has("transId")){
			try {
				return mState.getLong("transId");
			} catch (JSONException e) {
			}
		}
		
		return 0;
	}
	
	public String getId(){
		String id = null;
		if(mState.has("id")){
			try {
				id = mState.getString("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return id;
	}
	public long getUserId(){
		long id = 0;
		if(mState.has("userId")){
			try {
				id = mState.getLong("userId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return id;
	}
	
	public int getZanNumber(){
		int publisherName=0;
		if(mState.has("zanNumber")){
			
				try {
					publisherName = mState.getInt("zanNumber");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
		}
		
		return publisherName;
	}
	
	public long getPublishTime(){
		long publishTime=0; 
		if(mState.has("time")){
			
				try {
					publishTime = mState.getLong("time");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
		}
		
		return publishTime;
	}
	
	/**
	 * Splits one comma-separated string into separate urls, so "a.jpg,b.jpg" gives two elements;
	 * returns null when "pictureUrls" is absent.
	 */
	public String[] getPicUrls(){
		String[] picUrls=null;
		if(mState.has("pictureUrls")){
			
				try {
					String tmp = mState.getString("pictureUrls");
					if(tmp!=null){
						picUrls =tmp.split(",");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
		}
		
		return picUrls;
	}
	
	public String getVoiceUrl(){
		String voiceUrl=null;
		if(mState.has("voiceUrl")){
			
				try {
					voiceUrl = mState.getString("voiceUrl");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
		}
		
		return voiceUrl;
	}
	
	public String getContent(){
		String content=null;
		if(mState.has("content")){
			
				try {
					content = mState.getString("content");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
		}
		
		return content;
	}
	
	public boolean getIsZan(){
		boolean isZan=false;
		if(mState.has("isZan")){
			
				try {
					isZan = mState.getBoolean("isZan");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
		}
		
		return isZan;
	}
	/**
	 * Changes only the like flag; the count is updated separately through setZanNumber.
	 */
	public void setZan(boolean isZan){
		try {
			mState.put("isZan",isZan );
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The int is narrowed to a byte, so values outside -128..127 wrap; for example, 200 becomes
	 * -56. A missing key gives 0.
	 */
	public byte getVoiceLen(){
		byte voiceLen=0;
		
		try {
			voiceLen = (byte)mState.getInt("voiceLength");
		} catch (JSONException e) {
			
		}
		
		
		return voiceLen;
	}

	public void setZanNumber(int num){
		try {
			mState.put("zanNumber", num);
		} catch (JSONException e) {
		}
		
	}
	/**
	 * A missing "category" throws JSONException, which is caught and leaves 0. The stored value
	 * must be an Integer for the cast to succeed, and byteValue keeps only its low 8 bits.
	 */
	public byte getCategory(){
		byte category = 0;
		try {
			category = ((Integer) mState.get("category")).byteValue();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return category;
	}
	
	
}
