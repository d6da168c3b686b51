/*
 * Picks a directory path for app-private files of one type, preferring external storage and
 * otherwise using internal storage.
 */
package com.evvanor.utils.device;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * SD 卡工具类
 */
public class SDCardHelper {

    /**
     * 应用在 SD 卡上的私有目录 (Android/data/包名/files/type), SD 卡不可用时用内部存储 files/type
     */
    public static String getSDCardPrivateFilesDir(Context context, String type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = context.getExternalFilesDir(type);
            // getExternalFilesDir can return null even when the state reads as mounted, so the
            // internal fallback covers that case too.
            if (dir != null) {
                return dir.getAbsolutePath();
            }
        }
        return new File(context.getFilesDir(), type).getAbsolutePath();
    }
}
