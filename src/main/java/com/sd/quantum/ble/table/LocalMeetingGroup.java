/*
 * Stores one LitePal row linking a group_id to a mac_address and a cipher_text, under a uuid with
 * string timestamps. Records are built through setters that return this, or through the
 * six-argument constructor that copies every field. toString prints all six fields, cipher_text
 * included.
 */
package com.sd.quantum.ble.table;

import org.litepal.crud.LitePalSupport;

public class LocalMeetingGroup extends LitePalSupport implements Comparable<LocalMeetingGroup>{

    /**会议群组 string id*/
    private String uuid;
    /**群id*/
    private String group_id ;
    /**mac地址*/
    private String mac_address;
    /**
     * Held as an opaque string; this class neither encodes nor checks it.
     */
    private String cipher_text;
    /**创建时间*/
    private String create_time;
    /**更新时间*/
    private String update_time;

    /**
     * Leaves every field null.
     */
    public LocalMeetingGroup() {
    }

    public String getCipher_text() {
        return cipher_text;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getMac_address() {
        return mac_address;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Returns this, like each setter here, so a record can be filled in one chained expression
     * before saving.
     */
    public LocalMeetingGroup setCipher_text(String cipher_text) {
        this.cipher_text = cipher_text;
        return this;
    }

    public LocalMeetingGroup setCreate_time(String create_time) {
        this.create_time = create_time;
        return this;
    }

    public LocalMeetingGroup setGroup_id(String group_id) {
        this.group_id = group_id;
        return this;
    }

    public LocalMeetingGroup setMac_address(String mac_address) {
        this.mac_address = mac_address;
        return this;
    }

    public LocalMeetingGroup setUpdate_time(String update_time) {
        this.update_time = update_time;
        return this;
    }

    public LocalMeetingGroup setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    @Override
    public String toString() {
        return "LocalMeetingGroup{" +
                "uuid='" + uuid + '\'' +
                ", group_id='" + group_id + '\'' +
                ", mac_address='" + mac_address + '\'' +
                ", cipher_text='" + cipher_text + '\'' +
                ", create_time='" + create_time + '\'' +
                ", update_time='" + update_time + '\'' +
                '}';
    }

    /**
     * Copies the six values unchanged; uuid and both times come from the caller.
     */
    public LocalMeetingGroup(String uuid, String group_id, String mac_address, String cipher_text, String create_time, String update_time) {
        this.uuid = uuid;
        this.group_id = group_id;
        this.mac_address = mac_address;
        this.cipher_text = cipher_text;
        this.create_time = create_time;
        this.update_time = update_time;
    }

    @Override
    public int compareTo(LocalMeetingGroup g) {
        return 0;
    }
}
