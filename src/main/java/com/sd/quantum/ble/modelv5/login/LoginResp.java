package com.sd.quantum.ble.modelv5.login;

/**
 * 登录、刷新令牌的返回：data 为令牌（RespTokenData 的字段）
 */
public class LoginResp {

    private String requestSn;
    private String code;
    private String msg;
    private Object data;

    public LoginResp() {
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

    public Object getData() {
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

    public void setData(Object data) {
        this.data = data;
    }
}
