/*
 * Pairs a csp_id with a key_block string, both held as given. It has getters, setters, a toString
 * that prints both in full, and a constructor that takes them in declaration order.
 */
package com.sd.quantum.ble.model;

public class CrossCspKey {

    public CrossCspKey(){}

    private String csp_id;
    private String key_block;

    public String getCsp_id() {
        return csp_id;
    }

    public String getKey_block() {
        return key_block;
    }

    public void setCsp_id(String csp_id) {
        this.csp_id = csp_id;
    }

    public void setKey_block(String key_block) {
        this.key_block = key_block;
    }

    @Override
    public String toString() {
        return "CrossCspKey{" +
                "csp_id='" + csp_id + '\'' +
                ", key_block='" + key_block + '\'' +
                '}';
    }

    public CrossCspKey(String csp_id, String key_block) {
        this.csp_id = csp_id;
        this.key_block = key_block;
    }
}
