/*
 * Describes the state of one meeting group: its id, status, time, name, group key status and type,
 * all as strings. The fields are public and also have getters and setters, so they can be read or
 * written either way.
 */
package com.sd.quantum.ble.modelv.meeting;

public class GroupState {
    /**
     * Because these fields are public, direct assignments bypass the setters, so logic added to a
     * setter would not run for those writes.
     */
    public String groupId;// 会议id
    public String status; // 会议状态
    public String meetingTime; // 会议时间
    public String meetingName; // 会议名称
    public String groupKeyStatus; // 群密钥状态
    public String type; // 类型

    public GroupState() {
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupKeyStatus() {
        return groupKeyStatus;
    }

    public String getMeetingName() {
        return meetingName;
    }

    public String getMeetingTime() {
        return meetingTime;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupKeyStatus(String groupKeyStatus) {
        this.groupKeyStatus = groupKeyStatus;
    }

    public void setMeetingName(String meetingName) {
        this.meetingName = meetingName;
    }

    public void setMeetingTime(String meetingTime) {
        this.meetingTime = meetingTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "GroupState{" +
                "groupId='" + groupId + '\'' +
                ", status='" + status + '\'' +
                ", meetingTime='" + meetingTime + '\'' +
                ", meetingName='" + meetingName + '\'' +
                ", groupKeyStatus='" + groupKeyStatus + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    /**
     * Leaves groupKeyStatus and type null, so code that reads them from an instance built here
     * must allow for null.
     */
    public GroupState(String groupId, String status, String meetingTime, String meetingName) {
        this.groupId = groupId;
        this.status = status;
        this.meetingTime = meetingTime;
        this.meetingName = meetingName;
    }

    /**
     * Argument order is id, status, time, name, then key status and type; all are Strings, so a
     * swap such as status with meetingTime compiles silently.
     */
    public GroupState(String groupId, String status, String meetingTime, String meetingName, String groupKeyStatus, String type) {
        this.groupId = groupId;
        this.status = status;
        this.meetingTime = meetingTime;
        this.meetingName = meetingName;
        this.groupKeyStatus = groupKeyStatus;
        this.type = type;
    }
}
