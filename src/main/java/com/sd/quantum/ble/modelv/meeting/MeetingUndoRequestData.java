/*
 * Holds a token, a group id and an optional organizer for an undo request, with the same fields as
 * MeetingDelRequestData.
 */
package com.sd.quantum.ble.modelv.meeting;

public class MeetingUndoRequestData {

    private String token;
    private String groupId;
    private String organizer;


    public MeetingUndoRequestData() {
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
        return "MeetingUndoRequestData{" +
                "token='" + token + '\'' +
                ", organizer='" + organizer + '\'' +
                ", groupId='" + groupId + '\'' +
                '}';
    }

    /**
     * Sets only the token and group id, leaving organizer null.
     */
    public MeetingUndoRequestData(String token, String groupId) {
        this.token = token;
        this.groupId = groupId;
    }

    /**
     * With organizer inserted in the middle, the group id shifts to the third argument. For
     * example, new MeetingUndoRequestData(t, g) stores g as the group id, but the same g passed
     * second to this form becomes the organizer.
     */
    public MeetingUndoRequestData(String token, String organizer, String groupId) {
        this.token = token;
        this.organizer = organizer;
        this.groupId = groupId;
    }


}
