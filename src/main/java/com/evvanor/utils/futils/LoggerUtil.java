/*
 * Writes debug logs only while the public static DEBUG flag is true; it starts false, so nothing
 * is logged until some code sets it.
 */
package com.evvanor.utils.futils;

import android.util.Log;

/**
 * 调试日志, 仅在 DEBUG 打开时输出
 */
public class LoggerUtil {

    private static final String TAG = "dalvotor";

    /** 调试开关, 由 setDebug / setDebuggable 设置 */
    public static boolean DEBUG = false;

    public static void d(String msg) {
        if (DEBUG) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    /**
     * The tag comes first here, the reverse of FLoggerUtil.d(msg, tag).
     */
    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
