/*
 * Carries a token, a group key length, the organizer, and the meeting name and time in a mutable
 * bean. The two-argument constructor sets only the token and key length, while the five-argument
 * constructor fills every field.
 */
package com.sd.quantum.ble.modelv.meeting;

public class CreateRequestData {

    /**
     * This token is separate from the token on CreateRequest; the two are set independently, and
     * nothing here keeps them equal.
     */
    private String token;
    /**
     * groupKeyLen is held as a String rather than a number, so the value is stored exactly as the
     * caller formats it and is not checked here.
     */
    private String groupKeyLen;
    private String organizer;
    private String meetingName;
    private String meetingTime;

    public CreateRequestData() {
    }

    public String getGroupKeyLen() {
        return groupKeyLen;
    }

    public String getMeetingName() {
        return meetingName;
    }

    public String getMeetingTime() {
        return meetingTime;
    }

    public String getOrganizer() {
        return organizer;
    }

    public String getToken() {
        return token;
    }

    public void setGroupKeyLen(String groupKeyLen) {
        this.groupKeyLen = groupKeyLen;
    }

    public void setMeetingName(String meetingName) {
        this.meetingName = meetingName;
    }

    public void setMeetingTime(String meetingTime) {
        this.meetingTime = meetingTime;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "CreateRequestData{" +
                "token='" + token + '\'' +
                ", groupKeyLen='" + groupKeyLen + '\'' +
                ", organizer='" + organizer + '\'' +
                ", meetingName='" + meetingName + '\'' +
                ", meetingTime='" + meetingTime + '\'' +
                '}';
    }

    public CreateRequestData(String token, String groupKeyLen) {
        this.token = token;
        this.groupKeyLen = groupKeyLen;
    }

    public CreateRequestData(String token, String groupKeyLen, String organizer, String meetingName, String meetingTime) {
        this.token = token;
        this.groupKeyLen = groupKeyLen;
        this.organizer = organizer;
        this.meetingName = meetingName;
        this.meetingTime = meetingTime;
    }
}
