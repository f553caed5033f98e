/*
 * Stores one LitePal row for a file entry: name, path, encrypt_path and shared_uuid under a uuid,
 * with string timestamps. Setters return this so a record can be filled in one chain. The
 * six-argument constructor fills every field but one.
 */
package com.sd.quantum.ble.table;

import org.litepal.crud.LitePalSupport;

public class LocalFileAdded extends LitePalSupport {
    private String uuid;
    private String name;
    private String path;
    private String encrypt_path;
    /**
     * Filled only through setShared_uuid, since no constructor takes it; it stays null otherwise.
     */
    private String shared_uuid;
    private String create_time;
    private String update_time;

    /**
     * Leaves every field null.
     */
    public LocalFileAdded() {
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getEncrypt_path() {
        return encrypt_path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getShared_uuid() {
        return shared_uuid;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Returns this, like each setter here, e.g. new
     * LocalFileAdded().setName(n).setPath(p).setEncrypt_path(e).
     */
    public LocalFileAdded setCreate_time(String create_time) {
        this.create_time = create_time;
        return this;
    }

    public LocalFileAdded setEncrypt_path(String encrypt_path) {
        this.encrypt_path = encrypt_path;
        return this;
    }

    public LocalFileAdded setName(String name) {
        this.name = name;
        return this;
    }

    public LocalFileAdded setPath(String path) {
        this.path = path;
        return this;
    }

    public LocalFileAdded setShared_uuid(String shared_uuid) {
        this.shared_uuid = shared_uuid;
        return this;
    }

    public LocalFileAdded setUpdate_time(String update_time) {
        this.update_time = update_time;
        return this;
    }

    public LocalFileAdded setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    @Override
    public String toString() {
        return "LocalFileAdded{" +
                "uuid='" + uuid + '\'' +
                ", name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", encrypt_path='" + encrypt_path + '\'' +
                ", create_time='" + create_time + '\'' +
                ", update_time='" + update_time + '\'' +
                '}';
    }

    /**
     * Copies the six given values unchanged; nothing is generated, so the caller supplies uuid and
     * both times.
     */
    public LocalFileAdded(String uuid, String name, String path, String encrypt_path, String create_time, String update_time) {
        this.uuid = uuid;
        this.name = name;
        this.path = path;
        this.encrypt_path = encrypt_path;
        this.create_time = create_time;
        this.update_time = update_time;
    }
}
