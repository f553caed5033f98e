/*
 * Wraps registration data with a request serial number. The constructors differ in where the
 * serial comes from: it is either passed in or generated from a random UUID.
 */
package com.sd.quantum.ble.modelv5.register;

import java.util.UUID;

public class RegisterRequest {
    private String requestSn;
    private RegisterRequestData data;

    public RegisterRequest() {
    }

    public RegisterRequestData getData() {
        return data;
    }

    public String getRequestSn() {
        return requestSn;
    }

    public void setData(RegisterRequestData data) {
        this.data = data;
    }

    public void setRequestSn(String requestSn) {
        this.requestSn = requestSn;
    }

    @Override
    public String toString() {
        return "RegisterRequest{" +
                "requestSn='" + requestSn + '\'' +
                ", data=" + data +
                '}';
    }

    public RegisterRequest(String requestSn, RegisterRequestData data) {
        this.requestSn = requestSn;
        this.data = data;
    }

    /**
     * Builds data through RegisterRequestData(account, verifycode), which also makes a random
     * username and fixes type, autologin and source.
     */
    public RegisterRequest(String requestSn, String account, String verifycode) {
        this.requestSn = requestSn;
        this.data = new RegisterRequestData(account, verifycode);
    }

    public RegisterRequest(String account, String verifycode) {
        // A random UUID string has 36 characters with four hyphens, and removing them leaves 32
        // hex characters; for example, 123e4567-e89b-12d3-a456-426614174000 becomes
        // 123e4567e89b12d3a456426614174000.
        this.requestSn = UUID.randomUUID().toString().replaceAll("-", "");
        this.data = new RegisterRequestData(account, verifycode);
    }
}
