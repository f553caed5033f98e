/*
 * Carries the payload of a GroupKeyIdRequest: three strings and a list of GroupMember entries.
 * Nothing is validated or defaulted, so unset fields stay null.
 */
package com.sd.quantum.ble.model;

import java.util.List;

public class GroupKeyIdRequestData {
    /**
     * Held as a String, not a number, so the caller must format any length value as text, and
     * nothing here checks its range.
     */
    private String group_key_len;
    private String alias;
    private String authority;
    /**
     * Stored as the given list reference, not a copy, so edits to the caller's list change this
     * object's member list.
     */
    private List<GroupMember> members;

    public GroupKeyIdRequestData() {
    }

    public String getAlias() {
        return alias;
    }

    public String getAuthority() {
        return authority;
    }

    public String getGroup_key_len() {
        return group_key_len;
    }

    public List<GroupMember> getMembers() {
        return members;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public void setGroup_key_len(String group_key_len) {
        this.group_key_len = group_key_len;
    }

    public void setMembers(List<GroupMember> members) {
        this.members = members;
    }

    @Override
    public String toString() {
        return "GroupKeyIdRequestData{" +
                "group_key_len='" + group_key_len + '\'' +
                ", alias='" + alias + '\'' +
                ", authority='" + authority + '\'' +
                ", members=" + members +
                '}';
    }

    public GroupKeyIdRequestData(String group_key_len, String alias, String authority, List<GroupMember> members) {
        this.group_key_len = group_key_len;
        this.alias = alias;
        this.authority = authority;
        this.members = members;
    }
}
