/*
 * Holder for five String fields, key_tag, key_sn, random_b, random_a and mac_ab, that AuthRequest
 * carries as its auth member. Each field has a getter and setter, and toString prints all five.
 */
package com.sd.quantum.ble.model;

public class AuthInfo {
    private String key_tag;
    private String key_sn;
    private String random_b;
    private String random_a;
    private String mac_ab;

    public String getKey_sn() {
        return key_sn;
    }

    public String getKey_tag() {
        return key_tag;
    }

    public String getMac_ab() {
        return mac_ab;
    }

    public String getRandom_a() {
        return random_a;
    }

    public String getRandom_b() {
        return random_b;
    }

    public void setKey_sn(String key_sn) {
        this.key_sn = key_sn;
    }

    public void setKey_tag(String key_tag) {
        this.key_tag = key_tag;
    }

    public void setMac_ab(String mac_ab) {
        this.mac_ab = mac_ab;
    }

    public void setRandom_a(String random_a) {
        this.random_a = random_a;
    }

    public void setRandom_b(String random_b) {
        this.random_b = random_b;
    }

    /**
     * Argument order is key_tag, key_sn, random_b, random_a, mac_ab. All five are Strings, so
     * swapped arguments still compile.
     */
    public AuthInfo(String key_tag, String key_sn, String random_b, String random_a, String mac_ab) {
        this.key_tag = key_tag;
        this.key_sn = key_sn;
        this.random_b = random_b;
        this.random_a = random_a;
        this.mac_ab = mac_ab;
    }
    public AuthInfo() {
    }

    @Override
    public String toString() {
        return "AuthInfo{" +
                "key_tag='" + key_tag + '\'' +
                ", key_sn='" + key_sn + '\'' +
                ", random_b='" + random_b + '\'' +
                ", random_a='" + random_a + '\'' +
                ", mac_ab='" + mac_ab + '\'' +
                '}';
    }
}
