/*
 * Carries one post for a list row: who posted it, its text, pictures, voice, position and
 * counters. Only the like state, the two counters and replyInfo have setters, so these are the
 * only values that can change after parsing; the rest stays as the server sent it.
 */
package com.brilarix.buzhai.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一条动态，由 Gson 解析，字段名即 JSON 的键。replyInfo 不来自 JSON，由 "reply" 另行解析后设置。
 */
@SuppressWarnings("serial")
public class StateObjInfo implements Serializable {
    private String id;
    private long userId;                                                // 发布人
    private String username;
    private String headPhotoUrl;
    private int gender;
    private int age;
    private int business;
    private int svip;
    private String position;
    /**
     * A missing key leaves false, so a post without it shows as not certified.
     */
    private boolean authStatus;                                         // 是否已认证

    private String content;
    private String pictureUrls;                                         // 图片，逗号分隔
    private String voiceUrl;
    private int voiceLength;                                            // 语音秒数
    private int lat1E6;
    private int lon1E6;
    /**
     * Held as a long because fourteen digits exceed the int range of 2147483647; since the digits
     * run from year down to second, a larger value is always a later time.
     */
    private long time;                                                  // yyyyMMddHHmmss
    private int zanNumber;                                              // 喜欢数
    /**
     * Gson matches this field by its own name "isZan", not by the isZan() and setZan() pair.
     */
    private boolean isZan;                                              // 我是否喜欢过
    /**
     * setZanNumber and setZan are separate, so whoever changes the like state must update both the
     * flag and the count itself.
     */
    private int pinglunNumber;                                          // 评论数

    /**
     * Stays null until setReplyInfo is called, so readers must check for null before iterating.
     */
    private ArrayList<ReplyInfo> replyInfo;                             // 最新评论

    public String getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getHeadPhotoUrl() {
        return headPhotoUrl;
    }

    public int getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public int getBusiness() {
        return business;
    }

    public int getSvip() {
        return svip;
    }

    public String getPosition() {
        return position;
    }

    public boolean isAuthStatus() {
        return authStatus;
    }

    public String getContent() {
        return content;
    }

    public String getPictureUrls() {
        return pictureUrls;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public int getVoiceLength() {
        return voiceLength;
    }

    public int getLat1E6() {
        return lat1E6;
    }

    public int getLon1E6() {
        return lon1E6;
    }

    public long getTime() {
        return time;
    }

    public int getZanNumber() {
        return zanNumber;
    }

    public void setZanNumber(int zanNumber) {
        this.zanNumber = zanNumber;
    }

    public boolean isZan() {
        return isZan;
    }

    public void setZan(boolean isZan) {
        this.isZan = isZan;
    }

    public int getPinglunNumber() {
        return pinglunNumber;
    }

    public void setPinglunNumber(int pinglunNumber) {
        this.pinglunNumber = pinglunNumber;
    }

    public ArrayList<ReplyInfo> getReplyInfo() {
        return replyInfo;
    }

    public void setReplyInfo(ArrayList<ReplyInfo> replyInfo) {
        this.replyInfo = replyInfo;
    }
}
