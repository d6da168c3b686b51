/*
 * Stand-in for the host aggregation framework (com.evvanor.common.*), not part of the SDK.
 */
package com.evvanor.common.service.distribute;

import android.app.Activity;

import com.evvanor.common.model.QxOrder;
import com.evvanor.utils.httpdns.HttpsRequest;

/**
 * Order id and charge signing.
 */
public interface IQXSDK {
    boolean isNeedChargeSign();

    void getOrderId(QxOrder order, Activity activity, HttpsRequest.ResultInfoCallBack callback);
}
