/*
 * Two-field form body for the refresh call. scope starts as "server" in every instance, and only
 * refreshToken comes from the caller.
 */
package com.sd.quantum.ble.modelv5.refreshtoken;

/**
 * 刷新令牌的请求（表单）
 */
public class RefreshTokenRequest {

    /**
     * Both constructors keep this default; setScope is the only way to change it.
     */
    private String scope = "server";
    private String refreshToken;

    public RefreshTokenRequest() {
    }

    public RefreshTokenRequest(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getScope() {
        return scope;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
