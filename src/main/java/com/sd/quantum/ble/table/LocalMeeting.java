/*
 * Stores one meeting as a LitePal row: uuid, group_id, meeting_name, meeting_state and
 * organizer_id, all as strings, plus string timestamps. Records are built either with setters that
 * return this for chaining, or with the seven-argument constructor that copies every field.
 * toString prints all seven fields for logging.
 */
package com.sd.quantum.ble.table;

import org.litepal.crud.LitePalSupport;

public class LocalMeeting extends LitePalSupport implements Comparable<LocalMeeting>{

    /**会议 string id*/
    private String uuid;
    /**群id*/
    private String group_id ;
    /**会议名称*/
    private String meeting_name;
    /**会议状态*/
    private String meeting_state;
    /**创建者id, string*/
    private String organizer_id;
    /**创建时间*/
    private String create_time;
    /**更新时间*/
    private String update_time;

    /**
     * Leaves every field null, including meeting_state, which is a free string with no allowed
     * values enforced here.
     */
    public LocalMeeting() {
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getMeeting_name() {
        return meeting_name;
    }

    public String getMeeting_state() {
        return meeting_state;
    }

    public String getOrganizer_id() {
        return organizer_id;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Returns this, like each setter here, so new
     * LocalMeeting().setUuid(id).setGroup_id(g).setMeeting_name(n) builds a record in one
     * expression.
     */
    public LocalMeeting setCreate_time(String create_time) {
        this.create_time = create_time;
        return this;
    }

    public LocalMeeting setGroup_id(String group_id) {
        this.group_id = group_id;
        return this;
    }

    public LocalMeeting setMeeting_name(String meeting_name) {
        this.meeting_name = meeting_name;
        return this;
    }

    public LocalMeeting setMeeting_state(String meeting_state) {
        this.meeting_state = meeting_state;
        return this;
    }

    public LocalMeeting setOrganizer_id(String organizer_id) {
        this.organizer_id = organizer_id;
        return this;
    }

    public LocalMeeting setUpdate_time(String update_time) {
        this.update_time = update_time;
        return this;
    }

    public LocalMeeting setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    @Override
    public String toString() {
        return "LocalMeeting{" +
                "uuid='" + uuid + '\'' +
                ", group_id='" + group_id + '\'' +
                ", meeting_name='" + meeting_name + '\'' +
                ", meeting_state='" + meeting_state + '\'' +
                ", organizer_id='" + organizer_id + '\'' +
                ", create_time='" + create_time + '\'' +
                ", update_time='" + update_time + '\'' +
                '}';
    }

    /**
     * Copies all seven values unchanged; nothing is generated, so the caller supplies uuid and
     * both times.
     */
    public LocalMeeting(String uuid, String group_id, String meeting_name, String meeting_state, String organizer_id, String create_time, String update_time) {
        this.uuid = uuid;
        this.group_id = group_id;
        this.meeting_name = meeting_name;
        this.meeting_state = meeting_state;
        this.organizer_id = organizer_id;
        this.create_time = create_time;
        this.update_time = update_time;
    }

    @Override
    public int compareTo(LocalMeeting t) {
        return 0;
    }
}
