/*
 * Stores one LitePal row that pairs a src_path with a decrypt_path and an md5_hex value, under a
 * uuid with string creation and update times. A record is either filled through setters that
 * return this and then saved through the LitePalSupport base, or built in one step by the
 * six-argument constructor. toString lists all six fields for logging.
 */
package com.sd.quantum.ble.table;

import org.litepal.crud.LitePalSupport;

public class LocalDecryptFile extends LitePalSupport {

    /**
     * Supplied by the caller; nothing in this class generates it.
     */
    private String uuid;
    private String create_time;
    private String update_time;
    private String src_path;
    /**
     * Held as whatever text the caller passes; this class neither computes nor checks it against
     * the file at src_path.
     */
    private String md5_hex;
    private String decrypt_path;

    /**
     * Leaves every field null; fill it through the chained setters.
     */
    public LocalDecryptFile() {
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getDecrypt_path() {
        return decrypt_path;
    }

    public String getMd5_hex() {
        return md5_hex;
    }

    public String getSrc_path() {
        return src_path;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Like each setter here, returns this so calls can be chained, e.g. new
     * LocalDecryptFile().setUuid(u).setSrc_path(p).setDecrypt_path(d).
     */
    public LocalDecryptFile setCreate_time(String create_time) {
        this.create_time = create_time;
        return this;
    }

    public LocalDecryptFile setDecrypt_path(String decrypt_path) {
        this.decrypt_path = decrypt_path;
        return this;
    }

    public LocalDecryptFile setMd5_hex(String md5_hex) {
        this.md5_hex = md5_hex;
        return this;
    }

    public LocalDecryptFile setSrc_path(String src_path) {
        this.src_path = src_path;
        return this;
    }

    public LocalDecryptFile setUpdate_time(String update_time) {
        this.update_time = update_time;
        return this;
    }

    public LocalDecryptFile setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    @Override
    public String toString() {
        return "LocalDecryptFile{" +
                "uuid='" + uuid + '\'' +
                ", create_time='" + create_time + '\'' +
                ", update_time='" + update_time + '\'' +
                ", src_path='" + src_path + '\'' +
                ", md5_hex='" + md5_hex + '\'' +
                ", decrypt_path='" + decrypt_path + '\'' +
                '}';
    }

    /**
     * Copies all six values unchanged; no field is derived or validated.
     */
    public LocalDecryptFile(String uuid, String create_time, String update_time, String src_path, String md5_hex, String decrypt_path) {
        this.uuid = uuid;
        this.create_time = create_time;
        this.update_time = update_time;
        this.src_path = src_path;
        this.md5_hex = md5_hex;
        this.decrypt_path = decrypt_path;
    }
}
