/*
 * Holds the fields of a registration: account, verification code, username, and three settings
 * with defaults of type "phone", autologin true and source "qbuds". Every instance starts with
 * those defaults from the field initializers. The two shorter constructors also call initFixProp
 * to set the same values again. The six-argument constructor instead takes every field from the
 * caller, so the defaults are replaced there, and setters can change any field afterwards.
 */
package com.sd.quantum.ble.modelv5.register;

import java.util.UUID;

public class RegisterRequestData {
    private String type = "phone";  //register类型（phone:手机注册、mail:邮箱注册）
    private String account;
    private String verifycode;
    private boolean autologin = true; //注册的时候直接让登录
    private String source = "qbuds";
    private String username;

    public RegisterRequestData() {

    }

    /**
     * Runs last in the two shorter constructors, after the field initializers, so those
     * constructors always end with type "phone", autologin true and source "qbuds".
     */
    private void initFixProp() {
        type = "phone"; //register类型（phone:手机注册、mail:邮箱注册
        autologin = true;  //注册的时候直接让登录
        source ="qbuds";
    }

    public String getAccount() {
        return account;
    }

    public String getSource() {
        return source;
    }

    public String getType() {
        return type;
    }

    public String getUsername() {
        return username;
    }

    public String getVerifycode() {
        return verifycode;
    }

    public boolean isAutologin() {
        return autologin;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAutologin(boolean autologin) {
        this.autologin = autologin;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVerifycode(String verifycode) {
        this.verifycode = verifycode;
    }

    @Override
    public String toString() {
        return "RegisterRequestData{" +
                "username='" + username + '\'' +
                ", type='" + type + '\'' +
                ", account='" + account + '\'' +
                ", verifycode='" + verifycode + '\'' +
                ", autologin=" + autologin +
                ", source='" + source + '\'' +
                '}';
    }

    /**
     * Each value is stored as passed: null strings stay null, and initFixProp is not called, so
     * the defaults are overwritten.
     */
    public RegisterRequestData(String username, String type, String account, String verifycode, boolean autologin, String source) {
        this.username = username;
        this.type = type;
        this.account = account;
        this.verifycode = verifycode;
        this.autologin = autologin;
        this.source = source;
    }

    public RegisterRequestData(String account, String verifycode) {
        this.account = account;
        this.verifycode = verifycode;
        // With no username given, a 32-character hex name is made by removing the hyphens from a
        // random UUID, so separate calls almost never give the same username.
        this.username = UUID.randomUUID().toString().replaceAll("-", "");
        initFixProp();
    }

    /**
     * The username comes from the caller, null included; only type, autologin and source are then
     * fixed.
     */
    public RegisterRequestData(String username, String account, String verifycode) {
        this.username = username;
        this.account = account;
        this.verifycode = verifycode;
        initFixProp();
    }
}
