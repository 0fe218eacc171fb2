/*
 * Wraps one business record held as JSON and exposes its fields through typed getters, for callers
 * that also handle it as a ListBase. Every getter follows the same steps: test the key with has(),
 * read it, and return null for strings or 0 for coordinates when the key is absent or reading
 * throws JSONException. Scores, ratings and prices are all read with getString, so callers must
 * parse them if they need numbers. Nothing here writes into the JSON; only setSubjectObj swaps the
 * whole object, after which every getter reads from the new one.
 */
package com.brilarix.buzhai.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class BiznessInfoObj extends ListBase{//business

	/**
	 * Read by every getter and never checked for null, so it must be set before any getter runs.
	 */
	private JSONObject 	mBiznessInfoObj;
	
	
	public BiznessInfoObj(JSONObject businessObj){
		
		this.mBiznessInfoObj= businessObj;
	}
	
	/**
	 * Returns the live object, not a copy, so edits made through it change what every getter
	 * returns.
	 */
	public JSONObject getSubjectObj() {
		return mBiznessInfoObj;
	}

	public void setSubjectObj(JSONObject subjectObj) {
		this.mBiznessInfoObj = subjectObj;
	}
//businessId
	public String getBusinessId(){
		String businessId = null;
		if(mBiznessInfoObj.has("business_id")){
			
				try {
					businessId = mBiznessInfoObj.getString("business_id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
		}
		
		return businessId;
	}
	//getBusinessName
	public String getBusinessName(){
		String businessName = null;
		if(mBiznessInfoObj.has("name")){
			
				try {
					businessName = mBiznessInfoObj.getString("name");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
		}
		
		return businessName;
	}
	//getBusinessPictureUrl
	public String getBusinessPictureUrl(){
		String businesspictureurl = null;
		if(mBiznessInfoObj.has("s_photo_url")){
			
				try {
					businesspictureurl = mBiznessInfoObj.getString("s_photo_url");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
		}
		
		return businesspictureurl;
	}
	
	//get business address
	public String getBusinessAddress(){
		String businessaddress = null;
		if(mBiznessInfoObj.has("address")){
			
				try {
					businessaddress = mBiznessInfoObj.getString("address");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
		}
		
		return businessaddress;
	}
	//getBusiness photo url
	public String getBusinesssPhotoUrl(){
		String businessphoto_url = null;
		if(mBiznessInfoObj.has("s_photo_url")){
			
				try {
					businessphoto_url = mBiznessInfoObj.getString("s_photo_url");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
		}
		
		return businessphoto_url;
	}
	//getBusinessAvg_rating
	public String getBusinessAvg_rating(){
		String businessavg_rating  = null;
		if(mBiznessInfoObj.has("avg_rating")){
			
				try {
					businessavg_rating = mBiznessInfoObj.getString("avg_rating");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
		}
		
		return businessavg_rating;
	}
	//getBusinessRatingImgUrl
	public String getBusinessRatingImgUrl(){
		String businessratingimgurl = null;
		if(mBiznessInfoObj.has("rating_img_url")){
			
				try {
					businessratingimgurl = mBiznessInfoObj.getString("rating_img_url");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
		}
		
		return businessratingimgurl;
	}
	//getBusinessAvgPrice
	public String getBusinessAvgPrice(){
		String businessavgprice = null;
		if(mBiznessInfoObj.has("avg_price")){
			
				try {
					businessavgprice = mBiznessInfoObj.getString("avg_price");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
		}
		
		return businessavgprice;
	}
	//getBusinessDecorationScore
	public String getBusinessDecorationScore(){
		String businessdecorscore = null;
		if(mBiznessInfoObj.has("decoration_score")){
			
				try {
					businessdecorscore = mBiznessInfoObj.getString("decoration_score");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
		}
		
		return businessdecorscore;
	}
	//getBusinessProductScore   product_score
	public String getBusinessProductScore(){
		String businessprodscore = null;
		if(mBiznessInfoObj.has("product_score")){
			
				try {
					businessprodscore = mBiznessInfoObj.getString("product_score");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
		}
		
		return businessprodscore;
	}
	//getBusinessServerScore
	public String getBusinessServerScore(){
		String businessserverscore = null;
		if(mBiznessInfoObj.has("service_score")){
			
				try {
					businessserverscore = mBiznessInfoObj.getString("service_score");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
		}
		
		return businessserverscore;
	}
	
	/**
	 * A result of 0 means either that the key is missing or that the stored coordinate really is
	 * zero; this method cannot tell the two apart.
	 */
	public double getLongitude(){
		double longitude = 0;
		if(mBiznessInfoObj.has("longitude")){
			
				try {
					longitude = mBiznessInfoObj.getDouble("longitude");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
		}
		
		return longitude;
	}
	
	/**
	 * Reads "latitude" and falls back to 0, with the same ambiguity as getLongitude.
	 */
	public double getLatitude(){
		double longitude = 0;
		if(mBiznessInfoObj.has("latitude")){
			
				try {
					longitude = mBiznessInfoObj.getDouble("latitude");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
		}
		
		return longitude;
	}
	
	/**
	 * Returns null when "business_url" is absent, so callers must check before opening it.
	 */
	public String getBusinessUrl(){
	    String businessUrl = null;
	    if(mBiznessInfoObj.has("business_url")){
            
                try {
                    businessUrl = mBiznessInfoObj.getString("business_url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            
        }
        
        return businessUrl;
	}
	
}
