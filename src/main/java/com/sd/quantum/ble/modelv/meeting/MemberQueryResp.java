package com.sd.quantum.ble.modelv.meeting;

/**
 * Reply to a member query: the member's groups with their states in data.
 */
public class MemberQueryResp {
    private String requestSn;
    private String code;
    private String msg;
    private MemberQueryRespData data;

    public String getRequestSn() {
        return requestSn;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public MemberQueryRespData getData() {
        return data;
    }
}
