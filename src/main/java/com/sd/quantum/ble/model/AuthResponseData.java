/*
 * Holds three values (an AuthInfo, a token string and a valid_period string) with getters, setters
 * and a toString that prints all three. It does no parsing or validation, so any field may be
 * null.
 */
package com.sd.quantum.ble.model;

public class AuthResponseData{

    public AuthResponseData(){}

    private AuthInfo auth;
    private String token;
    private String valid_period;

    public AuthInfo getAuth() {
        return auth;
    }

    public String getToken() {
        return token;
    }

    public String getValid_period() {
        return valid_period;
    }

    public void setAuth(AuthInfo auth) {
        this.auth = auth;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setValid_period(String valid_period) {
        this.valid_period = valid_period;
    }

    @Override
    public String toString() {
        return "AuthResponseData{" +
                "token='" + token + '\'' +
                ", valid_period='" + valid_period + '\'' +
                ", auth=" + auth +
                '}';
    }

    /**
     * All-fields constructor. Its argument order (token, valid_period, auth) differs from the
     * field declaration order, so callers must pass the token first, then the period, then the
     * AuthInfo.
     */
    public AuthResponseData(String token, String valid_period, AuthInfo auth) {
        this.token = token;
        this.valid_period = valid_period;
        this.auth = auth;
    }
}
