/*
 * Stand-in for the host aggregation framework (com.evvanor.common.*), not part of the SDK.
 */
package com.evvanor.common.model;

/**
 * The logged-in user as the host keeps it.
 */
public class QxUser {
    private static QxUser instance;

    public String userId;

    public static synchronized QxUser getInstance() {
        if (instance == null) {
            instance = new QxUser();
        }
        return instance;
    }
}
