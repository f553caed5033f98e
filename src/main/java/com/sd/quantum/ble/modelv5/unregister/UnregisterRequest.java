/*
 * Models a request to unregister, holding a request serial and a data payload. The no-argument
 * constructor fills both itself. The two-argument constructor and the setters store whatever they
 * are given.
 */
package com.sd.quantum.ble.modelv5.unregister;

import java.util.UUID;

public class UnregisterRequest {

    /**
     * data : {"realDelete":"true","source":"qbuds"}
     */

    private String requestSn;
    private UnregisterRequestData data;

    public UnregisterRequest() {
        // A random UUID has 36 characters in 8-4-4-4-12 hex groups, so stripping the four dashes
        // leaves a 32-character hex serial that differs for each new request.
        requestSn = UUID.randomUUID().toString().replaceAll("-","");
        data = new UnregisterRequestData();
    }

    public UnregisterRequestData getData() {
        return data;
    }

    public String getRequestSn() {
        return requestSn;
    }

    public void setData(UnregisterRequestData dataBeanX) {
        this.data = dataBeanX;
    }

    public void setRequestSn(String requestSn) {
        this.requestSn = requestSn;
    }

    @Override
    public String toString() {
        return "UnregisterRequest{" +
                "requestSn='" + requestSn + '\'' +
                ", data=" + data +
                '}';
    }

    public UnregisterRequest(String requestSn, UnregisterRequestData data) {
        this.requestSn = requestSn;
        this.data = data;
    }
}
