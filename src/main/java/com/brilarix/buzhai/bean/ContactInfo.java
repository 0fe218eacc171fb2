/*
 * Holds one saved map search place: its owner, name, district, area code, coordinates and the time
 * it was saved, with one getter and setter per field. The setters do no checking. A key absent
 * from the JSON keeps the Java default, 0 or null.
 */
package com.brilarix.buzhai.bean;

/**
 * 地图搜索记录的一条地点（ContactDbManager 的一行）。也由 Gson 解析，字段名即 JSON 的键。
 */
public class ContactInfo {
    private long userId;                                                // 所属用户
    private String name;                                                // 地点名称
    private String district;                                            // 区域
    private String adcode;                                              // 区域编码
    /**
     * Unset coordinates read as 0.0 and cannot be told apart from a real coordinate of 0.
     */
    private double latln;                                               // 纬度
    private double longln;                                              // 经度
    /**
     * 0 when never set, which is the lowest value among stored times.
     */
    private long curtime;                                               // 保存时间

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAdcode() {
        return adcode;
    }

    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }

    public double getLatln() {
        return latln;
    }

    public void setLatln(double latln) {
        this.latln = latln;
    }

    public double getLongln() {
        return longln;
    }

    public void setLongln(double longln) {
        this.longln = longln;
    }

    public long getCurtime() {
        return curtime;
    }

    public void setCurtime(long curtime) {
        this.curtime = curtime;
    }
}
