/*
 * A WebView that adds nothing and can only be built from code.
 */
package com.evvanor.platform.ui;

import android.content.Context;
import android.webkit.WebView;

/**
 * 支付页使用的WebView
 */
public class MyWebView extends WebView {

    public MyWebView(Context context) {
        super(context);
    }
}
