/*
 * Stand-in for the host aggregation framework (com.evvanor.common.*), not part of the SDK.
 */
package com.evvanor.common.service.distribute;

import android.app.Activity;

import com.evvanor.common.model.QxRoleData;

/**
 * Role data reported by the game.
 */
public interface IRoleDataAnaly {
    void roleCreate(Activity activity, QxRoleData roleData);

    void roleLevelUpdate(Activity activity, QxRoleData roleData);

    void submitGameData(Activity activity, QxRoleData roleData);
}
