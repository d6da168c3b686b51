/*
 * Stand-in for the wallet payment SDK (com.alipay.sdk.*), not part of the SDK.
 */
package com.alipay.sdk.app;

import com.alipay.sdk.util.H5PayResultModel;

public interface H5PayCallback {
    void onPayResult(H5PayResultModel result);
}
