/*
 * Keeps the saved accounts in memory and turns them into one JSON string. toJson writes each
 * account's name, password and login count under the keys userName, userPassword and times, inside
 * a list array.
 */
package com.evvanor.platform.entry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地保存的账号列表, 以 {"list":[{"userName","userPassword","times"}]} 形式写入文件
 */
public class UserInfoList {

    private ArrayList<UserInfo> userInfos = new ArrayList<UserInfo>();

    public ArrayList<UserInfo> getUserInfos() {
        return userInfos;
    }

    public void setUserInfos(ArrayList<UserInfo> userInfos) {
        // The given list is stored by reference, so later changes the caller makes to it show up
        // in toJson.
        this.userInfos = userInfos;
    }

    /**
     * Phone is never written. An empty userInfos gives {"list":[]}. If a JSONException is thrown
     * before the array is attached, the stack trace is printed and {} is returned.
     */
    public String toJson() {
        JSONObject root = new JSONObject();
        try {
            JSONArray list = new JSONArray();
            for (UserInfo userInfo : userInfos) {
                JSONObject object = new JSONObject();
                object.put("userName", userInfo.getUserName());
                object.put("userPassword", userInfo.getUserPassword());
                object.put("times", userInfo.getLoginTimes());
                list.put(object);
            }
            root.put("list", list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root.toString();
    }
}
