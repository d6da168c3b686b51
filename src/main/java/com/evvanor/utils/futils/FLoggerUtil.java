/*
 * Writes network debug logs under its own default tag, gated by LoggerUtil.DEBUG so both loggers
 * switch on and off together; String.valueOf makes a null message log as "null".
 */
package com.evvanor.utils.futils;

import android.util.Log;

/**
 * 网络请求相关日志, 与 LoggerUtil 共用 DEBUG 开关
 */
public class FLoggerUtil {

    private static final String TAG = "dalvotor_f";

    public static void d(String msg) {
        if (LoggerUtil.DEBUG) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    /**
     * 先消息后标签, 如 d(result, "sendLog")
     */
    public static void d(String msg, String tag) {
        if (LoggerUtil.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(Throwable e) {
        if (LoggerUtil.DEBUG) {
            // Logs the throwable's toString as the message and its stack trace alongside.
            Log.d(TAG, String.valueOf(e), e);
        }
    }
}
