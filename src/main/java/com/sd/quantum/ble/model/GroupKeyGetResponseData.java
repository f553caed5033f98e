/*
 * Holds seven values of one response body: six strings and a list of CrossCspKey entries. They are
 * filled either through the all-arguments constructor or through the no-argument constructor
 * followed by setters. Nothing is validated or defaulted, so any field never set stays null.
 * Accessor names keep the underscores of their fields, so JavaBeans-style introspection reports
 * property names identical to the field names.
 */
package com.sd.quantum.ble.model;

import java.util.List;

public class GroupKeyGetResponseData {
    private String group_key_id;
    private String dec_key_tag;
    private String dec_key_sn;
    private String alg;
    private String group_key_cipher;
    private String session_key_hash;
    /**
     * Kept as the caller's own list reference, so later changes the caller makes to that list show
     * through getCross_csp_keys.
     */
    private List<CrossCspKey> cross_csp_keys;

    public GroupKeyGetResponseData() {
    }

    public String getAlg() {
        return alg;
    }

    public List<CrossCspKey> getCross_csp_keys() {
        return cross_csp_keys;
    }

    public String getDec_key_sn() {
        return dec_key_sn;
    }

    public String getDec_key_tag() {
        return dec_key_tag;
    }

    public String getGroup_key_cipher() {
        return group_key_cipher;
    }

    public String getGroup_key_id() {
        return group_key_id;
    }

    public String getSession_key_hash() {
        return session_key_hash;
    }

    public void setAlg(String alg) {
        this.alg = alg;
    }

    public void setCross_csp_keys(List<CrossCspKey> cross_csp_keys) {
        this.cross_csp_keys = cross_csp_keys;
    }

    public void setDec_key_sn(String dec_key_sn) {
        this.dec_key_sn = dec_key_sn;
    }

    public void setDec_key_tag(String dec_key_tag) {
        this.dec_key_tag = dec_key_tag;
    }

    public void setGroup_key_cipher(String group_key_cipher) {
        this.group_key_cipher = group_key_cipher;
    }

    public void setGroup_key_id(String group_key_id) {
        this.group_key_id = group_key_id;
    }

    public void setSession_key_hash(String session_key_hash) {
        this.session_key_hash = session_key_hash;
    }

    @Override
    public String toString() {
        // Built by string concatenation, so a null field prints as null. The list prints through
        // List.toString, which calls each CrossCspKey's toString.
        return "GroupKeyGetResponseData{" +
                "group_key_id='" + group_key_id + '\'' +
                ", dec_key_tag='" + dec_key_tag + '\'' +
                ", dec_key_sn='" + dec_key_sn + '\'' +
                ", alg='" + alg + '\'' +
                ", group_key_cipher='" + group_key_cipher + '\'' +
                ", session_key_hash='" + session_key_hash + '\'' +
                ", cross_csp_keys=" + cross_csp_keys +
                '}';
    }

    /**
     * Assigns the arguments in field order. All are strings except the last, so swapping two
     * string arguments still compiles.
     */
    public GroupKeyGetResponseData(String group_key_id, String dec_key_tag, String dec_key_sn, String alg,
                                   String group_key_cipher, String session_key_hash, List<CrossCspKey> cross_csp_keys) {
        this.group_key_id = group_key_id;
        this.dec_key_tag = dec_key_tag;
        this.dec_key_sn = dec_key_sn;
        this.alg = alg;
        this.group_key_cipher = group_key_cipher;
        this.session_key_hash = session_key_hash;
        this.cross_csp_keys = cross_csp_keys;
    }
}
