/*
 * LitePal-backed record that pairs an account string with its token under a uuid. It has no equals
 * or hashCode override, so instances compare by identity, and its setters return this for
 * chaining.
 */
package com.sd.quantum.ble.table;

import org.litepal.crud.LitePalSupport;

public class LocalUser extends LitePalSupport implements Comparable<LocalUser>{
    private String uuid;
    /**
     * 帐号
     */
    private String user_account;
    /**
     * 身份标识
     */
    private String token;

    public LocalUser() {

    }

    public String getToken() {
        return token;
    }

    public String getUser_account() {
        return user_account;
    }

    public String getUuid() {
        return uuid;
    }

    public LocalUser setToken(String token) {
        this.token = token;
        return this;
    }

    public LocalUser setUser_account(String user_account) {
        this.user_account = user_account;
        return this;
    }

    public LocalUser setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    @Override
    public int compareTo(LocalUser o) {
        // Any two users compare equal, so natural-order sorting leaves their order unchanged.
        return 0;
    }
}
