/*
 * Describes the client app and the device it runs on for a report: app type, app version, firmware
 * version, device type, operating system and OS version. The six-argument constructor takes every
 * value from the caller. The two-argument constructor takes only the app and firmware versions,
 * fixes the app type, device type and OS type to Android phone values, and reads the OS version
 * from the running system.
 */
package com.sd.quantum.ble.modelv5.report;

import android.os.Build;

public class ReportAppInfo {
    private String appType; //客户端名称(qbuds_android:Android、qbuds_ios:IOS、qbuds_windows:windows、qbuds_mac:mac)
    private String appVersion;  //客户端版本
    private String firmwareVersion;     //固件版本
    private String deviceType;  //使用设备的编号(phone、pad、pc)
    private String osType;      //操作系统
    private String osVersion;   //操作系统版本

    /**
     * Leaves all six fields null until setters are called.
     */
    public ReportAppInfo() {
    }

    public String getAppType() {
        return appType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getOsType() {
        return osType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    @Override
    public String toString() {
        return "ReportAppInfo{" +
                "appType='" + appType + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", firmwareVersion='" + firmwareVersion + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", osType='" + osType + '\'' +
                ", osVersion='" + osVersion + '\'' +
                '}';
    }

    /**
     * Each value is stored as passed, so a caller on another platform can supply its own app,
     * device and OS values here.
     */
    public ReportAppInfo(String appType, String appVersion, String firmwareVersion, String deviceType, String osType, String osVersion) {
        this.appType = appType;
        this.appVersion = appVersion;
        this.firmwareVersion = firmwareVersion;
        this.deviceType = deviceType;
        this.osType = osType;
        this.osVersion = osVersion;
    }

    public ReportAppInfo(String appVersion, String firmwareVersion) {
        this.appType = "qbuds_android";    //客户端名称(qbuds_android:Android、qbuds_ios:IOS、qbuds_windows:windows、qbuds_mac:mac)
        this.appVersion = appVersion;  //客户端版本
        this.firmwareVersion = firmwareVersion;     //固件版本
        this.deviceType = "phone";  //使用设备的编号(phone、pad、pc)
        this.osType = "Android";      //操作系统
        // Build.VERSION.RELEASE is the Android release string of the device, read when the object
        // is built, so it reflects the system the app is running on at that moment.
        this.osVersion = Build.VERSION.RELEASE;   //操作系统版本
    }
}
