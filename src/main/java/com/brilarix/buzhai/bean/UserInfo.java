/*
 * Holds one user's profile as the server sends it. Each of its eighteen fields has a getter and
 * none has a setter, so Gson fills the fields directly and the object is read-only afterwards; a
 * JSON key with no matching field is dropped.
 */
package com.brilarix.buzhai.bean;

import java.io.Serializable;

/**
 * 服务器返回的 "user" 对象，由 Gson 解析，字段名即 JSON 的键。
 */
@SuppressWarnings("serial")
public class UserInfo implements Serializable {
    /**
     * A long; ChatActivity turns the chat user name into a long to ask for this user.
     */
    private long id;
    private String username;                                            // 昵称
    /**
     * A missing key leaves 0, so a user without gender reads as female.
     */
    private int gender;                                                 // 1 男 0 女
    private String headPhotoUrl;                                        // 头像
    private String rawHeadPhotoUrl;                                     // 原始头像
    private int age;
    private int degree;                                                 // 学历
    /**
     * The birth date is split over year, month and day; when the keys are missing all three stay
     * 0.
     */
    private int year;                                                   // 出生年月日
    private int month;
    private int day;
    /**
     * A missing key leaves false, so the company counts as not public.
     */
    private boolean open;                                               // 是否公开公司
    private int business;                                               // 行业
    private String position;                                            // 职位
    private String company;
    private String university;
    private String signature;                                           // 签名
    private int svip;
    private int constellation;                                          // 星座

    public long getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public int getGender() {
        return gender;
    }

    public String getHeadPhotoUrl() {
        return headPhotoUrl;
    }

    public String getRawHeadPhotoUrl() {
        return rawHeadPhotoUrl;
    }

    public int getAge() {
        return age;
    }

    public int getDegree() {
        return degree;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public boolean isOpen() {
        return open;
    }

    public int getBusiness() {
        return business;
    }

    public String getPosition() {
        return position;
    }

    public String getCompany() {
        return company;
    }

    public String getUniversity() {
        return university;
    }

    public String getSignature() {
        return signature;
    }

    public int getSvip() {
        return svip;
    }

    public int getConstellation() {
        return constellation;
    }
}
