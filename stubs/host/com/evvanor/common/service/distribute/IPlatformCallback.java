/*
 * Stand-in for the host aggregation framework (com.evvanor.common.*), not part of the SDK.
 */
package com.evvanor.common.service.distribute;

import org.json.JSONObject;

/**
 * Login results from the channel to the host.
 */
public interface IPlatformCallback {
    void onLoginSuccess(String uid, String token, JSONObject data, Object extra1, Object extra2);

    void onLoginFail(int code);
}
