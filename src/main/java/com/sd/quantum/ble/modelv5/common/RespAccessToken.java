/*
 * Holds an access token as a mutable bean: the token string, issue and expiry times kept as
 * doubles, a RespTokenType and a list of scope strings. The all-arguments constructor fills every
 * field at once. The no-argument constructor leaves the fields at null and 0.0, so the setters
 * must fill them one by one. RespTokenData nests one of these next to a RespRefreshToken.
 */
package com.sd.quantum.ble.modelv5.common;

import java.util.List;

public class RespAccessToken {
    private String tokenValue;
    private double issuedAt;
    private double expiresAt;
    private RespTokenType tokenType;
    /**
     * The constructor and setScopes store the list by reference, and getScopes returns that same
     * list. A change made through one holder of the list therefore shows through every other
     * holder.
     */
    private List<String> scopes;

    public RespAccessToken(String tokenValue, double issuedAt, double expiresAt, RespTokenType tokenType, List<String> scopes) {
        this.tokenValue = tokenValue;
        this.issuedAt = issuedAt;
        this.expiresAt = expiresAt;
        this.tokenType = tokenType;
        this.scopes = scopes;
    }

    public RespAccessToken() {
    }

    public double getExpiresAt() {
        return expiresAt;
    }

    public double getIssuedAt() {
        return issuedAt;
    }

    public List<String> getScopes() {
        return scopes;
    }

    public RespTokenType getTokenType() {
        return tokenType;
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

    public void setScopes(List<String> scopes) {
        this.scopes = scopes;
    }

    public void setTokenType(RespTokenType tokenType) {
        this.tokenType = tokenType;
    }

    public void setTokenValue(String tokenValue) {
        this.tokenValue = tokenValue;
    }

    @Override
    public String toString() {
        return "RespAccessToken{" +
                "tokenValue='" + tokenValue + '\'' +
                ", issuedAt=" + issuedAt +
                ", expiresAt=" + expiresAt +
                ", tokenType=" + tokenType +
                ", scopes=" + scopes +
                '}';
    }
}
