package com.sd.quantum.ble.modelv.meeting;

/**
 * Reply to a meeting create: code "200" with the new group's id in data.
 */
public class CreateResp {
    private String requestSn;
    private String code;
    private String msg;
    private CreateRespData data;

    public String getRequestSn() {
        return requestSn;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public CreateRespData getData() {
        return data;
    }
}
