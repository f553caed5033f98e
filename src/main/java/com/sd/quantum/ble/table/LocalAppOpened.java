/*
 * Keeps one LitePal row per recorded opening, pairing a package name with the time it was opened,
 * both stored as text.
 */
package com.sd.quantum.ble.table;

import org.litepal.crud.LitePalSupport;

/**
 * 最近打开软件运行的
 */
public class LocalAppOpened extends LitePalSupport {

    private String uuid;
    private String pack_name;
    private String open_time;

    /**
     * Leaves the three fields null for filling through the chained setters.
     */
    public LocalAppOpened() {
    }

    public String getOpen_time() {
        return open_time;
    }

    public String getPack_name() {
        return pack_name;
    }

    public String getUuid() {
        return uuid;
    }

    public LocalAppOpened setOpen_time(String open_time) {
        this.open_time = open_time;
        return this;
    }

    public LocalAppOpened setPack_name(String pack_name) {
        this.pack_name = pack_name;
        return this;
    }

    public LocalAppOpened setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    @Override
    public String toString() {
        return "LocalAppOpened{" +
                "uuid='" + uuid + '\'' +
                ", pack_name='" + pack_name + '\'' +
                ", open_time='" + open_time + '\'' +
                '}';
    }

    /**
     * Copies the three values as given; since open_time is a String, its format is whatever the
     * creator of the row passes.
     */
    public LocalAppOpened(String uuid, String pack_name, String open_time) {
        this.uuid = uuid;
        this.pack_name = pack_name;
        this.open_time = open_time;
    }
}
