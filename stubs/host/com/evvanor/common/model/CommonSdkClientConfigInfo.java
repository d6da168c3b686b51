/*
 * Stand-in for the host aggregation framework (com.evvanor.common.*), not part of the SDK.
 */
package com.evvanor.common.model;

/**
 * The host's client configuration. An empty game id lets the SDK use its DALVOTOR_AppID
 * meta-data.
 */
public class CommonSdkClientConfigInfo {
    private static CommonSdkClientConfigInfo instance;

    public String gameId = "";
    public boolean testEnvironment = false;

    public static synchronized CommonSdkClientConfigInfo getInstance() {
        if (instance == null) {
            instance = new CommonSdkClientConfigInfo();
        }
        return instance;
    }

    public String getGameId() {
        return gameId;
    }

    public boolean isTestEnvironment() {
        return testEnvironment;
    }
}
