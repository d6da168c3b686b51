/*
 * Reads string resources by name through a static application context stored by init; calling
 * RStringStr first throws NullPointerException. A name with no resource gives id 0, and
 * getString(0) then throws Resources.NotFoundException.
 */
package com.evvanor.utils.ui;

import android.content.Context;

/**
 * 不带 Context 参数读取字符串资源, 使用前须 init(Context)
 */
public class FindResHelper {

    private static Context appContext;

    /**
     * 保存 application context (在 Application.onCreate 中调用)
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * 按名称读取 string 资源
     */
    public static String RStringStr(String name) {
        return appContext.getString(ResUtils.getResId(appContext, "string", name));
    }
}
