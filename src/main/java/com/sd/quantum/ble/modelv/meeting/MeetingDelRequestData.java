/*
 * Holds a token, a group id and an optional organizer for a delete request, in a mutable bean.
 */
package com.sd.quantum.ble.modelv.meeting;

public class MeetingDelRequestData {

    private String token;
    private String groupId;
    private String organizer;

    public MeetingDelRequestData() {
    }

    public String getGroupId() {
        return groupId;
    }

    public String getOrganizer() {
        return organizer;
    }

    public String getToken() {
        return token;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "MeetingDelRequestData{" +
                "token='" + token + '\'' +
                ", organizer='" + organizer + '\'' +
                ", groupId='" + groupId + '\'' +
                '}';
    }

    /**
     * Sets only the token and group id, leaving organizer null.
     */
    public MeetingDelRequestData(String token, String groupId) {
        this.token = token;
        this.groupId = groupId;
    }

    /**
     * Organizer is the middle argument, so the group id moves from second to third place compared
     * with the two-argument form. For example, new MeetingDelRequestData(t, g) sets groupId to g,
     * but new MeetingDelRequestData(t, g, x) stores g as the organizer.
     */
    public MeetingDelRequestData(String token, String organizer, String groupId) {
        this.token = token;
        this.organizer = organizer;
        this.groupId = groupId;
    }
}
