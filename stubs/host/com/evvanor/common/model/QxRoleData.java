/*
 * Stand-in for the host aggregation framework (com.evvanor.common.*), not part of the SDK.
 */
package com.evvanor.common.model;

/**
 * The game's role data as the host passes it to the channel.
 */
public class QxRoleData {
    private final String roleId;
    private final String roleName;
    private final String roleLevel;
    private final String servceId;
    private final String servceName;
    private final String userMoney;
    private final String vipLevel;

    public QxRoleData(String roleId, String roleName, String roleLevel, String servceId, String servceName,
                      String userMoney, String vipLevel) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.servceId = servceId;
        this.servceName = servceName;
        this.userMoney = userMoney;
        this.vipLevel = vipLevel;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServceId() {
        return servceId;
    }

    public String getServceName() {
        return servceName;
    }

    public String getUserMoney() {
        return userMoney;
    }

    public String getVipLevel() {
        return vipLevel;
    }
}
