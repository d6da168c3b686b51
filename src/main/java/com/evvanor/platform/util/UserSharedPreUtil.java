/*
 * Saves the last logged-in account's name and password in one private SharedPreferences file and
 * reads it back. There are two separate key pairs: setUser writes the User pair, while setUserInfo
 * and getUserInfo use the info pair, so a value saved by setUser is not what getUserInfo returns.
 * Writes use apply, which updates memory at once and writes to disk in the background.
 */
package com.evvanor.platform.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evvanor.platform.entry.User;
import com.evvanor.platform.entry.UserInfo;

/**
 * 在 SharedPreferences 中保存最近登录的账号
 */
public class UserSharedPreUtil {

    private static final String PREFS_NAME = "dalvotor_user";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_PASSWORD = "user_password";
    private static final String KEY_INFO_NAME = "info_user_name";
    private static final String KEY_INFO_PASSWORD = "info_user_password";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setUser(Context context, User user) {
        getPreferences(context).edit()
                .putString(KEY_USER_NAME, user.getName())
                .putString(KEY_USER_PASSWORD, user.getPassword())
                .apply();
    }

    public static void setUserInfo(Context context, UserInfo userInfo) {
        getPreferences(context).edit()
                .putString(KEY_INFO_NAME, userInfo.getUserName())
                .putString(KEY_INFO_PASSWORD, userInfo.getUserPassword())
                .apply();
    }

    /**
     * @return 最近登录的账号, 没有时返回 null
     */
    public static UserInfo getUserInfo(Context context) {
        SharedPreferences sp = getPreferences(context);
        String userName = sp.getString(KEY_INFO_NAME, "");
        // An empty or absent name means no saved account, whatever the password key holds.
        if (TextUtils.isEmpty(userName)) {
            return null;
        }
        return new UserInfo(userName, sp.getString(KEY_INFO_PASSWORD, ""));
    }

    public static void deleteUserInfo(Context context) {
        // clear removes every key in the file, including both pairs.
        getPreferences(context).edit().clear().apply();
    }
}
