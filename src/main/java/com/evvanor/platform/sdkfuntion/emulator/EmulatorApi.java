/*
 * Blocks game login on emulators when the manifest meta-data flag QX_BAN_EMULATOR is true. It
 * calls a detector class by reflection and shows a non-cancelable dialog whose only button exits
 * the process.
 */
package com.evvanor.platform.sdkfuntion.emulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.evvanor.utils.ManifestUtil;
import com.evvanor.utils.RefInvoke;

public class EmulatorApi {

    public static boolean banLogin(Activity activity) {
        if (!ManifestUtil.getMetaBoolean(activity, "QX_BAN_EMULATOR")){
            return false;
        }
        // The detector is looked up by name at runtime, so a null result is treated as not an
        // emulator and login goes ahead.
        Object result = RefInvoke.invokeStaticMethod("com.snail.antifake.jni.EmulatorDetectUtil", "isEmulator");
        if (result != null && (Boolean) result) {
            new AlertDialog.Builder(activity).setTitle("登录设备为模拟器").setMessage("使用模拟器设备暂不允许登录游戏").setCancelable(false)
                            .setNegativeButton("退出",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    System.exit(0);
                                }
                            })
                    .show();
            // true tells the caller that login was blocked; the dialog stays up until the user
            // taps the exit button.
            return true;
        }
        return false;
    }
}
