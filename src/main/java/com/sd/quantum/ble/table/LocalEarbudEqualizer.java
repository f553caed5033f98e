/*
 * Stores one LitePal row tying a mac_address to an eq_value, with an optional eq_type and eq_id, a
 * uuid and string timestamps. Records come from the chained setters, each returning this, or from
 * one of two constructors. The two constructors differ only in whether eq_type and eq_id are
 * filled. toString prints all seven fields.
 */
package com.sd.quantum.ble.table;

import org.litepal.crud.LitePalSupport;

public class LocalEarbudEqualizer extends LitePalSupport {
    private String uuid;
    private String create_time;
    private String update_time;
    private String mac_address;
    /**
     * Held as an opaque string; this class neither parses nor validates it.
     */
    private String eq_value;
    private String eq_type;
    private String eq_id;

    /**
     * Leaves every field null.
     */
    public LocalEarbudEqualizer() {
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getEq_id() {
        return eq_id;
    }

    public String getEq_type() {
        return eq_type;
    }

    public String getEq_value() {
        return eq_value;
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
     * Returns this so several setters can be chained before the record is saved through
     * LitePalSupport.
     */
    public LocalEarbudEqualizer setCreate_time(String create_time) {
        this.create_time = create_time;
        return this;
    }

    public LocalEarbudEqualizer setEq_id(String eq_id) {
        this.eq_id = eq_id;
        return this;
    }

    public LocalEarbudEqualizer setEq_type(String eq_type) {
        this.eq_type = eq_type;
        return this;
    }

    public LocalEarbudEqualizer setEq_value(String eq_value) {
        this.eq_value = eq_value;
        return this;
    }

    public LocalEarbudEqualizer setMac_address(String mac_address) {
        this.mac_address = mac_address;
        return this;
    }

    public LocalEarbudEqualizer setUpdate_time(String update_time) {
        this.update_time = update_time;
        return this;
    }

    public LocalEarbudEqualizer setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    @Override
    public String toString() {
        return "LocalEarbudEqualizer{" +
                "uuid='" + uuid + '\'' +
                ", create_time='" + create_time + '\'' +
                ", update_time='" + update_time + '\'' +
                ", mac_address='" + mac_address + '\'' +
                ", eq_value='" + eq_value + '\'' +
                ", eq_type='" + eq_type + '\'' +
                ", eq_id='" + eq_id + '\'' +
                '}';
    }

    /**
     * Leaves eq_type and eq_id null; use the seven-argument form when those are known.
     */
    public LocalEarbudEqualizer(String uuid, String create_time, String update_time, String mac_address, String eq_value) {
        this.uuid = uuid;
        this.create_time = create_time;
        this.update_time = update_time;
        this.mac_address = mac_address;
        this.eq_value = eq_value;
    }

    /**
     * Same as the five-argument constructor, with eq_type and eq_id also set from the last two
     * arguments.
     */
    public LocalEarbudEqualizer(String uuid, String create_time, String update_time, String mac_address, String eq_value, String eq_type, String eq_id) {
        this.uuid = uuid;
        this.create_time = create_time;
        this.update_time = update_time;
        this.mac_address = mac_address;
        this.eq_value = eq_value;
        this.eq_type = eq_type;
        this.eq_id = eq_id;
    }
}
