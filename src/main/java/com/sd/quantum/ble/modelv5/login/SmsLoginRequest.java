/*
 * Forms an SMS login request: a scope that starts as "server", the verification code and a social
 * value, all as strings.
 */
package com.sd.quantum.ble.modelv5.login;

public class SmsLoginRequest {
    private String scope = "server";
    private String verifycode;
    private String social;

    public SmsLoginRequest() {
    }

    public String getScope() {
        return scope;
    }

    public String getSocial() {
        return social;
    }

    public String getVerifycode() {
        return verifycode;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setSocial(String social) {
        this.social = social;
    }

    public void setVerifycode(String verifycode) {
        this.verifycode = verifycode;
    }

    @Override
    public String toString() {
        // Prints verifycode in full along with the other two fields.
        return "SmsLoginRequest{" +
                "scope='" + scope + '\'' +
                ", verifycode='" + verifycode + '\'' +
                ", social='" + social + '\'' +
                '}';
    }

    /**
     * Scope is taken as passed, so null here leaves scope null, unlike the two-argument form.
     */
    public SmsLoginRequest(String scope, String verifycode, String social) {
        this.scope = scope;
        this.verifycode = verifycode;
        this.social = social;
    }

    public SmsLoginRequest(String verifycode, String social) {
        this.verifycode = verifycode;
        this.social = social;
        // Writes the same "server" value the field initializer already gave, so this constructor
        // ends in the same scope state as the no-argument one.
        scope = "server";
    }
}
