/*
 * Plain holder for the three user fields of a report, using camelCase names where StatUserInfo
 * uses snake_case. It is built in one call or through setters.
 */
package com.sd.quantum.ble.modelv5.report;

/**
 * User part of a report: the account, a nick name (sent empty) and the client name, e.g.
 * "qbuds_android".
 */
public class ReportUserInfo {
    private String account;
    private String nickName;
    private String clientName;

    /**
     * Arguments go in account, nick name, client name order; all three are String, so a swap
     * compiles silently.
     */
    public ReportUserInfo(String account, String nickName, String clientName) {
        this.account = account;
        this.nickName = nickName;
        this.clientName = clientName;
    }

    public ReportUserInfo() {
    }

    public String getAccount() {
        return account;
    }

    public String getClientName() {
        return clientName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public String toString() {
        // Lists the three fields quoted in declaration order; null prints as 'null'.
        return "ReportUserInfo{" +
                "account='" + account + '\'' +
                ", nickName='" + nickName + '\'' +
                ", clientName='" + clientName + '\'' +
                '}';
    }
}
