/*
 * Carries the member and group id for a member query, and serves as the payload type of
 * MemberQueryRequest.
 */
package com.sd.quantum.ble.modelv.meeting;

public class MemberQueryData {
    private String member;
    private String groupId;

    public MemberQueryData() {
    }

    public String getGroupId() {
        return groupId;
    }

    public String getMember() {
        return member;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setMember(String member) {
        this.member = member;
    }

    @Override
    public String toString() {
        return "MemberQueryData{" +
                "member='" + member + '\'' +
                ", groupId='" + groupId + '\'' +
                '}';
    }

    /**
     * Sets both values as given, with no null or empty check.
     */
    public MemberQueryData(String member, String groupId) {
        this.member = member;
        this.groupId = groupId;
    }
}
