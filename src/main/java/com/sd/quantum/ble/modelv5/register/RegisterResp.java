/*
 * Holds a registration reply: a request serial, an integer status code, a message and a
 * RespTokenData payload. The msg field is typed Object, so it can hold a value of any type, while
 * the constructor accepts only a String for it.
 */
package com.sd.quantum.ble.modelv5.register;

import com.sd.quantum.ble.modelv5.common.RespTokenData;

public class RegisterResp {
    private String requestSn;
    /**
     * As an int, code is 0 on an instance built by the no-argument constructor until setCode is
     * called.
     */
    private int code;
    private Object msg;
    private RespTokenData data;

    public RegisterResp() {
    }

    public int getCode() {
        return code;
    }

    public RespTokenData getData() {
        return data;
    }

    public Object getMsg() {
        return msg;
    }

    public String getRequestSn() {
        return requestSn;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(RespTokenData data) {
        this.data = data;
    }

    public void setMsg(Object msg) {
        this.msg = msg;
    }

    public void setRequestSn(String requestSn) {
        this.requestSn = requestSn;
    }

    @Override
    public String toString() {
        // msg is printed through its own toString, without the quotes used for requestSn.
        return "RegisterResp{" +
                "requestSn='" + requestSn + '\'' +
                ", code=" + code +
                ", msg=" + msg +
                ", data=" + data +
                '}';
    }

    /**
     * The String msg is stored in the Object field; getMsg returns it as Object, so callers must
     * cast it to read it as text.
     */
    public RegisterResp(String requestSn, int code, String msg, RespTokenData data) {
        this.requestSn = requestSn;
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}
