/*
 * Holds one flag telling whether the user has extra permissions in the group.
 */
package com.sd.quantum.ble.model;

public class GroupPermissionResponseData
{

    /**
     * 该用户在该组下是否拥有额外的权限
     * */
    private boolean groupAdditionalPermissions;

    /**
     * The no-argument constructor leaves the flag at Java's default of false, so a payload that
     * was never set reads as no extra permission.
     */
    public GroupPermissionResponseData() {
    }

    public boolean isGroupAdditionalPermissions() {
        return groupAdditionalPermissions;
    }

    public void setGroupAdditionalPermissions(boolean groupAdditionalPermissions) {
        this.groupAdditionalPermissions = groupAdditionalPermissions;
    }

    @Override
    public String toString() {
        return "GroupPermissionResponseData{" +
                "groupAdditionalPermissions=" + groupAdditionalPermissions +
                '}';
    }

    public GroupPermissionResponseData(boolean groupAdditionalPermissions) {
        this.groupAdditionalPermissions = groupAdditionalPermissions;
    }
}
