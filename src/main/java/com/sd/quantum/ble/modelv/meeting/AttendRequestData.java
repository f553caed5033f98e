/*
 * Holds a group id, organizer, member, optional card id, meeting name and time, and an imgBase64
 * string. The two constructors differ only in whether the card id is supplied, and the setters
 * allow any field to be changed afterwards.
 */
package com.sd.quantum.ble.modelv.meeting;

public class AttendRequestData {

    private String groupId;
    private String organizer;
    private String member;
    private String meetingName;
    private String meetingTime;
    /**
     * imgBase64 is stored in full, but toString leaves it out, so printing an instance never
     * includes this string.
     */
    private String imgBase64;
    private String cardId;

    public AttendRequestData() {
    }

    public String getCardId() {
        return cardId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getImgBase64() {
        return imgBase64;
    }

    public String getMeetingName() {
        return meetingName;
    }

    public String getMeetingTime() {
        return meetingTime;
    }

    public String getMember() {
        return member;
    }

    public String getOrganizer() {
        return organizer;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setImgBase64(String imgBase64) {
        this.imgBase64 = imgBase64;
    }

    public void setMeetingName(String meetingName) {
        this.meetingName = meetingName;
    }

    public void setMeetingTime(String meetingTime) {
        this.meetingTime = meetingTime;
    }

    public void setMember(String member) {
        this.member = member;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    /**
     * The printed field order differs from the declaration order, because cardId is printed right
     * after member.
     */
    @Override
    public String toString() {
        return "AttendRequestData{" +
                "groupId='" + groupId + '\'' +
                ", organizer='" + organizer + '\'' +
                ", member='" + member + '\'' +
                ", cardId='" + cardId + '\'' +
                ", meetingName='" + meetingName + '\'' +
                ", meetingTime='" + meetingTime + '\'' +
                '}';
    }

    /**
     * Leaves cardId null; use the seven-argument form or setCardId when a card id is needed.
     */
    public AttendRequestData(String groupId, String organizer, String member, String meetingName, String meetingTime, String imgBase64) {
        this.groupId = groupId;
        this.organizer = organizer;
        this.member = member;
        this.meetingName = meetingName;
        this.meetingTime = meetingTime;
        this.imgBase64 = imgBase64;
    }

    /**
     * cardId is the fourth argument, between member and meetingName; since every parameter is a
     * String, a value placed one slot off lands in the neighbouring field without a compile error.
     */
    public AttendRequestData(String groupId, String organizer, String member, String cardId, String meetingName, String meetingTime, String imgBase64) {
        this.groupId = groupId;
        this.organizer = organizer;
        this.member = member;
        this.cardId = cardId;
        this.meetingName = meetingName;
        this.meetingTime = meetingTime;
        this.imgBase64 = imgBase64;
    }
}
