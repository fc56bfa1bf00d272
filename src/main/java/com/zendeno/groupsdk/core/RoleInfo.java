/*
 * A mutable bean for one role event. dataType is the only int field and selects the kind of event;
 * ids, level and server values are kept as text. toString puts every field on one line.
 */
package com.zendeno.groupsdk.core;

/**
 * A role report from the game. dataType: 5 create role, 1 enter game, 2 level up.
 */
public class RoleInfo {
    private String cpUid;
    /**
     * An unchecked int: a value other than 5, 1 or 2 is stored as given, and the default is 0,
     * which is none of the listed kinds.
     */
    private int dataType;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverID;
    private String serverName;
    private String union;

    public String getCpUid() {
        return cpUid;
    }

    public void setCpUid(String cpUid) {
        this.cpUid = cpUid;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getUnion() {
        return union;
    }

    public void setUnion(String union) {
        this.union = union;
    }

    @Override
    public String toString() {
        // String fields are quoted and dataType is not, so a null field appears as quoted text,
        // e.g. roleName='null'.
        return "RoleInfo{cpUid='" + cpUid + "', dataType=" + dataType + ", roleId='" + roleId
                + "', roleName='" + roleName + "', roleLevel='" + roleLevel + "', serverID='" + serverID
                + "', serverName='" + serverName + "', union='" + union + "'}";
    }
}
