/*
 * Stores one device record as a LitePal row. The row holds mac_address, device_name, device_type,
 * and create and update times as text. Its three argument constructors fill progressively more
 * fields. The four-argument form leaves update_time and device_type null, the five-argument form
 * leaves only device_type null, and the six-argument form sets everything.
 */
package com.sd.quantum.ble.table;

import org.litepal.crud.LitePalSupport;

public class LocalConnectedDevice extends LitePalSupport {

    private String uuid;
    private String mac_address;
    private String create_time;
    private String device_name;
    private String update_time;
    private String device_type;

    /**
     * Leaves all six fields null for filling through the chained setters.
     */
    public LocalConnectedDevice() {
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

    public String getUpdate_time() {
        return update_time;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Setters return this so the fields a constructor skipped can be added in one chained
     * expression.
     */
    public LocalConnectedDevice setCreate_time(String create_time) {
        this.create_time = create_time;
        return this;
    }

    public LocalConnectedDevice setDevice_name(String device_name) {
        this.device_name = device_name;
        return this;
    }

    public LocalConnectedDevice setDevice_type(String device_type) {
        this.device_type = device_type;
        return this;
    }

    public LocalConnectedDevice setMac_address(String mac_address) {
        this.mac_address = mac_address;
        return this;
    }

    public LocalConnectedDevice setUpdate_time(String update_time) {
        this.update_time = update_time;
        return this;
    }

    public LocalConnectedDevice setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    @Override
    public String toString() {
        return "LocalConnectedDevice{" +
                "uuid='" + uuid + '\'' +
                ", mac_address='" + mac_address + '\'' +
                ", create_time='" + create_time + '\'' +
                ", device_name='" + device_name + '\'' +
                ", update_time='" + update_time + '\'' +
                '}';
    }

    /**
     * Fills uuid, MAC, creation time and name only; update_time and device_type remain null.
     */
    public LocalConnectedDevice(String uuid, String mac_address, String create_time, String device_name) {
        this.uuid = uuid;
        this.mac_address = mac_address;
        this.create_time = create_time;
        this.device_name = device_name;
    }

    /**
     * Adds update_time but still leaves device_type null.
     */
    public LocalConnectedDevice(String uuid, String mac_address, String create_time, String device_name, String update_time) {
        this.uuid = uuid;
        this.mac_address = mac_address;
        this.create_time = create_time;
        this.device_name = device_name;
        this.update_time = update_time;
    }

    /**
     * Sets all six fields as given with no validation of the MAC format or of device_type.
     */
    public LocalConnectedDevice(String uuid, String mac_address, String create_time, String device_name, String update_time, String device_type) {
        this.uuid = uuid;
        this.mac_address = mac_address;
        this.create_time = create_time;
        this.device_name = device_name;
        this.update_time = update_time;
        this.device_type = device_type;
    }
}
