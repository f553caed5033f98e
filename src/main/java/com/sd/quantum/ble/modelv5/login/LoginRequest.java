/*
 * Forms a one-step login request: a scope that starts as "server" and a social value held as a
 * plain string.
 */
package com.sd.quantum.ble.modelv5.login;

//一键登录
public class LoginRequest {
    private String scope = "server";
    private String social;

    public LoginRequest() {
    }

    public String getScope() {
        return scope;
    }

    public String getSocial() {
        return social;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setSocial(String social) {
        this.social = social;
    }

    @Override
    public String toString() {
        // The printed label is MobLoginRequest, not the class name.
        return "MobLoginRequest{" +
                "scope='" + scope + '\'' +
                ", social='" + social + '\'' +
                '}';
    }

    /**
     * Sets only social, so scope keeps the "server" default from its initializer.
     */
    public LoginRequest(String social) {
        this.social = social;
    }

    /**
     * Scope is taken as passed, so a null argument leaves scope null.
     */
    public LoginRequest(String scope, String social) {
        this.scope = scope;
        this.social = social;
    }
}
