/*
 * Stand-in for the host aggregation framework (com.evvanor.common.*), not part of the SDK.
 */
package com.evvanor.common;

import android.app.Application;
import android.content.Context;

import com.evvanor.common.service.distribute.IApplication;

/**
 * The host's application class: hands its two hooks on to the channel plug-in.
 */
public class QxApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ((IApplication) QxSDK.getInstance().getChannel()).attachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ((IApplication) QxSDK.getInstance().getChannel()).applicationOnCreate(this);
    }
}
