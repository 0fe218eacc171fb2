/*
 * Wraps one JSON object for a party application message and reads its fields on demand: applicant
 * id, name, degree, age, business, head photo URL, gender, time, activity id and id. Each getter
 * checks has() first, then reads the key inside a try, so an absent or unreadable key yields a
 * default instead of an exception. The wrapped object must not be null, since every getter calls
 * has() on it, and setPartyObj swaps it for all later reads.
 */
package com.brilarix.buzhai.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgPartyObj   {
	
	private JSONObject MsgZanObj;
	
	public MsgPartyObj(JSONObject obj){
		MsgZanObj=obj;
	}
	
	public JSONObject getPartyObj(){
		return MsgZanObj;
		}
	public void setPartyObj(JSONObject obj)
	{
		MsgZanObj=obj;
		
	}
	
	//获取申请Id
	public long getUserId(){
		long userId = 0;
		if(MsgZanObj.has("applyUserId")){
			try {
				userId=MsgZanObj.getLong("applyUserId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return userId;
		}
	//获取申请人的昵称
	public String getUserName(){
		String name=null;
		if(MsgZanObj.has("name")){
			try {
				name=MsgZanObj.getString("name");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return name;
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
	
	//获取用户活动级别
	public int getDegree(){
		int degree=0;
		// Reads the same "degree" key as getUserDegree, so for an unchanged object the two return
		// the same value.
		if(MsgZanObj.has("degree")){
			try {
				degree=MsgZanObj.getInt("degree");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return degree;
		}
	
	//获取用户活动状态
	public int getBusiness(){
		int applyStatus=0;
		if(MsgZanObj.has("business")){
			try {
				applyStatus=MsgZanObj.getInt("business");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return applyStatus;
		
		
		}
	
	//获得用户申请人的头像Url
	public String getUeserHeadPhotoUrl(){
		String headPhotoUrl=null;
		if(MsgZanObj.has("applierHeadPhotoUrl")){
			try {
				headPhotoUrl=MsgZanObj.getString("applierHeadPhotoUrl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return headPhotoUrl;
	}
	
	//获取性别
	public int getGender(){
		// Defaults to 3 rather than 0 when the key is absent or unreadable.
		int gender=3;
		if(MsgZanObj.has("gender")){
			try {
				gender=MsgZanObj.getInt("gender");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return gender;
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
	//获取活动Id
	public String getActivityId(){
		String activityId;
		// Returns the string "0" rather than null when the key is absent or unreadable, so callers
		// always get a non-null string.
		if(!MsgZanObj.has("activityId")){
			activityId="0";
		}else{
			try {
				activityId=MsgZanObj.getString("activityId");
			} catch (JSONException e) {
				e.printStackTrace();
				activityId="0";
			}
		}
		
		return activityId;
	}

	
	//获取Id
	public String getPartyId(){
		String message;
		// Uses the same "0" fallback as getActivityId.
		if(!MsgZanObj.has("id")){
			message="0";
		}else{
			try {
				message=MsgZanObj.getString("id");
			} catch (JSONException e) {
				e.printStackTrace();
				message="0";
			}
		}
		
		return message;
	}
		
	}
