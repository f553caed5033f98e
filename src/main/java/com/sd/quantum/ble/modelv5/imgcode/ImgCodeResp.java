/*
 * Holds a server reply to an image-code request: a request serial number, a status code and
 * message kept as strings, and a nested ImgCodeRespData payload. It can be filled field by field
 * through the no-argument constructor and setters, or all at once through the four-argument
 * constructor.
 */
package com.sd.quantum.ble.modelv5.imgcode;

public class ImgCodeResp {
    private String requestSn;
    private String code;
    private String msg;
    /**
     * The payload may stay null when no data is set, and toString then prints "data=null".
     */
    private ImgCodeRespData data;

    public ImgCodeResp() {
    }

    public String getCode() {
        return code;
    }

    public ImgCodeRespData getData() {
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

    public void setData(ImgCodeRespData data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRequestSn(String requestSn) {
        this.requestSn = requestSn;
    }

    @Override
    public String toString() {
        return "ImgCodeResp{" +
                "requestSn='" + requestSn + '\'' +
                ", code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * The code here is a String, so callers compare it as text; RegisterResp keeps its code as an
     * int instead.
     */
    public ImgCodeResp(String requestSn, String code, String msg, ImgCodeRespData data) {
        this.requestSn = requestSn;
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}
