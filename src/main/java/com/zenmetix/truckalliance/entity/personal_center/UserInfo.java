/*
 * Plain holder of the user's profile, with a getter and setter for each of its twelve fields and
 * no checks or conversion. LoginModel turns it to and from JSON with fastjson and keeps it in
 * preferences.
 */
package com.zenmetix.truckalliance.entity.personal_center;

/**
 * The user as userInterface/v1/getUserInfo sends it; fastjson keys are the field names (iD,
 * vIPLevel, iDCardCerf, ...). Certification states: 2 = certified.
 */
public class UserInfo {
    /**
     * A primitive long, so an absent id reads 0, the same value LoginModel.getUserId gives when
     * nobody is logged in.
     */
    private long iD;
    private String name;
    private String imageUrl;
    private String phone;
    private String passWord;
    private String sex;
    /**
     * Age is kept as text, so callers must parse it before any arithmetic.
     */
    private String age;
    private String isVIP;
    /**
     * An int, unlike isVIP, which is text; an absent level reads 0.
     */
    private int vIPLevel;
    private String vIPEndTime;
    /**
     * Both certification states are ints that read 0 when absent, which differs from 2, the
     * certified state.
     */
    private int iDCardCerf;
    private int driverCardCerf;

    public long getID() {
        return iD;
    }

    public void setID(long iD) {
        this.iD = iD;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getIsVIP() {
        return isVIP;
    }

    public void setIsVIP(String isVIP) {
        this.isVIP = isVIP;
    }

    public int getvIPLevel() {
        return vIPLevel;
    }

    public void setvIPLevel(int vIPLevel) {
        this.vIPLevel = vIPLevel;
    }

    public String getVIPEndTime() {
        return vIPEndTime;
    }

    public void setVIPEndTime(String vIPEndTime) {
        this.vIPEndTime = vIPEndTime;
    }

    public int getIDCardCerf() {
        return iDCardCerf;
    }

    public void setIDCardCerf(int iDCardCerf) {
        this.iDCardCerf = iDCardCerf;
    }

    public int getDriverCardCerf() {
        return driverCardCerf;
    }

    public void setDriverCardCerf(int driverCardCerf) {
        this.driverCardCerf = driverCardCerf;
    }
}
