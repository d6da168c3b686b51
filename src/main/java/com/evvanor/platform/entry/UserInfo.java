/*
 * Holds one locally saved login account: the name and password are fixed when it is built, and the
 * phone and login count can be set afterwards.
 */
package com.evvanor.platform.entry;

/**
 * 本地保存的登录账号
 */
public class UserInfo {

    private String userName;
    private String userPassword;
    private String phone;
    private long loginTimes; // 登录次数

    /**
     * Phone stays null and loginTimes stays 0 until their setters run.
     */
    public UserInfo(String userName, String userPassword) {
        this.userName = userName;
        this.userPassword = userPassword;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public long getLoginTimes() {
        return loginTimes;
    }

    public void setLoginTimes(long loginTimes) {
        this.loginTimes = loginTimes;
    }
}
