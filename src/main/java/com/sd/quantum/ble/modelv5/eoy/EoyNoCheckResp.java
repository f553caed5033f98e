/*
 * Holds the reply to EoyNoCheckReq. It has the same serial, String code and message as the other
 * Eoy responses, but its data slot is typed EoyNoCheckRespData rather than EmptyData.
 */
package com.sd.quantum.ble.modelv5.eoy;

public class EoyNoCheckResp {
    private String requestSn;
    private String code;
    private String msg;
    /**
     * This is the only Eoy response body here that is not EmptyData, so a change to this type
     * changes what the reply can hold.
     */
    private EoyNoCheckRespData data;

    public EoyNoCheckResp(String requestSn, String code, String msg, EoyNoCheckRespData data) {
        this.requestSn = requestSn;
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public EoyNoCheckResp() {
    }

    public String getCode() {
        return code;
    }

    public EoyNoCheckRespData getData() {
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

    public void setData(EoyNoCheckRespData data) {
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
        // data is rendered by EoyNoCheckRespData's own toString, whatever that class defines.
        return "EoyNoCheckResp{" +
                "requestSn='" + requestSn + '\'' +
                ", code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
