/*
 * Builds a verification-code request by pairing a serial with a VCodeReqData. Some constructors
 * take the serial from the caller. Others generate a 32-character hex serial from a random UUID
 * and build the data from account and language, plus the image-code fields when those are given.
 */
package com.sd.quantum.ble.modelv5.vcode;

import java.util.UUID;

/**
 * 短信验证码获取
 */
public class VCodeRequest {

    private String requestSn;
    private VCodeReqData data;

    public VCodeRequest() {
    }

    public VCodeReqData getData() {
        return data;
    }

    public String getRequestSn() {
        return requestSn;
    }

    public void setData(VCodeReqData data) {
        this.data = data;
    }

    public void setRequestSn(String requestSn) {
        this.requestSn = requestSn;
    }

    @Override
    public String toString() {
        return "VCodeRequest{" +
                "requestSn='" + requestSn + '\'' +
                ", data=" + data +
                '}';
    }

    public VCodeRequest(String requestSn, VCodeReqData data) {
        this.requestSn = requestSn;
        this.data = data;
    }

    /**
     * The caller supplies the serial here, and the data gets type "SMS" with no image-code fields.
     */
    public VCodeRequest(String requestSn, String account, String lang) {
        this.requestSn = requestSn;
        this.data = new VCodeReqData(account, lang);
    }

    public VCodeRequest(String account, String lang, String uuid, String imgcode) {
        // Dashes are stripped from the 36-character UUID to give a 32-character serial, then the
        // data is built with the image-code uuid and code.
        this.requestSn = UUID.randomUUID().toString().replaceAll("-", "");
        this.data = new VCodeReqData(account, lang, uuid, imgcode);
    }

    /**
     * Same serial generation as the image-code constructor, but uuid and imgcode stay null in the
     * data.
     */
    public VCodeRequest(String account, String lang) {
        this.requestSn = UUID.randomUUID().toString().replaceAll("-", "");
        this.data = new VCodeReqData(account, lang);
    }

}
