/*
 * Stores one device entry as a LitePal row: mac_address, device_name, device_type, a long
 * remained_time, a uuid and string cache times. The three constructors fill successively longer
 * runs of the string fields, and the chained setters cover the rest. remained_time is reachable
 * only through setRemained_time. toString prints all seven fields.
 */
package com.sd.quantum.ble.table;

import org.litepal.crud.LitePalSupport;

public class LocalRemainDevice extends LitePalSupport {
    /**
     * Supplied by the caller; nothing in this class generates it.
     */
    private String uuid;
    /**
     * mac地址
     */
    private String mac_address;
    /**
     * 缓存创建时间
     */
    private String create_time;
    /**
     * 设备名称
     */
    private String device_name;
    /**
     * 缓存更新时间
     */
    private String update_time;

    /** 剩余时间 */
    private long remained_time;

    /** 设备类型 */
    private String device_type;

    /**
     * Leaves every string field null and remained_time at 0.
     */
    public LocalRemainDevice() {
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getDevice_name() {
        return device_name;
    }

    public String getDevice_type() {
        return device_type;
    }

    public String getMac_address() {
        return mac_address;
    }

    public long getRemained_time() {
        return remained_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getUuid() {
        return uuid;
    }

    public LocalRemainDevice setCreate_time(String create_time) {
        this.create_time = create_time;
        return this;
    }

    public LocalRemainDevice setDevice_name(String device_name) {
        this.device_name = device_name;
        return this;
    }

    public LocalRemainDevice setDevice_type(String device_type) {
        this.device_type = device_type;
        return this;
    }

    public LocalRemainDevice setMac_address(String mac_address) {
        this.mac_address = mac_address;
        return this;
    }

    /**
     * The only way to set remained_time, since no constructor takes it; returns this for chaining.
     */
    public LocalRemainDevice setRemained_time(long remained_time) {
        this.remained_time = remained_time;
        return this;
    }

    public LocalRemainDevice setUpdate_time(String update_time) {
        this.update_time = update_time;
        return this;
    }

    public LocalRemainDevice setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    @Override
    public String toString() {
        return "LocalRemainDevice{" +
                "uuid='" + uuid + '\'' +
                ", mac_address='" + mac_address + '\'' +
                ", create_time='" + create_time + '\'' +
                ", device_name='" + device_name + '\'' +
                ", update_time='" + update_time + '\'' +
                ", remained_time=" + remained_time +
                ", device_type='" + device_type + '\'' +
                '}';
    }

    /**
     * Leaves update_time and device_type null and remained_time at 0.
     */
    public LocalRemainDevice(String uuid, String mac_address, String create_time, String device_name) {
        this.uuid = uuid;
        this.mac_address = mac_address;
        this.create_time = create_time;
        this.device_name = device_name;
    }

    /**
     * Adds update_time to the four-argument form; device_type stays null and remained_time 0.
     */
    public LocalRemainDevice(String uuid, String mac_address, String create_time, String device_name, String update_time) {
        this.uuid = uuid;
        this.mac_address = mac_address;
        this.create_time = create_time;
        this.device_name = device_name;
        this.update_time = update_time;
    }

    /**
     * Sets every field except remained_time, which stays 0 until setRemained_time is called.
     */
    public LocalRemainDevice(String uuid, String mac_address, String create_time, String device_name, String update_time, String device_type) {
        this.uuid = uuid;
        this.mac_address = mac_address;
        this.create_time = create_time;
        this.device_name = device_name;
        this.update_time = update_time;
        this.device_type = device_type;
    }
}
