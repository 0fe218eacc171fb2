/*
 * Wraps a contact held as JSON and reads its id, name, avatar url, age, gender and degree. Each
 * getter checks has() first and falls back to a default when the key is missing or unreadable: 0
 * for the id and degree, null for the strings, and 3 for gender. Nothing here writes into the
 * object; only setPartyObj replaces it.
 */
package com.brilarix.buzhai.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactsObj {
	private JSONObject 	mContactsObj;
	
	
	public ContactsObj(JSONObject partyObj){
		
		this.mContactsObj = partyObj;
	}
	
	/**
	 * Returns the live wrapped object, not a copy.
	 */
	public JSONObject getPartyObj() {
		return mContactsObj;
	}

	public void setPartyObj(JSONObject partyObj) {
		this.mContactsObj = partyObj;
	}
	
	
	public long getUserId(){
		long userId = 0;
		if(mContactsObj.has("userId")){
			
				try {
					userId = mContactsObj.getLong("userId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
		}
		
		return userId;
	}
	
	public String getUserName(){
		String userName = null;
		if(mContactsObj.has("username")){
			
				try {
					userName = mContactsObj.getString("username");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
		}
		
		return userName;
	}
	
	public String getUeserHeadPhotoUrl(){
		String userUrl=null;
		if(mContactsObj.has("url")){
		
				try {
					userUrl = mContactsObj.getString("url");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
		}
		
		return userUrl;
	}
	
	/**
	 * The age is read with getString, so callers get text and must parse it themselves.
	 */
	public String getUeserAge(){
		String userAge = null;
		if(mContactsObj.has("age")){
			
				try {
					userAge = mContactsObj.getString("age");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
		}
		
		return userAge;
	}
	
	/**
	 * Defaults to 3, not 0, so a missing gender can be told apart from a stored value of 0.
	 */
	public int getGender(){
		int gender =3;
		if(mContactsObj.has("gender")){
			
				try {
					gender = mContactsObj.getInt("gender");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
		}
		
		return gender;
	}
	
	/**
	 * Returns 0 both when "degree" is missing and when it is stored as 0.
	 */
	public int getUeserDegree(){
		int Degree = 0;
		if(mContactsObj.has("degree")){
			
				try {
					Degree = mContactsObj.getInt("degree");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
		}
		
		return Degree;
	}
	
}
