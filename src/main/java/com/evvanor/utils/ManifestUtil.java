/*
 * Reads application-level meta-data from the manifest through PackageManager with GET_META_DATA,
 * without which ApplicationInfo.metaData is left null. getMetaMsg and getMetaBoolean both go
 * through getMetaData and fall back to an empty string or false when the bundle or key is missing.
 */
package com.evvanor.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 读取 AndroidManifest.xml 中 application 节点下的 meta-data
 */
public class ManifestUtil {

    /**
     * 读取 meta-data 的值 (数字等也按字符串返回), 没有时返回 ""
     */
    public static String getMetaMsg(Context context, String key) {
        Bundle metaData = getMetaData(context);
        // Bundle.get returns the raw object, so an integer value such as 100 comes back as "100"
        // through String.valueOf.
        if (metaData == null || metaData.get(key) == null) {
            return "";
        }
        return String.valueOf(metaData.get(key));
    }

    /**
     * 读取布尔型 meta-data, 没有时返回 false
     */
    public static boolean getMetaBoolean(Context context, String key) {
        Bundle metaData = getMetaData(context);
        if (metaData == null) {
            return false;
        }
        // getBoolean also returns false when the key holds a non-boolean value.
        return metaData.getBoolean(key);
    }

    private static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Both callers handle a null result.
            return null;
        }
    }
}
