/*
 * Wraps one gift JSON object and reads its URL, name and price on each call. An absent or
 * unreadable key gives null for text or 0 for the price.
 */
package com.brilarix.buzhai.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Gift  {

	private JSONObject mGifts;

	public Gift(JSONObject iGifts) {
		this.mGifts = iGifts;
	}

	public String getGiftUrl() {
		String url = null;
		if (mGifts.has("giftUrl")) {
			try {
				url = mGifts.getString("giftUrl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	public String getGiftName() {
		String giftname = null;
		if (mGifts.has("giftName")) {
			try {
				giftname = mGifts.getString("giftName");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return giftname;
	}

	public int getGiftPrice() {
		// A price of 0 looks the same whether the key was absent, unreadable or really 0.
		int giftPrice = 0;
		if (mGifts.has("price")) {
			try {
				giftPrice = mGifts.getInt("price");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return giftPrice;
	}
}
