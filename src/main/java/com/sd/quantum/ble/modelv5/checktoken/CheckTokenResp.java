/*
 * Adds the typed payload to the shared reply base; getData is null until filled.
 */
package com.sd.quantum.ble.modelv5.checktoken;

import com.sd.quantum.ble.modelv5.common.RespNoData;

/**
 * 校验令牌的返回
 */
public class CheckTokenResp extends RespNoData {
    private CheckTokenRespData data;

    public CheckTokenRespData getData() {
        return data;
    }
}
