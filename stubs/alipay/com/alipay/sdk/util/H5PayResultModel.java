/*
 * Stand-in for the wallet payment SDK (com.alipay.sdk.*), not part of the SDK.
 */
package com.alipay.sdk.util;

public class H5PayResultModel {
    private String resultCode;
    private String returnUrl;

    public String getResultCode() {
        return resultCode;
    }

    public String getReturnUrl() {
        return returnUrl;
    }
}
