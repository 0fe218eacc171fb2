/*
 * Wraps a JSON object describing an applicant and reads or writes three of its keys:
 * "applyUserId", "name" and "applierHeadPhotoUrl". Each getter checks the key with has() before
 * reading it. If the key is absent or unreadable, the getter prints the stack trace and returns 0
 * or null instead of throwing. Each setter writes straight into the wrapped object, so every other
 * holder of that object sees the change.
 */
package com.brilarix.buzhai.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class BaoMingUserInfoObj {
	/**
	 * Holds the reference passed in, not a copy; if it is null, every accessor throws
	 * NullPointerException at its first has() or put() call.
	 */
	private JSONObject 	mBaoMingInfoObj;
	
	
	public BaoMingUserInfoObj(JSONObject partyObj){
		
		this.mBaoMingInfoObj = partyObj;
	}
	
	public JSONObject getSubjectObj() {
		return mBaoMingInfoObj;
	}

	/**
	 * Replaces the whole wrapped object, so from then on every getter and setter works on the new
	 * one.
	 */
	public void setSubjectObj(JSONObject subjectObj) {
		this.mBaoMingInfoObj = subjectObj;
	}

	public long getUserId(){
		long userId = 0;
		if(mBaoMingInfoObj.has("applyUserId")){
			
				try {
					userId = mBaoMingInfoObj.getLong("applyUserId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
		}
		
		return userId;
	}
	
	/**
	 * Takes a String and stores it under the same key that getUserId reads with getLong.
	 */
	public void setUserId(String userId){
		try {
			mBaoMingInfoObj.put("applyUserId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getUserName(){
		String userName = null;
		if(mBaoMingInfoObj.has("name")){
			
				try {
					userName = mBaoMingInfoObj.getString("name");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
		}
		
		return userName;
	}
	
	public void setUserName(String name){
		try {
			mBaoMingInfoObj.put("name", name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getUserPhotoUrl(){
        String userPhotoUrl = null;
        if(mBaoMingInfoObj.has("applierHeadPhotoUrl")){
            
                try {
                    userPhotoUrl = mBaoMingInfoObj.getString("applierHeadPhotoUrl");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            
        }
        
        return userPhotoUrl;
    }
    
    public void setUserPhotoUrl(String photoUrl){
        try {
            mBaoMingInfoObj.put("applierHeadPhotoUrl", photoUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
	
}
