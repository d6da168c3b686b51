/*
 * Stand-in for the host aggregation framework (com.evvanor.common.*), not part of the SDK.
 */
package com.evvanor.common.service.distribute;

import android.app.Activity;

import com.evvanor.utils.callback.Callback1;

/**
 * User agreement and privacy pages.
 */
public interface ISecret {
    void onUserAgreement(Activity activity, Callback1 callback);

    void showPrivacy(Activity activity, Callback1 callback);
}
