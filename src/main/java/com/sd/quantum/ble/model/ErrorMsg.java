package com.sd.quantum.ble.model;

/**
 * The code and message of a QSSP reply whose body is not the expected response.
 */
public class ErrorMsg {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
