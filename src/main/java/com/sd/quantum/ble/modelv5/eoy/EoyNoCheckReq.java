/*
 * Carries only a request serial and an eoyno value; EoyNoCheckResp holds the matching reply with
 * an EoyNoCheckRespData body.
 */
package com.sd.quantum.ble.modelv5.eoy;

public class EoyNoCheckReq {

    private String requestSn;
    private String eoyno;

    /**
     * Both values are stored as given, with no null or format check.
     */
    public EoyNoCheckReq(String requestSn, String eoyno) {
        this.requestSn = requestSn;
        this.eoyno = eoyno;
    }

    public EoyNoCheckReq() {
    }

    public String getEoyno() {
        return eoyno;
    }

    public String getRequestSn() {
        return requestSn;
    }

    public void setEoyno(String eoyno) {
        this.eoyno = eoyno;
    }

    public void setRequestSn(String requestSn) {
        this.requestSn = requestSn;
    }

    @Override
    public String toString() {
        return "EoyNoCheckReq{" +
                "requestSn='" + requestSn + '\'' +
                ", eoyno='" + eoyno + '\'' +
                '}';
    }
}
