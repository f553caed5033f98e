/*
 * Holds a refresh token as its string value plus issue and expiry times kept as doubles; unlike
 * RespAccessToken it has no token type and no scopes.
 */
package com.sd.quantum.ble.modelv5.common;

public class RespRefreshToken {
    private String tokenValue;
    private double issuedAt;
    private double expiresAt;

    public RespRefreshToken(String tokenValue, double issuedAt, double expiresAt) {
        this.tokenValue = tokenValue;
        this.issuedAt = issuedAt;
        this.expiresAt = expiresAt;
    }

    public RespRefreshToken() {
    }

    public double getExpiresAt() {
        return expiresAt;
    }

    public double getIssuedAt() {
        return issuedAt;
    }

    public String getTokenValue() {
        return tokenValue;
    }

    public void setExpiresAt(double expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setIssuedAt(double issuedAt) {
        this.issuedAt = issuedAt;
    }

    public void setTokenValue(String tokenValue) {
        this.tokenValue = tokenValue;
    }

    @Override
    public String toString() {
        // The two times are printed inside single quotes here, while RespAccessToken prints its
        // times bare. For example, this gives issuedAt='1.0' where the access token gives
        // issuedAt=1.0.
        return "RespRefreshToken{" +
                "tokenValue='" + tokenValue + '\'' +
                ", issuedAt='" + issuedAt + '\'' +
                ", expiresAt='" + expiresAt + '\'' +
                '}';
    }
}
