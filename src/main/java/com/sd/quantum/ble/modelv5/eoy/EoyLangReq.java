/*
 * Carries a request that sets a source and a target language, as free strings, together with eoyno
 * and requestSn.
 */
package com.sd.quantum.ble.modelv5.eoy;

//  设置语言
public class EoyLangReq {

    private String requestSn;
    private String eoyno;
    /**
     * Nothing links sourceLang to targetLang. Either may be null, the two may be equal, and both
     * are stored exactly as given.
     */
    private String sourceLang;
    private String targetLang;

    public EoyLangReq(String requestSn, String eoyno, String sourceLang, String targetLang) {
        this.requestSn = requestSn;
        this.eoyno = eoyno;
        this.sourceLang = sourceLang;
        this.targetLang = targetLang;
    }

    public EoyLangReq() {
    }

    public String getEoyno() {
        return eoyno;
    }

    public String getRequestSn() {
        return requestSn;
    }

    public String getSourceLang() {
        return sourceLang;
    }

    public String getTargetLang() {
        return targetLang;
    }

    public void setEoyno(String eoyno) {
        this.eoyno = eoyno;
    }

    public void setRequestSn(String requestSn) {
        this.requestSn = requestSn;
    }

    public void setSourceLang(String sourceLang) {
        this.sourceLang = sourceLang;
    }

    public void setTargetLang(String targetLang) {
        this.targetLang = targetLang;
    }

    @Override
    public String toString() {
        // Every value is quoted, so an unset field appears as 'null' in the text.
        return "EoyLangReq{" +
                "requestSn='" + requestSn + '\'' +
                ", eoyno='" + eoyno + '\'' +
                ", sourceLang='" + sourceLang + '\'' +
                ", targetLang='" + targetLang + '\'' +
                '}';
    }
}
