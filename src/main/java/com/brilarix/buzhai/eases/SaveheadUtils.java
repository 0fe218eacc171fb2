/*
 * Fetches a user's profile from the server and writes it to the EaseDbManager cache that
 * Easeutils.getOtherUserInfo reads. getUserInfo parses the username as a numeric id and asks BApi
 * for the profile. The reply's "user" object is mapped with Gson into an EaseInfo, which is
 * inserted as a new row or, when ishas is set, used to update the existing row. ishasSaved
 * overlays the newest chat-history name and avatar onto a contact.
 */
package com.brilarix.buzhai.eases;

import android.app.Activity;
import android.content.Context;

import com.easemob.easeui.domain.EaseUser;
import com.google.gson.Gson;
import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.bean.EaseInfo;
import com.brilarix.buzhai.bean.UserInfo;
import com.brilarix.buzhai.db.ChatHistoryDbManager;
import com.brilarix.buzhai.db.EaseDbManager;
import com.brilarix.buzhai.entity.ChatHistory;
import com.brilarix.buzhai.utils.TextHelp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveheadUtils {

	public static void getUserInfo(final String username,Context context,final boolean ishas,final String avatar,final String nickname){
		int userid=0;
		try{
			userid=Integer.parseInt(username);
		}catch(Exception e){
			
		}
		// A non-numeric username leaves userid at 0, so no request is made.
		if(userid!=0){
			BApi.sharedAPI().getUserInfo(context, userid, new BApi.BApiResponse() {
				
				@Override
				public void onResponseSuccess(String jsonReply) {
					try {
						JSONObject mUserObj = new JSONObject(jsonReply).getJSONObject("user");
						Gson gson = new Gson();
						UserInfo userInfo = gson.fromJson(mUserObj.toString(), UserInfo.class);
						EaseInfo ef=new EaseInfo();
						if(userInfo.getUsername()!=null|| !"".equals(userInfo.getUsername())){
							ef.setNickname(userInfo.getUsername());
						}
						if(userInfo.getHeadPhotoUrl()!=null&&!"".equals(userInfo.getHeadPhotoUrl())){
							// The photo url is normalized with TextHelp.getUrl, the same way the
							// current user's avatar is.
							ef.setUseravater(TextHelp.getUrl(userInfo.getHeadPhotoUrl()));
						}
						ef.setUsergrader(userInfo.getGender());
						ef.setUsername(username);
							// With ishas set, the row is updated only when the server has a photo
							// or the nickname differs from the one passed in; in this path the
							// passed nickname must not be null.
							if(ishas){
								if(userInfo.getHeadPhotoUrl()!=null&&!"".equals(userInfo.getHeadPhotoUrl()) ||(!nickname.equals(ef.getNickname()) )  ){
									updatehead2DB(ef);
								}
							}else{
								savehead2DB(ef);
							}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
				}
				
				// All three failure callbacks do nothing, so the cache stays empty and the next
				// lookup triggers another fetch.
				@Override
				public void onResponseFail(String jsonReply, int code, String message) {
					
				}
				@Override
				public void onRequestFailed(String jsonReply) {
					
				}
				@Override
				public void onHit(String jsonReply) {
					
				}
			});
			
		}
	}
	
	
	
	public static void savehead2DB(EaseInfo ef){
		
		EaseDbManager.getInstance(BApplication.mContext).saveEaseInfo(ef);
	}
	public static void updatehead2DB(EaseInfo ef){
		// The update is keyed by username and rewrites both the avatar and the nickname.
		EaseDbManager.getInstance(BApplication.mContext).updateUserAvatar(ef.getUsername()+"",ef.getUseravater(),ef.getNickname());
	}
	
	public static EaseUser ishasSaved(Activity context,String userId){
		// The contact entry may be null; then nothing is merged and null is returned. Only the
		// first history row (index 0) is used.
		EaseUser easer_now=Easeutils.getContactList(context).get(userId);
		ArrayList<ChatHistory> hasusers=ChatHistoryDbManager.getInstance(BApplication.mContext).findSessionByUserID(userId);
		if(hasusers.size()>0){
			if(hasusers.get(0).getUserName()!=null && easer_now!=null){
				easer_now.setNick(hasusers.get(0).getUserName());
			}
			if(hasusers.get(0).getUserHeadUrl()!=null && easer_now!=null){
				easer_now.setAvatar(hasusers.get(0).getUserHeadUrl());
			}
			
		}else{
			int userid=0;
			try{
				userid=Integer.parseInt(userId);
			}catch(Exception e){
				
			}

		}
		return easer_now;
	}
}
