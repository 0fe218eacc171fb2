/*
 * Holds one record's values as plain fields, each with a getter that returns the stored field and
 * a setter that stores its argument unchanged, with no validation, derived values or links between
 * fields. Unset String fields read as null and unset numeric and boolean fields as 0 or false, so
 * callers cannot tell an unset value from an explicit zero. It implements Serializable, so every
 * non-transient field here, including the Strings, travels with a serialized copy.
 */
package com.brilarix.buzhai.bean;

import java.io.Serializable;

/**
 * The annotation only silences the warning about the missing serialVersionUID; the runtime still
 * computes one from the class shape, so adding, removing or retyping a field makes copies
 * serialized before the change fail to deserialize.
 */
@SuppressWarnings("serial")
public class MenYuefInfo implements Serializable {
    private String id;
    private int userId;
    private String username;
    private String headPhotoUrl;
    private boolean authStatus;

    private String content;
    /**
     * color, who and business are ints here but bytes in PartyObjInfo, so moving a value from this
     * class into that one narrows it to -128..127 and wraps larger values, e.g. 200 becomes -56.
     */
    private int color;
    private int who;
    private int business;
    private String company;
    private String position;
    /**
     * An int here but a long in PartyObjInfo: copying from this class there widens without loss,
     * while the other direction keeps only the low 32 bits.
     */
    private int labels;
    private long appointmentTime;
    private int businessId;
    private long publishTime;
    private String weeks;

    private int applyNumber;
    private int replyNumber;
    /**
     * when, age, degree, svip, gender and payType are bytes, range -128..127; callers holding ints
     * must cast, and an out-of-range value such as 130 silently becomes -126.
     */
    private byte when;
    private byte age;
    private byte degree;
    private byte svip;
    private byte gender;
    private String cantingName;
    private int lon1E6;
    private int lat1E6;
    private String cantingAddress;
    private String cantingPictureUrl;
    private byte payType;
    /**
     * The field keeps the is prefix, so its accessors are isBaoMing and setBaoMing and JavaBeans
     * introspection names the property baoMing, while tools that read fields directly see
     * isBaoMing; renaming either side changes what those tools map.
     */
    private boolean isBaoMing;
    private int category;
    private int price;

    public String getCantingPictureUrl() {
        return cantingPictureUrl;
    }

    public void setCantingPictureUrl(String cantingPictureUrl) {
        this.cantingPictureUrl = cantingPictureUrl;
    }

    public String getCantingName() {
        return cantingName;
    }

    public void setCantingName(String cantingName) {
        this.cantingName = cantingName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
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

    public boolean isAuthStatus() {
        return authStatus;
    }

    public void setAuthStatus(boolean authStatus) {
        this.authStatus = authStatus;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getWho() {
        return who;
    }

    public void setWho(int who) {
        this.who = who;
    }

    public int getBusiness() {
        return business;
    }

    public void setBusiness(int business) {
        this.business = business;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public int getLabels() {
        return labels;
    }

    public void setLabels(int labels) {
        this.labels = labels;
    }

    public long getAppointmentTime() {
        return appointmentTime;
    }

    public void setAppointmentTime(long appointmentTime) {
        this.appointmentTime = appointmentTime;
    }

    public int getBusinessId() {
        return businessId;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public String getWeeks() {
        return weeks;
    }

    public void setWeeks(String weeks) {
        this.weeks = weeks;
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

    public byte getAge() {
        return age;
    }

    public void setAge(byte age) {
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

    public int getLon1E6() {
        return lon1E6;
    }

    /**
     * The parameter is spelled lon1e6 with a lowercase e, so it does not shadow the field lon1E6
     * and the assignment needs no this; setLat1E6 works the same way.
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

    public byte getPayType() {
        return payType;
    }

    public void setPayType(byte payType) {
        this.payType = payType;
    }

    public boolean isBaoMing() {
        return isBaoMing;
    }

    public void setBaoMing(boolean isBaoMing) {
        this.isBaoMing = isBaoMing;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

}
