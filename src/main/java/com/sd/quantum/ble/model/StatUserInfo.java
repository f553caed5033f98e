/*
 * Plain holder for the three user fields of a statistics report. It is built either all at once
 * through the three-argument constructor or field by field through setters, and its snake_case
 * names match its accessors.
 */
package com.sd.quantum.ble.model;

/**
 * User part of a legacy statistics report, the snake_case twin of the V5 ReportUserInfo: account,
 * nick name and client name (e.g. "qbuds_android").
 */
public class StatUserInfo {
    private String account;
    private String nick_name;
    private String client_name;

    public StatUserInfo() {
    }

    /**
     * Arguments go in account, nick name, client name order; all are String, so swapping two would
     * compile unnoticed.
     */
    public StatUserInfo(String account, String nick_name, String client_name) {
        this.account = account;
        this.nick_name = nick_name;
        this.client_name = client_name;
    }

    public String getAccount() {
        return account;
    }

    public String getClient_name() {
        return client_name;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setClient_name(String client_name) {
        this.client_name = client_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    @Override
    public String toString() {
        // Lists the three fields in declaration order, each quoted, with null printed as 'null'.
        return "StatUserInfo{" +
                "account='" + account + '\'' +
                ", nick_name='" + nick_name + '\'' +
                ", client_name='" + client_name + '\'' +
                '}';
    }
}
