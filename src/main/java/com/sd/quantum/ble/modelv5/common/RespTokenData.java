/*
 * Groups an access token, a refresh token and the field-less RespAdditionalParameters into one
 * object, so a token reply can be handled as a single tree.
 */
package com.sd.quantum.ble.modelv5.common;

public class RespTokenData {
    private RespAccessToken accessToken;
    private RespRefreshToken refreshToken;
    private RespAdditionalParameters additionalParameters;

    /**
     * Stores the three parts as given, with no null check. The no-argument constructor leaves all
     * three null until the setters run.
     */
    public RespTokenData(RespAccessToken accessToken, RespRefreshToken refreshToken, RespAdditionalParameters additionalParameters) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.additionalParameters = additionalParameters;
    }

    public RespTokenData() {
    }

    public RespAccessToken getAccessToken() {
        return accessToken;
    }

    public RespAdditionalParameters getAdditionalParameters() {
        return additionalParameters;
    }

    public RespRefreshToken getRefreshToken() {
        return refreshToken;
    }

    public void setAccessToken(RespAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public void setAdditionalParameters(RespAdditionalParameters additionalParameters) {
        this.additionalParameters = additionalParameters;
    }

    public void setRefreshToken(RespRefreshToken refreshToken) {
        this.refreshToken = refreshToken;
    }

    @Override
    public String toString() {
        // Builds its text from each nested object's own toString, so the access token string, its
        // times and its scope list all appear in the output.
        return "RespTokenData{" +
                "accessToken=" + accessToken +
                ", refreshToken=" + refreshToken +
                ", additionalParameters=" + additionalParameters +
                '}';
    }
}
