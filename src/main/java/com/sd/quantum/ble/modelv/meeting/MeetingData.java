/*
 * Describes one meeting group: id, organizer, name, time, group key status and a list of
 * MeetingMember entries. Every field except groupKeyStatus has a getter and setter. groupKeyStatus
 * is set only by the six-argument constructor and is shown only by toString.
 */
package com.sd.quantum.ble.modelv.meeting;

import java.util.List;

public class MeetingData {

    private String groupId;
    private String organizer;
    private String meetingName;
    private String meetingTime;
    private String groupKeyStatus; //群密钥状态
    /**
     * members holds the caller's list reference directly, so changes to that list are seen through
     * getMembers; it is null after the no-argument constructor.
     */
    private List<MeetingMember> members;


    public MeetingData() {
    }

    public String getGroupId() {
        return groupId;
    }

    public String getMeetingName() {
        return meetingName;
    }

    public String getMeetingTime() {
        return meetingTime;
    }

    public List<MeetingMember> getMembers() {
        return members;
    }

    public String getOrganizer() {
        return organizer;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setMeetingName(String meetingName) {
        this.meetingName = meetingName;
    }

    public void setMeetingTime(String meetingTime) {
        this.meetingTime = meetingTime;
    }

    public void setMembers(List<MeetingMember> members) {
        this.members = members;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    @Override
    public String toString() {
        return "MeetingData{" +
                "groupId='" + groupId + '\'' +
                ", organizer='" + organizer + '\'' +
                ", meetingName='" + meetingName + '\'' +
                ", meetingTime='" + meetingTime + '\'' +
                ", groupKeyStatus='" + groupKeyStatus + '\'' +
                ", members=" + members +
                '}';
    }

    /**
     * Leaves groupKeyStatus null, and because it has no setter, an instance built here or by the
     * no-argument constructor keeps it null.
     */
    public MeetingData(String groupId, String organizer, String meetingName, String meetingTime, List<MeetingMember> members) {
        this.groupId = groupId;
        this.organizer = organizer;
        this.meetingName = meetingName;
        this.meetingTime = meetingTime;
        this.members = members;
    }

    /**
     * Takes groupKeyStatus as the fifth argument, after the meeting time and just before members.
     */
    public MeetingData(String groupId, String organizer, String meetingName, String meetingTime, String groupKeyStatus, List<MeetingMember> members) {
        this.groupId = groupId;
        this.organizer = organizer;
        this.meetingName = meetingName;
        this.meetingTime = meetingTime;
        this.groupKeyStatus = groupKeyStatus;
        this.members = members;
    }
}
