/*
 * Shows short toasts from any thread: on the main thread at once, elsewhere by posting to a
 * main-looper Handler. getToastUtil lazily makes one shared instance, and init must have stored
 * the context before any toast is shown.
 */
package com.evvanor.utils.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast 工具类, 使用前须 init(Context); 可在任意线程调用
 */
public class ToastUtil {

    private static Context appContext;
    /**
     * Made on the first getToastUtil call; synchronized there, so concurrent first calls from
     * worker threads still make a single instance.
     */
    private static ToastUtil toastUtil;

    /**
     * Bound to the main looper whichever thread first builds the instance.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 保存 application context (在 Application.onCreate 中调用)
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized ToastUtil getToastUtil() {
        if (toastUtil == null) {
            toastUtil = new ToastUtil();
        }
        return toastUtil;
    }

    public void showToast(final String msg) {
        // Comparing loopers tells whether the current thread is the main thread; only then is the
        // toast made directly, since making one on a thread without a looper fails.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
