/*
 * Mutable holder of the token expiry and an optional user; the user stays null when no user data
 * is set.
 */
package com.sd.quantum.ble.modelv5.checktoken;

import com.sd.quantum.ble.modelv5.common.RespUser;

/**
 * 校验令牌的返回数据：令牌到期时间（秒），needUserInfo=true 时带用户信息
 */
public class CheckTokenRespData {

    /**
     * A double holding seconds; multiply by 1000 for milliseconds.
     */
    private double expiresAt;
    private RespUser user;

    public CheckTokenRespData() {
    }

    public double getExpiresAt() {
        return expiresAt;
    }

    public RespUser getUser() {
        return user;
    }

    public void setExpiresAt(double expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setUser(RespUser user) {
        this.user = user;
    }
}
