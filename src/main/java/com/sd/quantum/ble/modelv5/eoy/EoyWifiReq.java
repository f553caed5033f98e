/*
 * Carries a Wi-Fi network name and password together with eoyno and requestSn; all four strings
 * are stored exactly as given.
 */
package com.sd.quantum.ble.modelv5.eoy;

public class EoyWifiReq {

    private String requestSn;
    private String eoyno;
    private String wifiName;
    private String wifiPass;

    /**
     * Nothing here checks the name or password for null or length; they are passed on unchanged.
     */
    public EoyWifiReq(String requestSn, String eoyno, String wifiName, String wifiPass) {
        this.requestSn = requestSn;
        this.eoyno = eoyno;
        this.wifiName = wifiName;
        this.wifiPass = wifiPass;
    }

    public EoyWifiReq() {
    }

    public String getEoyno() {
        return eoyno;
    }

    public String getRequestSn() {
        return requestSn;
    }

    public String getWifiName() {
        return wifiName;
    }

    public String getWifiPass() {
        return wifiPass;
    }

    public void setEoyno(String eoyno) {
        this.eoyno = eoyno;
    }

    public void setRequestSn(String requestSn) {
        this.requestSn = requestSn;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public void setWifiPass(String wifiPass) {
        this.wifiPass = wifiPass;
    }

    @Override
    public String toString() {
        // Every value is quoted, so an unset field appears as 'null' in the text.
        return "EoyWifiReq{" +
                "requestSn='" + requestSn + '\'' +
                ", eoyno='" + eoyno + '\'' +
                ", wifiName='" + wifiName + '\'' +
                ", wifiPass='" + wifiPass + '\'' +
                '}';
    }
}
