/*
 * Wraps a chat notice held as JSON and reads its sender name, avatar url, time, sender id and
 * message text. Each getter returns null or 0 when its key is missing or unreadable, printing the
 * stack trace instead of throwing. Nothing writes back into the object.
 */
package com.brilarix.buzhai.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatNotice {
	private JSONObject mChatNotice;
	
	
	public ChatNotice(JSONObject chatNotice){
		
		this.mChatNotice= chatNotice;
	}
	
	/**
	 * Declared to return CharSequence, but the value is a String read from "username", or null.
	 */
	public CharSequence getUsername(){
		String username =null;
		if(mChatNotice.has("username")){
		
				try {
					username = mChatNotice.getString("username");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
		}
		
		return username;
	}
	
	/**
	 * The avatar address is stored under the plain key "url".
	 */
	public String getHeadPhotoUrl(){
		String headPhotoUrl=null;
		if(mChatNotice.has("url")){
			
				try {
					headPhotoUrl = mChatNotice.getString("url");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
		}
		
		return headPhotoUrl;
	}
	
	/**
	 * Returns 0 when "time" is absent, which callers cannot tell apart from a stored zero.
	 */
	public long getTime(){
		long time =0;
		if(mChatNotice.has("time")){
			
				try {
					time = mChatNotice.getLong("time");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
		}
		
		return time;
	}
	
	public long getUserId(){
		long userId = 0;
		if(mChatNotice.has("userId")){
			
				try {
					userId = mChatNotice.getLong("userId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
		}
		
		return userId;
	}
	
	/**
	 * The text comes from the key "message", not "content".
	 */
	public String getContent(){
		String content = null;
		if(mChatNotice.has("message")){
			
				try {
					content = mChatNotice.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
		}
		
		return content;
	}
}
