/*
 * Describes the reporting app and the phone it runs on as six strings. The two-argument
 * constructor takes only the app and firmware versions and fills in the rest itself. It reads the
 * OS version from android.os.Build at construction time. The six-argument constructor and the
 * setters set every field directly.
 */
package com.sd.quantum.ble.model;

import android.os.Build;

public class StatAppInfo {
    private String app_type;
    private String app_version;
    private String firmware_version;
    private String device_type;
    private String os_type;
    private String os_version;

    public StatAppInfo() {
    }

    public String getApp_type() {
        return app_type;
    }

    public String getApp_version() {
        return app_version;
    }

    public String getDevice_type() {
        return device_type;
    }

    public String getFirmware_version() {
        return firmware_version;
    }

    public String getOs_type() {
        return os_type;
    }

    public String getOs_version() {
        return os_version;
    }

    public void setApp_type(String app_type) {
        this.app_type = app_type;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public void setFirmware_version(String firmware_version) {
        this.firmware_version = firmware_version;
    }

    public void setOs_type(String os_type) {
        this.os_type = os_type;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    @Override
    public String toString() {
        return "StatAppInfo{" +
                "app_type='" + app_type + '\'' +
                ", app_version='" + app_version + '\'' +
                ", firmware_version='" + firmware_version + '\'' +
                ", device_type='" + device_type + '\'' +
                ", os_type='" + os_type + '\'' +
                ", os_version='" + os_version + '\'' +
                '}';
    }

    public StatAppInfo(String app_version, String firmware_version) {
        // The app type, device type and OS type are string literals, so every instance from this
        // constructor reports the same three.
        this.app_type = "qbuds_android";
        this.app_version = app_version;
        this.firmware_version = firmware_version;
        this.device_type = "phone";
        this.os_type = "Android";
        // Joins the release name and the SDK level; for example, release 13 at SDK 33 gives
        // OS:13-SDK:33.
        this.os_version = "OS:" + Build.VERSION.RELEASE + "-SDK:" + Build.VERSION.SDK_INT;
    }

    /**
     * Stores every argument as given without reading Build, so these values need not come from the
     * running device.
     */
    public StatAppInfo(String app_type, String app_version, String firmware_version, String device_type, String os_type, String os_version) {
        this.app_type = app_type;
        this.app_version = app_version;
        this.firmware_version = firmware_version;
        this.device_type = device_type;
        this.os_type = os_type;
        this.os_version = os_version;
    }
}
