/*
 * Wraps a single RespUser as the data part of a user response.
 */
package com.sd.quantum.ble.modelv5.user;

import com.sd.quantum.ble.modelv5.common.RespUser;

public class UserRespData {
    /**
     * user : {}
     */

    private RespUser user;

    public UserRespData() {
    }

    public RespUser getUser() {
        return user;
    }

    public void setUser(RespUser user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return "UserRespData{" +
                "user=" + user +
                '}';
    }

    public UserRespData(RespUser user) {
        this.user = user;
    }
}
