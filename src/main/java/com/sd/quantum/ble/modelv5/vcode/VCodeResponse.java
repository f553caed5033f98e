/*
 * Models a verification-code response with a string status code, a message, a request serial and a
 * VerifyCodeResponseData payload, all filled through setters.
 */
package com.sd.quantum.ble.modelv5.vcode;

import com.sd.quantum.ble.model.VerifyCodeResponseData;

public class VCodeResponse {

    /**
     * Kept as a String here, whereas UserResp stores its code as an int.
     */
    private String code;
    private VerifyCodeResponseData data;
    private String requestSn;
    private String msg;

    public String getCode() {
        return code;
    }

    public VerifyCodeResponseData getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public String getRequestSn() {
        return requestSn;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(VerifyCodeResponseData dataBean) {
        this.data = dataBean;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRequestSn(String requestSn) {
        this.requestSn = requestSn;
    }
}
