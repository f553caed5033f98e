package com.sd.quantum.ble.modelv5.checktoken;

/**
 * 校验令牌的返回
 */
public class CheckTokenResp {

    private String requestSn;
    private String code;
    private String msg;
    private CheckTokenRespData data;

    public CheckTokenResp() {
    }

    public String getRequestSn() {
        return requestSn;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public CheckTokenRespData getData() {
        return data;
    }

    public void setRequestSn(String requestSn) {
        this.requestSn = requestSn;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(CheckTokenRespData data) {
        this.data = data;
    }
}
