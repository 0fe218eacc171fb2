/*
 * Plain mutable holder for a gift's presenter id and URL with no validation; unset values stay 0
 * and null.
 */
package com.brilarix.buzhai.entity;

public class UserGift {
	
	private long presenterId;
	
	private String giftUrl;

	public long getPresenterId() {
		return presenterId;
	}

	public void setPresenterId(long presenterId) {
		this.presenterId = presenterId;
	}

	public String getGiftUrl() {
		return giftUrl;
	}

	public void setGiftUrl(String giftUrl) {
		this.giftUrl = giftUrl;
	}
	

}
