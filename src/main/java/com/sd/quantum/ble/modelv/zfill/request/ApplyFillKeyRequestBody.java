/*
 * Holds the eight string fields of the ApplyFillKeyRequest payload, among them two public keys, an
 * algorithm, a key serial number and length, an apply type and last_fill_key. No value is parsed
 * or checked, so lengths and types travel as text and unset fields stay null.
 */
package com.sd.quantum.ble.modelv.zfill.request;

public class ApplyFillKeyRequestBody {
    private String apply_token;
    private String enc_public_key;
    private String pqc_public_key;
    private String alg;
    private String key_sn;
    /**
     * Held as text, not a number. A numeric length such as ZFillConstant.FILL_CIPHER_SIZE would be
     * set as "10240" through String.valueOf.
     */
    private String key_len;
    private String apply_type;
    /**
     * Stays null unless set; toString then prints it as the text null.
     */
    private String last_fill_key;

    public ApplyFillKeyRequestBody() {
    }

    public String getAlg() {
        return alg;
    }

    public String getApply_token() {
        return apply_token;
    }

    public String getApply_type() {
        return apply_type;
    }

    public String getEnc_public_key() {
        return enc_public_key;
    }

    public String getKey_len() {
        return key_len;
    }

    public String getKey_sn() {
        return key_sn;
    }

    public String getLast_fill_key() {
        return last_fill_key;
    }

    public String getPqc_public_key() {
        return pqc_public_key;
    }

    public void setAlg(String alg) {
        this.alg = alg;
    }

    public void setApply_token(String apply_token) {
        this.apply_token = apply_token;
    }

    public void setApply_type(String apply_type) {
        this.apply_type = apply_type;
    }

    public void setEnc_public_key(String enc_public_key) {
        this.enc_public_key = enc_public_key;
    }

    public void setKey_len(String key_len) {
        this.key_len = key_len;
    }

    public void setKey_sn(String key_sn) {
        this.key_sn = key_sn;
    }

    public void setLast_fill_key(String last_fill_key) {
        this.last_fill_key = last_fill_key;
    }

    public void setPqc_public_key(String pqc_public_key) {
        this.pqc_public_key = pqc_public_key;
    }

    @Override
    public String toString() {
        return "ApplyFillKeyRequestBody{" +
                "apply_token='" + apply_token + '\'' +
                ", enc_public_key='" + enc_public_key + '\'' +
                ", pqc_public_key='" + pqc_public_key + '\'' +
                ", alg='" + alg + '\'' +
                ", key_sn='" + key_sn + '\'' +
                ", key_len='" + key_len + '\'' +
                ", apply_type='" + apply_type + '\'' +
                ", last_fill_key='" + last_fill_key + '\'' +
                '}';
    }

    /**
     * All eight parameters are strings in field order, so a swapped pair such as key_sn and
     * key_len compiles without error; check the order at each call.
     */
    public ApplyFillKeyRequestBody(String apply_token, String enc_public_key, String pqc_public_key, String alg, String key_sn, String key_len, String apply_type, String last_fill_key) {
        this.apply_token = apply_token;
        this.enc_public_key = enc_public_key;
        this.pqc_public_key = pqc_public_key;
        this.alg = alg;
        this.key_sn = key_sn;
        this.key_len = key_len;
        this.apply_type = apply_type;
        this.last_fill_key = last_fill_key;
    }
}
