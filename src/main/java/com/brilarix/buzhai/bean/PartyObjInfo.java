/*
 * Holds one record's fields, largely the set in MenYuefInfo plus subject, pictureUrls, linkUrl and
 * isOverdue, each behind a plain getter and setter that return and store the field unchanged.
 * Nothing is computed or checked here: isOverdue, for one, is stored as given and never derived
 * from appointmentTime or any other field. As a Serializable class without a declared
 * serialVersionUID, its computed id changes whenever fields change, which breaks deserialization
 * of earlier copies.
 */
package com.brilarix.buzhai.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class PartyObjInfo implements Serializable {
    private String id;
    /**
     * A long here but an int in MenYuefInfo, so copying from this class into that one needs a cast
     * that keeps only the low 32 bits, e.g. 4294967297 becomes 1.
     */
    private long userId;
    private String headPhotoUrl;
    private boolean authStatus;
    private String username;

    private String subject;
    private String content;
    /**
     * color, who and business are bytes here and ints in MenYuefInfo; values above 127 from that
     * class wrap when narrowed, e.g. 255 becomes -1.
     */
    private byte color;
    private byte who;
    /**
     * A single String despite the plural name; this class neither splits nor checks it, so the
     * getter returns exactly what was set.
     */
    private String pictureUrls;
    private byte business;
    private String company;
    /**
     * A long here but an int in MenYuefInfo, so the two classes accept different ranges for the
     * same-named field.
     */
    private long labels;
    private long appointmentTime;
    private long publishTime;

    private byte gender;
    /**
     * An int here but a byte in MenYuefInfo, the reverse of color or category; copying into that
     * class narrows it, e.g. 300 becomes 44.
     */
    private int age;
    private byte degree;
    private byte svip;
    private String weeks;

    private int applyNumber;
    private int replyNumber;
    private byte when;
    private byte category;
    private byte payType;
    /**
     * The explicit 0 equals the default for a byte field, so the initializer changes nothing; a
     * record whose setter is never called reads 0.
     */
    private byte isOverdue = 0; // 是否已经过期
    private int price;

    private String cantingName;
    private int lon1E6;
    private int lat1E6;
    private String cantingAddress;
    private String position;
    /**
     * Keeps the is prefix as in MenYuefInfo, so bean tools name the property baoMing from
     * isBaoMing and setBaoMing while field-based tools see isBaoMing.
     */
    private boolean isBaoMing;
    private String linkUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getHeadPhotoUrl() {
        return headPhotoUrl;
    }

    public void setHeadPhotoUrl(String headPhotoUrl) {
        this.headPhotoUrl = headPhotoUrl;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public byte getColor() {
        return color;
    }

    public void setColor(byte color) {
        this.color = color;
    }

    public byte getWho() {
        return who;
    }

    public void setWho(byte who) {
        this.who = who;
    }

    public String getPictureUrls() {
        return pictureUrls;
    }

    public void setPictureUrls(String pictureUrls) {
        this.pictureUrls = pictureUrls;
    }

    public byte getBusiness() {
        return business;
    }

    public void setBusiness(byte business) {
        this.business = business;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public long getLabels() {
        return labels;
    }

    public void setLabels(long labels) {
        this.labels = labels;
    }

    public long getAppointmentTime() {
        return appointmentTime;
    }

    public void setAppointmentTime(long appointmentTime) {
        this.appointmentTime = appointmentTime;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public int getApplyNumber() {
        return applyNumber;
    }

    public void setApplyNumber(int applyNumber) {
        this.applyNumber = applyNumber;
    }

    public int getReplyNumber() {
        return replyNumber;
    }

    public void setReplyNumber(int replyNumber) {
        this.replyNumber = replyNumber;
    }

    public byte getWhen() {
        return when;
    }

    public void setWhen(byte when) {
        this.when = when;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public byte getDegree() {
        return degree;
    }

    public void setDegree(byte degree) {
        this.degree = degree;
    }

    public byte getSvip() {
        return svip;
    }

    public void setSvip(byte svip) {
        this.svip = svip;
    }

    public byte getGender() {
        return gender;
    }

    public void setGender(byte gender) {
        this.gender = gender;
    }

    public String getCantingName() {
        return cantingName;
    }

    public void setCantingName(String cantingName) {
        this.cantingName = cantingName;
    }

    public int getLon1E6() {
        return lon1E6;
    }

    /**
     * The lowercase e in lon1e6 keeps the parameter from shadowing the field, so no this is
     * needed; setLat1E6 follows the same form.
     */
    public void setLon1E6(int lon1e6) {
        lon1E6 = lon1e6;
    }

    public int getLat1E6() {
        return lat1E6;
    }

    public void setLat1E6(int lat1e6) {
        lat1E6 = lat1e6;
    }

    public String getCantingAddress() {
        return cantingAddress;
    }

    public void setCantingAddress(String cantingAddress) {
        this.cantingAddress = cantingAddress;
    }

    public boolean isBaoMing() {
        return isBaoMing;
    }

    public void setBaoMing(boolean isBaoMing) {
        this.isBaoMing = isBaoMing;
    }

    public byte getCategory() {
        return category;
    }

    public void setCategory(byte category) {
        this.category = category;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public byte getPayType() {
        return payType;
    }

    public void setPayType(byte payType) {
        this.payType = payType;
    }

    public String getWeeks() {
        return weeks;
    }

    public void setWeeks(String weeks) {
        this.weeks = weeks;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public boolean isAuthStatus() {
        return authStatus;
    }

    public void setAuthStatus(boolean authStatus) {
        this.authStatus = authStatus;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    /**
     * Unlike the boolean flags here, this byte getter uses the get prefix, so bean tools name the
     * property isOverdue, the same as the field.
     */
    public byte getIsOverdue() {
        return isOverdue;
    }

    public void setIsOverdue(byte isOverdue) {
        this.isOverdue = isOverdue;
    }

}
