/*
 * Builds the customer service page. It prefers the session's gmUrl and falls back to the init
 * result's help URL when that is empty or there is no session. The page itself comes from
 * initWebView in the base class.
 */
package com.evvanor.platform.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.evvanor.platform.DalvotorService;

/**
 * 联系客服: 网页加载客服地址
 * 登录返回的 gm_url 优先，没有时用初始化下发的帮助地址
 */
public class CustomerServiceView extends BaseAccountView {
    private View progressWebView;

    public CustomerServiceView(Context context) {
        super(context);
        String url = null;
        if (DalvotorService.mSession != null) {
            url = DalvotorService.mSession.gmUrl;
        }
        if (TextUtils.isEmpty(url) && DalvotorService.initResult != null) {
            url = DalvotorService.initResult.getHelpUrl();
        }
        // The context must be an Activity or the cast throws. The url may still be null if neither
        // source has one.
        progressWebView = initWebView(url, (Activity) context);
    }

    /**
     * 客服网页 (BaseAccountView.webViewPage，内含 ProgressWebView)
     */
    public View getprogressWebView() {
        return progressWebView;
    }
}
