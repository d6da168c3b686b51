/*
 * Supplies device identifiers: the system ANDROID_ID, and an install id generated on this device
 * and kept in SpUtils storage.
 */
package com.evvanor.utils.device;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.evvanor.utils.storage.SpUtils;

import java.util.UUID;

/**
 * 设备标识
 */
public class DeviceUtils {

    private static final String KEY_UTMA = "utma";

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 本机安装标识: 首次调用时生成并保存, 之后不变
     */
    public static String getUtma(Context context) {
        String utma = SpUtils.getStringValue(context, KEY_UTMA);
        if (TextUtils.isEmpty(utma)) {
            // A random UUID with its hyphens removed gives 32 hex characters; it is reused until
            // that storage is cleared, after which a new one is made.
            utma = UUID.randomUUID().toString().replace("-", "");
            SpUtils.setStringValue(context, KEY_UTMA, utma);
        }
        return utma;
    }
}
