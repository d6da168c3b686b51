/*
 * Stand-in for the host aggregation framework (com.evvanor.common.*), not part of the SDK.
 */
package com.evvanor.common.service.distribute;

import android.app.Application;
import android.content.Context;

/**
 * Application hooks, called from the host's Application.
 */
public interface IApplication {
    void applicationOnCreate(Application application);

    void attachBaseContext(Application application, Context base);
}
