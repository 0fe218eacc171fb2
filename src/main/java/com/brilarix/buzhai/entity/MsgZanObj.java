/*
 * Wraps one JSON object for a like notice and reads the liker's id, name, gender, degree, age,
 * photo URL, time and message on demand. Each getter tests has() before reading and swallows
 * JSONException, so an absent or unreadable key gives null, 0, or 3 for gender.
 */
package com.brilarix.buzhai.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgZanObj {
	/**
	 * The field is named like the class. In an expression inside this class, MsgZanObj means this
	 * field, not the type.
	 */
	private JSONObject MsgZanObj;
	
	public MsgZanObj(JSONObject obj){
		MsgZanObj=obj;
	}
	
	public JSONObject getPartyObj(){
		return MsgZanObj;
		}
	public void setPartyObj(JSONObject obj)
	{
		MsgZanObj=obj;
		
	}

	//获取赞的人的Id
	public long getUserId(){
		long userId = 0;
		// Reads "userId", whereas MsgPartyObj reads "applyUserId" for its getUserId.
		if(MsgZanObj.has("userId")){
			try {
				userId=MsgZanObj.getLong("userId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return userId;
		}
	
	//获取赞得人的昵称
	public String getUserName(){
		String name=null;
		if(MsgZanObj.has("username")){
			try {
				name=MsgZanObj.getString("username");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return name;
		}
	
	//获取性别
	public int getGender() {
		int gender = 3;
		if (MsgZanObj.has("gender")) {
			try {
				gender = MsgZanObj.getInt("gender");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return gender;
	}
	
	
	//获取用户的级别
	public int getUserDegree(){
		int userDegree =0;
		if(MsgZanObj.has("degree")){
			try {
				userDegree=MsgZanObj.getInt("degree");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return userDegree;
		}
	
	//获取用户的年龄
	public int getUserAge(){
		int userAge=0;
		if(MsgZanObj.has("age")){
			try {
				userAge=MsgZanObj.getInt("age");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return userAge;
		}
	
	//获得用户的头像Url
	public String getUeserHeadPhotoUrl(){
		String headPhotoUrl=null;
		// The photo URL is stored under the plain "url" key here, and the name under "username"
		// rather than "name".
		if(MsgZanObj.has("url")){
			try {
				headPhotoUrl=MsgZanObj.getString("url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return headPhotoUrl;
	}
	
	//获取时间
	public long getTime(){
		long time=0;
		if(MsgZanObj.has("time")){
			try {
				time=MsgZanObj.getLong("time");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return time;
	}
	
	
	//获取用户节点信息
	public String getMessage(){
		String message=null;
		// Returns null when there is no "message" key.
		if(MsgZanObj.has("message")){
			try {
				message=MsgZanObj.getString("message");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return message;
	}
	
	}
