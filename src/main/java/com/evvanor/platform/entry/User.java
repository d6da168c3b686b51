/*
 * Represents a user parsed from decrypted login or registration JSON, plus profile fields that
 * other code fills directly. parseJson always returns an object. Fields found in the JSON are
 * copied with optInt and optString. If the text is not valid JSON, every field keeps its default,
 * so a failed parse looks like a user with uid 0 and null strings.
 */
package com.evvanor.platform.entry;

import org.json.JSONObject;

/**
 * 用户信息: 登录/注册返回数据的解析结果, 也是个人中心使用的用户对象
 */
public class User {

    private int uid;
    private String name;
    private String password;
    private String mobile;
    /**
     * parseJson never reads an email key, so this stays null until setEmail is called.
     */
    private String email;
    private String sign;
    private String timestamp;
    private int chargeLimit;
    private int realNameStatus;
    private int loginRealNameCfg;
    private int chargeLimitViewCfg;
    private String gmUrl;
    private int age;
    private String real_pi;

    // 个人资料, 来自 user_info 接口
    public String birthday;
    public String gender;
    public String job;
    public String province;
    public String city;

    /**
     * 解析登录/注册接口解密后的数据
     *
     * @param json 解密后的 JSON 文本
     * @return 不会返回 null, 无法解析时各字段为默认值
     */
    public static User parseJson(String json) {
        User user = new User();
        try {
            // Only this constructor can throw. Once it succeeds, the opt calls below return 0 or
            // an empty string for missing keys instead of throwing, so the object never comes from
            // a half-finished parse.
            JSONObject object = new JSONObject(json);
            // optInt also converts numeric strings, so "uid":"15" gives 15, while a non-numeric
            // value gives 0.
            user.uid = object.optInt("uid");
            user.name = object.optString("name");
            user.password = object.optString("password");
            // The JSON key phone fills mobile, and getPhone and getMobile both return this same
            // field.
            user.mobile = object.optString("phone");
            user.sign = object.optString("sign");
            user.timestamp = object.optString("timestamp");
            user.chargeLimit = object.optInt("charge_limit");
            user.realNameStatus = object.optInt("real_name_status");
            user.loginRealNameCfg = object.optInt("login_real_name_cfg");
            user.chargeLimitViewCfg = object.optInt("charge_limit_view_cfg");
            user.gmUrl = object.optString("gm_url");
            user.age = object.optInt("age");
            user.real_pi = object.optString("real_pi");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhone() {
        return mobile;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public int getChargeLimit() {
        return chargeLimit;
    }

    public void setChargeLimit(int chargeLimit) {
        this.chargeLimit = chargeLimit;
    }

    public int getRealNameStatus() {
        return realNameStatus;
    }

    public void setRealNameStatus(int realNameStatus) {
        this.realNameStatus = realNameStatus;
    }

    public int getLoginRealNameCfg() {
        return loginRealNameCfg;
    }

    public int getChargeLimitViewCfg() {
        return chargeLimitViewCfg;
    }

    public void setChargeLimitViewCfg(int chargeLimitViewCfg) {
        this.chargeLimitViewCfg = chargeLimitViewCfg;
    }

    public String getGmUrl() {
        return gmUrl;
    }

    public int getAge() {
        return age;
    }

    public String getReal_pi() {
        return real_pi;
    }
}
