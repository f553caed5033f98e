package com.sd.quantum.ble.modelv.channel;

import java.util.List;

/**
 * Reply of the channel function list: which functions the app shows for its channel and version.
 */
public class FuncResp {

    private String requestSn;
    private String code;
    private String msg;
    private List<FuncItem> data;

    public FuncResp() {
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

    public List<FuncItem> getData() {
        return data;
    }
}
