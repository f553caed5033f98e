/*
 * One record of apply_time, app_type and account strings, the element type of
 * ApplyRecordResponseData's content list; toString quotes all three fields.
 */
package com.sd.quantum.ble.model;

public class ApplyRecordItem {
    private String apply_time;
    private String app_type;
    private String account;

    public String getAccount() {
        return account;
    }

    public String getApp_type() {
        return app_type;
    }

    public String getApply_time() {
        return apply_time;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setApp_type(String app_type) {
        this.app_type = app_type;
    }

    public void setApply_time(String apply_time) {
        this.apply_time = apply_time;
    }

    /**
     * Arguments follow field order, and apply_time stays an unparsed String.
     */
    public ApplyRecordItem(String apply_time, String app_type, String account) {
        this.apply_time = apply_time;
        this.app_type = app_type;
        this.account = account;
    }
    public ApplyRecordItem() {
    }
    @Override
    public String toString() {
        return "ApplyRecordItem{" +
                "apply_time='" + apply_time + '\'' +
                ", app_type='" + app_type + '\'' +
                ", account='" + account + '\'' +
                '}';
    }
}
