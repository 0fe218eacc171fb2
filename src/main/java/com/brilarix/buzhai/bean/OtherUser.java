/*
 * Holds province and city codes, two boolean flags, an int status, an expiry time and a nested
 * UserInfo, each behind a plain getter and setter with no checks or derived values.
 */
package com.brilarix.buzhai.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class OtherUser implements Serializable {
    private int currProvince;                                        // 省份
    private int currCity;                                            // 城市

    private boolean authStatus;                                          // 是否已被认证
    private boolean friendAuthStatus;                                    // 是否已被好友认证

    /**
     * Held by reference: the getter returns the same object the setter stored, so changes through
     * either are shared, and serializing this object fails unless a non-null UserInfo is itself
     * serializable.
     */
    private UserInfo userInfo;

    private long memberServiceExpire;// 会员服务截止时间
    /**
     * An int alongside the boolean authStatus; the two are set independently and nothing here
     * keeps them consistent.
     */
    private int authStatus2;
    public int getCurrProvince() {
        return currProvince;
    }

    public void setCurrProvince(int currProvince) {
        this.currProvince = currProvince;
    }

    public int getCurrCity() {
        return currCity;
    }

    public void setCurrCity(int currCity) {
        this.currCity = currCity;
    }

    public boolean isAuthStatus() {
        return authStatus;
    }

    public void setAuthStatus(boolean authStatus) {
        this.authStatus = authStatus;
    }

    public boolean isFriendAuthStatus() {
        return friendAuthStatus;
    }

    public void setFriendAuthStatus(boolean friendAuthStatus) {
        this.friendAuthStatus = friendAuthStatus;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public long getMemberServiceExpire() {
        return memberServiceExpire;
    }

    public void setMemberServiceExpire(long memberServiceExpire) {
        this.memberServiceExpire = memberServiceExpire;
    }

    public int getAuthStatus2() {
        return authStatus2;
    }

    public void setAuthStatus2(int authStatus2) {
        this.authStatus2 = authStatus2;
    }
    
}
