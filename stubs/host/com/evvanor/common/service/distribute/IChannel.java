/*
 * Stand-in for the host aggregation framework (com.evvanor.common.*), not part of the SDK.
 */
package com.evvanor.common.service.distribute;

import android.app.Activity;

import com.evvanor.common.QxSDK;
import com.evvanor.common.model.QxInitParams;
import com.evvanor.common.model.QxOrder;
import com.evvanor.utils.callback.Callback1;

/**
 * The channel's main calls: init, account, pay, exit.
 */
public interface IChannel {
    void init(Activity activity, QxInitParams params, QxSDK.QxSDKListener listener, IPlatformCallback platformCallback);

    void login(Activity activity);

    void logout(Activity activity);

    void pay(Activity activity, QxOrder order);

    void payCheck(Activity activity, QxOrder order, Callback1 callback);

    boolean showExitView(Activity activity);

    boolean hasExitView();

    String getUserId();

    String getPlatformName();

    String getPlatformVersion();

    void setDebug(boolean debug);
}
