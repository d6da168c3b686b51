/*
 * Mirrors one row of the session table field by field, with public mutable fields and no logic.
 * UserDataBase.update writes sessionId as the uid key and every other field into its matching
 * column, so adding a field here means adding a column there too.
 */
package com.evvanor.platform.entry;

/**
 * 当前登录会话, 登录/注册成功后由 ApiClient.saveData 创建
 */
public class Session {

    public int sessionId;          // 用户 uid
    public String userName;
    public String password;
    public String mobile;          // 绑定手机, 空串为未绑定
    public String email;           // 绑定邮箱, 由 user_info 接口填写
    public String sign;
    public String timestamp;
    public int chargeLimit;        // 充值限额
    public int realNameStatus;     // 1 已实名
    public int loginRealNameCfg;   // 非 0 登录后需实名
    public int chargeLimitViewCfg; // 非 0 显示充值限额页面
    public String gmUrl;
    public int age;
    public String real_pi;
    public int autoLogin;          // 1 自动登录
}
