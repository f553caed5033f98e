/*
 * Request object with defaults for the qasr.init command. Its data field holds the stream settings
 * as ready-made JSON text with is_speaking false. It has the same shape as SttStart and differs
 * only in that flag, so any edit to data must keep it valid JSON.
 */
package com.sd.quantum.ble.stt.model;

public class SttSilent {
    private String request_sn = "369";
    private String cmd = "qasr.init";
    private String client_name = "qbuds_android";
    /**
     * The settings match SttStart's default except that is_speaking is false: 2pass mode, PCM
     * format, chunk_size [5,10,5], audio_fs 16000 and itn true.
     */
    private String data = "{\"mode\":\"2pass\",\"wav_name\":\"android\",\"is_speaking\":false,\"wav_format\":\"PCM\",\"chunk_size\":[5,10,5],\"audio_fs\":16000,\"itn\":true}";

    public SttSilent() {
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
        return "SttStart{" +
                "request_sn='" + request_sn + '\'' +
                ", cmd='" + cmd + '\'' +
                ", client_name='" + client_name + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Replaces all four defaults. data is kept as raw text, so it should be a JSON string like the
     * default.
     */
    public SttSilent(String request_sn, String cmd, String client_name, String data) {
        this.request_sn = request_sn;
        this.cmd = cmd;
        this.client_name = client_name;
        this.data = data;
    }
}
