/*
 * Plain holder for four String fields, each with a getter and setter, plus a full constructor, a
 * no-argument one that leaves everything null, and a toString that quotes every field.
 */
package com.sd.quantum.ble.model;

public class AppInfo {
    /**
     * Every field is a nullable String; nothing here checks format or length.
     */
    private String imei;
    private String phone_number;
    private String app_type;
    private String account;

    @Override
    public String toString() {
        return "AppInfo{" +
                "imei='" + imei + '\'' +
                ", phone_number='" + phone_number + '\'' +
                ", app_type='" + app_type + '\'' +
                ", account='" + account + '\'' +
                '}';
    }

    public String getAccount() {
        return account;
    }

    public String getApp_type() {
        return app_type;
    }

    public String getImei() {
        return imei;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setApp_type(String app_type) {
        this.app_type = app_type;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    /**
     * Arguments follow field order: imei, phone_number, app_type, account.
     */
    public AppInfo(String imei, String phone_number, String app_type, String account) {
        this.imei = imei;
        this.phone_number = phone_number;
        this.app_type = app_type;
        this.account = account;
    }

    public AppInfo() {
    }
}
