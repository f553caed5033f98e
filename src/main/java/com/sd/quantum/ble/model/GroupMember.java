/*
 * Describes one member entry of a GroupKeyIdRequestData list with three strings, built field by
 * field or through the three-argument constructor.
 */
package com.sd.quantum.ble.model;

public class GroupMember {
    private String app_type;
    private String app_account;
    private String csp_id;

    public GroupMember() {

    }

    public String getApp_account() {
        return app_account;
    }

    public String getApp_type() {
        return app_type;
    }

    public String getCsp_id() {
        return csp_id;
    }

    public void setApp_account(String app_account) {
        this.app_account = app_account;
    }

    public void setApp_type(String app_type) {
        this.app_type = app_type;
    }

    public void setCsp_id(String csp_id) {
        this.csp_id = csp_id;
    }

    @Override
    public String toString() {
        return "GroupMember{" +
                "app_type='" + app_type + '\'' +
                ", app_account='" + app_account + '\'' +
                ", csp_id='" + csp_id + '\'' +
                '}';
    }

    /**
     * All three parameters are strings in the order app_type, app_account, csp_id. The compiler
     * cannot catch a swap, so callers must keep that order.
     */
    public GroupMember(String app_type, String app_account, String csp_id) {
        this.app_type = app_type;
        this.app_account = app_account;
        this.csp_id = csp_id;
    }
}
