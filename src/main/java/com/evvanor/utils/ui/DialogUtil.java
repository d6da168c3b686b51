/*
 * Shows a two-button AlertDialog and passes the chosen button's label to callback, so callers tell
 * the buttons apart by comparing against the ok and cancel strings they gave. If the two labels
 * are equal, the choice cannot be told apart, and closing the dialog without a button, by back
 * press for instance, calls nothing.
 */
package com.evvanor.utils.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.evvanor.utils.callback.Callback1;

/**
 * 对话框工具类
 */
public class DialogUtil {

    /**
     * 显示带确定/取消两个按钮的对话框, 回调收到所点按钮的文字
     */
    public static void showDialogView(Context context, String message, final String ok, final String cancel,
                                      final Callback1<String> callback) {
        // context has to be one that can show a window, such as an Activity; an application
        // context makes show() fail.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AlertDialog closes itself after a button click, so the callback needs no
                        // dismiss.
                        callback.onCallBack(ok);
                    }
                })
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCallBack(cancel);
                    }
                })
                .show();
    }
}
