/*
 * The payload is typed as Object, so callers must convert it before reading token fields.
 */
package com.sd.quantum.ble.modelv5.login;

import com.sd.quantum.ble.modelv5.common.RespNoData;

/**
 * 登录、刷新令牌的返回：data 为令牌（RespTokenData 的字段）
 */
public class LoginResp extends RespNoData {
    private Object data;

    public Object getData() {
        return data;
    }
}
