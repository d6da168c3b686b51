/*
 * Asks whether this very process, named by its own pid and uid, holds a permission; only
 * PERMISSION_GRANTED gives true, so a denied or unknown permission gives false.
 */
package com.evvanor.utils.expand;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * 权限工具类
 */
public class PermissionUtil {

    /**
     * 本应用是否已获得该权限
     */
    public static boolean checkPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
