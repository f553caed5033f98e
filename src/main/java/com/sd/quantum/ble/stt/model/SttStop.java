/*
 * Request object with defaults for the wav.end command, whose data JSON text sets is_speaking
 * false. It has the same four-field shape as SttStart and SttSilent but its own default
 * request_sn.
 */
package com.sd.quantum.ble.stt.model;

public class SttStop {
    private String request_sn = "123";
    private String cmd = "wav.end";
    private String client_name = "qbuds_android";
    /**
     * Kept as JSON text. SttStopData is the typed form of the same flag.
     */
    private String data = "{\"is_speaking\": false}";

    public SttStop() {
    }

    public String getClient_name() {
        return client_name;
    }

    public String getCmd() {
        return cmd;
    }

    public String getData() {
        return data;
    }

    public String getRequest_sn() {
        return request_sn;
    }

    public void setClient_name(String client_name) {
        this.client_name = client_name;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setRequest_sn(String request_sn) {
        this.request_sn = request_sn;
    }

    @Override
    public String toString() {
        return "SttStop{" +
                "request_sn='" + request_sn + '\'' +
                ", cmd='" + cmd + '\'' +
                ", client_name='" + client_name + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Replaces all four defaults as given, with no checks.
     */
    public SttStop(String request_sn, String cmd, String client_name, String data) {
        this.request_sn = request_sn;
        this.cmd = cmd;
        this.client_name = client_name;
        this.data = data;
    }
}
