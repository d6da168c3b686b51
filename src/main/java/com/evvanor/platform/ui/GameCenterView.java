/*
 * An empty account view whose constructor only passes the context to BaseAccountView.
 */
package com.evvanor.platform.ui;

import android.content.Context;

/**
 * 游戏中心 (账号中心直接用浏览器打开游戏门户，这个页面没有内容)
 */
public class GameCenterView extends BaseAccountView {

    public GameCenterView(Context context) {
        super(context);
    }
}
