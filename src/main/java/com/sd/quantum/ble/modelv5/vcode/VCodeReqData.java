/*
 * Holds the fields of a verification-code request: type, account, language, and an optional
 * image-code uuid and code.
 */
package com.sd.quantum.ble.modelv5.vcode;

/**
 * type 类型，默认 SMS
 * account 账号
 * lang 国家语言
 * uuid 验证码uuid
 * imgcode 验证码
 */
public class VCodeReqData {
    /**
     * Only the no-argument constructor relies on this initializer. The other constructors set type
     * explicitly.
     */
    private String type = "SMS";
    private String account;
    private String lang;
    private String uuid;
    private String imgcode;

    public VCodeReqData() {
    }

    /**
     * The only constructor that lets the caller choose type, so a null argument here leaves type
     * null.
     */
    public VCodeReqData(String type, String account, String lang) {
        this.type = type;
        this.account = account;
        this.lang = lang;
    }

    /**
     * Carries the image-code uuid and code alongside the account. The type is fixed to "SMS".
     */
    public VCodeReqData(String account, String lang, String uuid, String imgcode) {
        this.type = "SMS";
        this.account = account;
        this.lang = lang;
        this.uuid = uuid;
        this.imgcode = imgcode;
    }

    public VCodeReqData(String account, String lang) {
        this.type = "SMS";
        this.account = account;
        this.lang = lang;
    }
}
