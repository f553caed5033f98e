/*
 * Stores one LitePal row linking a mac_address to a cipher_uuid and its cipher_content under its
 * own uuid. Only the no-argument constructor exists, so records are built with the setters, each
 * of which returns this for chaining.
 */
package com.sd.quantum.ble.table;

import org.litepal.crud.LitePalSupport;

public class LocalEarbudCipher extends LitePalSupport implements Comparable<LocalEarbudCipher> {
    private String uuid;
    private String mac_address;
    private String cipher_uuid;
    private String cipher_content;

    /**
     * Leaves all four fields null.
     */
    public LocalEarbudCipher() {
    }

    public String getCipher_content() {
        return cipher_content;
    }

    public String getCipher_uuid() {
        return cipher_uuid;
    }

    public String getMac_address() {
        return mac_address;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Returns this, so new
     * LocalEarbudCipher().setMac_address(m).setCipher_uuid(c).setCipher_content(t) builds a full
     * record in one expression.
     */
    public LocalEarbudCipher setCipher_content(String cipher_content) {
        this.cipher_content = cipher_content;
        return this;
    }

    public LocalEarbudCipher setCipher_uuid(String cipher_uuid) {
        this.cipher_uuid = cipher_uuid;
        return this;
    }

    public LocalEarbudCipher setMac_address(String mac_address) {
        this.mac_address = mac_address;
        return this;
    }

    public LocalEarbudCipher setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    @Override
    public int compareTo(LocalEarbudCipher e) {
        return 0;
    }
}
