/*
 * Carries only a request serial number. The single constructor requires it, so there is no
 * no-argument constructor, and setRequest_sn can replace the value later.
 */
package com.sd.quantum.ble.modelv.zfill.request;

public class CspInfoRequest {
    private String request_sn;

    public CspInfoRequest(String request_sn) {
        this.request_sn = request_sn;
    }

    public String getRequest_sn() {
        return request_sn;
    }

    public void setRequest_sn(String request_sn) {
        this.request_sn = request_sn;
    }

    @Override
    public String toString() {
        return "CspInfoRequest{" +
                "request_sn='" + request_sn + '\'' +
                '}';
    }
}
