/*
 * Holds the app_type and account strings that UnBindRequest carries as its data. Both constructors
 * and the setters write these fields directly, and toString prints the pair.
 */
package com.sd.quantum.ble.model.unbind;

public class UnbindRequestData {
    /**
     * Leaves app_type and account null until the setters or the two-argument constructor supply
     * them.
     */
    public UnbindRequestData() {
    }

    private String app_type;
    private String account;

    public String getAccount() {
        return account;
    }

    public String getApp_type() {
        return app_type;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setApp_type(String app_type) {
        this.app_type = app_type;
    }

    @Override
    public String toString() {
        return "UnbindRequestData{"
                + "app_type='" + app_type + '\'' + ", account='" + account + '\'' + '}';
    }

    public UnbindRequestData(String app_type, String account) {
        this.app_type = app_type;
        this.account = account;
    }
}
