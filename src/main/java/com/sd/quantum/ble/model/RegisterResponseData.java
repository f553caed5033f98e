/*
 * Single-field holder for a token, filled through the setter after the no-argument constructor.
 */
package com.sd.quantum.ble.model;

/**
 * Payload of the legacy registration reply: the token of the new account.
 */
public class RegisterResponseData {
    /**
     * Null until setToken runs; toString prints it between quotes.
     */
    private String token;

    public RegisterResponseData() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "RegisterResponseData{" +
                "token='" + token + '\'' +
                '}';
    }
}
