/*
 * Holds the fields of a member-approval payload: a member, a group id, a boolean status, a token
 * and a card id. Callers either build it empty and fill it through setters, or pass all five
 * values to the full constructor. Nothing is validated, so any string field may be null.
 */
package com.sd.quantum.ble.modelv.meeting;

public class MemberApproveData {
    private String member;
    private String groupId;
    /**
     * Defaults to false when the no-argument constructor is used and setStatus is never called.
     */
    private boolean status;
    private String token;
    private String cardId;

    public MemberApproveData() {
    }

    public String getCardId() {
        return cardId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getMember() {
        return member;
    }

    public String getToken() {
        return token;
    }

    public boolean isStatus() {
        return status;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setMember(String member) {
        this.member = member;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "MemberApproveData{" +
                "member='" + member + '\'' +
                ", groupId='" + groupId + '\'' +
                ", status=" + status +
                ", token='" + token + '\'' +
                ", cardId='" + cardId + '\'' +
                '}';
    }

    /**
     * Takes its arguments in field order and accepts null for any string as is.
     */
    public MemberApproveData(String member, String groupId, boolean status, String token, String cardId) {
        this.member = member;
        this.groupId = groupId;
        this.status = status;
        this.token = token;
        this.cardId = cardId;
    }
}
