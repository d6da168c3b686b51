/*
 * Stand-in for the wallet payment SDK (com.alipay.sdk.*), not part of the SDK. Billing is not
 * available here: no URL is intercepted and no payment is ever reported as paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /**
     * The real SDK takes over wallet pay URLs and reports the outcome to the callback. This
     * stand-in takes over nothing: it returns false, so the caller's WebView loads the URL itself,
     * and the callback is never called.
     */
    public boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, H5PayCallback callback) {
        return false;
    }
}
