/*
 * Stores the consent flag in a private SharedPreferences file; it reads as false until
 * SecretActivity sets it.
 */
package com.evvanor.platform.entry;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 客户端本地状态: 是否已同意用户协议与隐私政策
 */
public class ClientInfo {

    private static final String PREFS_NAME = "dalvotor_client_info";
    private static final String KEY_AGREE_SECRET = "agree_secret";

    public static boolean isAgreeSecret(Context context) {
        return getPreferences(context).getBoolean(KEY_AGREE_SECRET, false);
    }

    public static void setAgreeSecret(Context context, boolean agree) {
        // apply writes to disk in the background but updates the in-memory value at once, so
        // isAgreeSecret in the same process sees the new value immediately.
        getPreferences(context).edit().putBoolean(KEY_AGREE_SECRET, agree).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
