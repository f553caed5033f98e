/*
 * Identifies a meeting group by its organizer and group id, in a mutable bean.
 */
package com.sd.quantum.ble.modelv.meeting;

public class JoinFetchRequestData {

    private String organizer;
    private String groupId;

    public JoinFetchRequestData() {
    }

    public String getGroupId() {
        return groupId;
    }

    public String getOrganizer() {
        return organizer;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    @Override
    public String toString() {
        return "JoinFetchRequestData{" +
                "organizer='" + organizer + '\'' +
                ", groupId='" + groupId + '\'' +
                '}';
    }

    /**
     * Organizer comes first and group id second; both are Strings, so reversing them is not caught
     * by the compiler.
     */
    public JoinFetchRequestData(String organizer, String groupId) {
        this.organizer = organizer;
        this.groupId = groupId;
    }
}
