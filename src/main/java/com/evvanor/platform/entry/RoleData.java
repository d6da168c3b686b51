/*
 * Holds a game role's details, all as strings. The values are set through setters, and the class
 * exposes them only through toString.
 */
package com.evvanor.platform.entry;

/**
 * 游戏角色信息
 */
public class RoleData {

    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;
    private String userMoney; // 玩家货币数
    private String vipLevel;

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setUserMoney(String userMoney) {
        this.userMoney = userMoney;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    // 角色统计时以 String.valueOf 打印
    @Override
    public String toString() {
        // Unset fields print as null; with only roleId set to 7, the text is RoleData{roleId=7,
        // roleName=null, roleLevel=null, serverId=null, serverName=null, userMoney=null,
        // vipLevel=null}.
        return "RoleData{roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel
                + ", serverId=" + serverId + ", serverName=" + serverName + ", userMoney=" + userMoney
                + ", vipLevel=" + vipLevel + "}";
    }
}
