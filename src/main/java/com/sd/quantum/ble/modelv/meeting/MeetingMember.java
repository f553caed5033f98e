/*
 * Holds one member of a meeting group: the member, an imgBase64 string, a status, a card id and a
 * creation time, all strings. Three constructors cover different subsets of these fields.
 */
package com.sd.quantum.ble.modelv.meeting;

public class MeetingMember {
    private String member;
    /**
     * toString omits imgBase64, so this string never appears in the printed output for a member.
     */
    private String imgBase64;
    private String status;
    private String cardId;
    private String createTime;

    public MeetingMember() {
    }

    public String getCardId() {
        return cardId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getImgBase64() {
        return imgBase64;
    }

    public String getMember() {
        return member;
    }

    public String getStatus() {
        return status;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setImgBase64(String imgBase64) {
        this.imgBase64 = imgBase64;
    }

    public void setMember(String member) {
        this.member = member;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "MeetingMember{" +
                "member='" + member + '\'' +
                ", cardId='" + cardId + '\'' +
                ", status='" + status + '\'' +
                ", createTime='" + createTime + '\'' +
                '}';
    }

    /**
     * Leaves createTime null; the second argument is cardId.
     */
    public MeetingMember(String member, String cardId, String imgBase64, String status) {
        this.member = member;
        this.cardId = cardId;
        this.imgBase64 = imgBase64;
        this.status = status;
    }

    /**
     * Uses the same order as the four-argument form, with createTime appended last.
     */
    public MeetingMember(String member, String cardId, String imgBase64, String status, String createTime) {
        this.member = member;
        this.cardId = cardId;
        this.imgBase64 = imgBase64;
        this.status = status;
        this.createTime = createTime;
    }

    /**
     * Here the second argument is imgBase64, not cardId as in the four- and five-argument forms,
     * and cardId and createTime stay null. For example, new MeetingMember(m, x, s) stores x as the
     * image string, while new MeetingMember(m, x, i, s) stores x as the card id.
     */
    public MeetingMember(String member, String imgBase64, String status) {
        this.member = member;
        this.imgBase64 = imgBase64;
        this.status = status;
    }
}
