/*
 * Keeps the title and content of the login notice; absent keys become empty strings, and only
 * classes in this package can construct it.
 */
package com.evvanor.platform.entry;

import org.json.JSONObject;

/**
 * 登录公告, 来自初始化数据的 login_notice, 登录成功后弹出
 */
public class LoginNotice {

    private String title;
    private String content;

    LoginNotice(JSONObject object) {
        title = object.optString("title");
        content = object.optString("content");
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
