/*
 * Stores a link between a card and an account as a LitePal row. The row holds card_id, account, a
 * token, a MAC address, a last-used time and an account_bind value, all as Strings. A row is
 * filled through the constructor or the chained setters and saved with the inherited LitePal
 * methods.
 */
package com.sd.quantum.ble.table;

import org.litepal.crud.LitePalSupport;

/**
 * 卡片跟账号的连接
 */
public class LocalCardAuth extends LitePalSupport implements Comparable<LocalCardAuth> {

    private String uuid;
    private String account;
    private String card_id;
    private String token;
    private String mac_address;
    private String last_time;
    private String account_bind;

    /**
     * Leaves all seven fields null.
     */
    public LocalCardAuth() {
    }

    public String getAccount() {
        return account;
    }

    public String getAccount_bind() {
        return account_bind;
    }

    public String getCard_id() {
        return card_id;
    }

    public String getLast_time() {
        return last_time;
    }

    public String getMac_address() {
        return mac_address;
    }

    public String getToken() {
        return token;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Setters return this so several fields can be set in one chained expression.
     */
    public LocalCardAuth setAccount(String account) {
        this.account = account;
        return this;
    }

    public LocalCardAuth setAccount_bind(String account_bind) {
        this.account_bind = account_bind;
        return this;
    }

    public LocalCardAuth setCard_id(String card_id) {
        this.card_id = card_id;
        return this;
    }

    public LocalCardAuth setLast_time(String last_time) {
        this.last_time = last_time;
        return this;
    }

    public LocalCardAuth setMac_address(String mac_address) {
        this.mac_address = mac_address;
        return this;
    }

    public LocalCardAuth setToken(String token) {
        this.token = token;
        return this;
    }

    public LocalCardAuth setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    @Override
    public String toString() {
        return "LocalCardAuth{" +
                "uuid='" + uuid + '\'' +
                ", account='" + account + '\'' +
                ", card_id='" + card_id + '\'' +
                ", token='" + token + '\'' +
                ", mac_address='" + mac_address + '\'' +
                ", last_time='" + last_time + '\'' +
                ", account_bind='" + account_bind + '\'' +
                '}';
    }

    /**
     * This constructor fills five of the seven fields. mac_address and account_bind stay null and
     * must be set through their setters if the row needs them.
     */
    public LocalCardAuth(String uuid, String account, String card_id, String token, String last_time) {
        this.uuid = uuid;
        this.account = account;
        this.card_id = card_id;
        this.token = token;
        this.last_time = last_time;
    }

    @Override
    public int compareTo(LocalCardAuth o) {
        return 0;
    }
}
