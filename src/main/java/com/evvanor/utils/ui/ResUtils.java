/*
 * Finds a resource id from its type and name in the context's own package through getIdentifier,
 * which gives 0 when nothing matches, so callers must check for 0 before using the id.
 */
package com.evvanor.utils.ui;

import android.content.Context;

/**
 * 按名称查找资源 id
 */
public class ResUtils {

    /**
     * @param type 资源类型, 如 "id", "layout", "drawable"
     * @param name 资源名称
     * @return 资源 id, 找不到时为 0
     */
    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
