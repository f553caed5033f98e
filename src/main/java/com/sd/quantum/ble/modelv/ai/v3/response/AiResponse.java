/*
 * The fields have getters but no setters. Check getCode before reading getData, which holds a
 * chunk only for code 200.
 */
package com.sd.quantum.ble.modelv.ai.v3.response;

/**
 * One server-sent event of the AI chat stream: code 200 carries a chunk in data; any other code is
 * an error with its message.
 */
public class AiResponse {

    private int code;
    private String msg;
    private AiResponseData data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public AiResponseData getData() {
        return data;
    }
}
