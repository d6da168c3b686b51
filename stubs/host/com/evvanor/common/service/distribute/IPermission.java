/*
 * Stand-in for the host aggregation framework (com.evvanor.common.*), not part of the SDK.
 */
package com.evvanor.common.service.distribute;

/**
 * Permission results, handed on by the host.
 */
public interface IPermission {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
