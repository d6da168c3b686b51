/*
 * Stand-in for the host aggregation framework (com.evvanor.common.*), not part of the SDK.
 */
package com.evvanor.common.model;

/**
 * Init parameters the host passes to the channel (the channel reads none of them).
 */
public class QxInitParams {
}
