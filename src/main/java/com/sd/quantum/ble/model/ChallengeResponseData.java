/*
 * Stores three strings from a challenge reply (key_tag, key_sn and random_b) with getters, setters
 * and a toString that prints all three in full. Values are kept exactly as given, with no format
 * or length check.
 */
package com.sd.quantum.ble.model;

public class ChallengeResponseData {
    private  String key_tag;
    private String key_sn;
    private String random_b;

    public String getKey_sn() {
        return key_sn;
    }

    public String getKey_tag() {
        return key_tag;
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

    public void setRandom_b(String random_b) {
        this.random_b = random_b;
    }

    @Override
    public String toString() {
        return "ChallengeResponseData{" +
                "key_tag='" + key_tag + '\'' +
                ", key_sn='" + key_sn + '\'' +
                ", random_b='" + random_b + '\'' +
                '}';
    }
}
