/*
 * Stores int and String values in one private SharedPreferences file, reopened by name on every
 * call, so any Context of the app sees the same values. Writes use apply, which updates memory at
 * once and writes to disk later.
 */
package com.evvanor.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类, 所有值存在同一个文件中
 */
public class SpUtils {

    private static final String SP_NAME = "dalvotor_sp";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 没有时返回 0
     */
    public static int getIntValue(Context context, String key) {
        // A missing key and a stored 0 both give 0.
        return getSp(context).getInt(key, 0);
    }

    public static void setIntValue(Context context, String key, int value) {
        // apply returns before the disk write finishes, but a read right after already sees the
        // new value.
        getSp(context).edit().putInt(key, value).apply();
    }

    /**
     * 没有时返回 ""
     */
    public static String getStringValue(Context context, String key) {
        // A missing key and a stored "" both give "".
        return getSp(context).getString(key, "");
    }

    public static void setStringValue(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).apply();
    }
}
