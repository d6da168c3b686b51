/*
 * Hosts a single ProgressWebView in a LinearLayout page: the constructor builds and adds the web
 * view, and loadUrl forwards the address straight to it.
 */
package com.evvanor.platform.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 网页显示
 */

public class WebViewPage extends LinearLayout {
    private Activity activity;
    public ProgressWebView webView;//页面
    TextView titleTextView;//标题的TextView
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    public final static int FILECHOOSER_RESULTCODE = 1;
    public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;

    public WebViewPage(Context context) {
        super(context);
        initUI(context);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Enables JavaScript and form and password saving, turns zoom off and sets UTF-8 as the
     * default text encoding before the view is added.
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void initUI(Context context) {
        webView = new ProgressWebView(context);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setVerticalScrollBarEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setSavePassword(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptEnabled(true);
        // Weight 1 lets the web view take the leftover space along the layout's orientation beyond
        // its wrap-content size.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        addView(webView, lp);
    }

    public void setTitleTextView(TextView tv) {
        this.titleTextView = tv;
    }


    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

}
