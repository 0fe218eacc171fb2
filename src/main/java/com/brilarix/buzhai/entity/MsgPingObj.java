/*
 * Wraps one JSON object for a reply notice and reads its fields on demand: subject id, replier and
 * publisher ids, gender, name, degree, age, head photo URL, time, @ text, content and category.
 * Every getter follows the same has-then-try pattern and returns null, 0, or 3 for gender when a
 * key is absent or unreadable. The wrapped object comes from the constructor or from
 * setMsgPingObj, and it must be non-null before any getter runs.
 */
package com.brilarix.buzhai.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgPingObj {

	/**
	 * The field shares the class name. In expressions such as MsgPingObj.has(...), Java resolves
	 * the name to this field, not to the type.
	 */
	private JSONObject MsgPingObj;
	
	public MsgPingObj(JSONObject obj){
		MsgPingObj=obj;
	}
	
	public JSONObject getMsgPingObj(){
		return MsgPingObj;
		}
	public void setMsgPingObj(JSONObject obj)
	{
		MsgPingObj=obj;
		
	}
	
	//获得SubjectId
    public String getStateId() {
    	String stateId = null;
		if (MsgPingObj.has("subjectId")) {
			try {
				stateId = MsgPingObj.getString("subjectId");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return stateId;
    }
	
    //获得partyId
	public long getPartyId() {
		// Reads the same "subjectId" key as getStateId but as a long. A value that is not numeric
		// gives 0 here, while getStateId still returns its text.
		long partyId = 0;
		if (MsgPingObj.has("subjectId")) {
			try {
				partyId = MsgPingObj.getLong("subjectId");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return partyId;
	}

	
	//获取回复人的Id
	public long getReplyUserId(){
		long userId = 0;
		if(MsgPingObj.has("replierId")){
			try {
				userId=MsgPingObj.getLong("replierId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return userId;
		}

	//获取发布人的Id(自己的动态)
	public long getMyUserId(){
		long userId = 0;
		if(MsgPingObj.has("publisherId")){
			try {
				userId=MsgPingObj.getLong("publisherId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return userId;
		}

	//获取性别
	public int getGender() {
		// Defaults to 3 when the key is absent or unreadable, the same as the other message
		// wrappers.
		int gender = 3;
		if (MsgPingObj.has("gender")) {
			try {
				gender = MsgPingObj.getInt("gender");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return gender;
	}
	
	//获取回复人昵称
	public String getUserName(){
		String name=null;
		if(MsgPingObj.has("name")){
			try {
				name=MsgPingObj.getString("name");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return name;
		}
	
	//获取回复人的级别
	public int getUserDegree(){
		int userDegree =0;
		if(MsgPingObj.has("degree")){
			try {
				userDegree=MsgPingObj.getInt("degree");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return userDegree;
		}
	
	//获取回复人的年龄
	public int getUserAge(){
		int userAge=0;
		if(MsgPingObj.has("age")){
			try {
				userAge=MsgPingObj.getInt("age");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return userAge;
		}
	
	//获得回复人的头像Url
	public String getUeserHeadPhotoUrl(){
		String headPhotoUrl=null;
		if(MsgPingObj.has("replierHeadPhotoUrl")){
			try {
				headPhotoUrl=MsgPingObj.getString("replierHeadPhotoUrl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return headPhotoUrl;
	}
	
	//获取时间
	public long getTime(){
		long time=0;
		if(MsgPingObj.has("time")){
			try {
				time=MsgPingObj.getLong("time");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return time;
	}

	//获取@内容
	public String getAtName(){
		String name=null;
		if(MsgPingObj.has("atname")){
			try {
				name=MsgPingObj.getString("atname");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return name;
	}
	
	//获取内容
	public String getContent(){
		String content=null;
		if(MsgPingObj.has("content")){
			try {
				content=MsgPingObj.getString("content");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return content;
	}
	
	//获取Type
	public int getType(){
		// Returns the "category" key under the name getType, or 0 when the key is absent.
		int category=0;
		if(MsgPingObj.has("category")){
			try {
				category=MsgPingObj.getInt("category");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return category;
	}

}
