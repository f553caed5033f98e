/*
 * LitePal-backed record with the same base fields as LocalVoiceFile: name, a duration, time and
 * date strings, a path, send_to and the three cipher fields. It lacks the plain path and the
 * playback limits. equals and hashCode are not overridden, so equality is by identity. Setters
 * return this so the fields can be chained.
 */
package com.sd.quantum.ble.table;

import org.litepal.crud.LitePalSupport;

public class LocalWavFile extends LitePalSupport implements Comparable<LocalWavFile>{
    private String uuid;
    private String name;
    private long duration;
    private String time;
    private String path;
    private String date;
    private int send_to;

    private String cipher_uuid;

    /**
     * 加密内容
     */
    private String cipher_content;
    /**
     * 加密类型
     */
    private String cipher_type;

    public LocalWavFile() {

    }

    /**
     * Sets only name, duration, time and path; uuid, date and the cipher fields stay null and
     * send_to stays 0.
     */
    public LocalWavFile(String name, int duration, String time, String path) {
        this.name = name;
        this.duration = duration;
        this.time = time;
        this.path = path;
    }


    /**
     * Widens the int duration into the long field; a duration above Integer.MAX_VALUE needs
     * setDuration.
     */
    public LocalWavFile(String uuid, String name, int duration, String time, String path, int send_to) {
        this.uuid = uuid;
        this.name = name;
        this.duration = duration;
        this.time = time;
        this.path = path;
        this.send_to = send_to;
    }

    public String getCipher_content() {
        return cipher_content;
    }

    public String getCipher_type() {
        return cipher_type;
    }

    public String getCipher_uuid() {
        return cipher_uuid;
    }

    public String getDate() {
        return date;
    }

    public long getDuration() {
        return duration;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getSend_to() {
        return send_to;
    }

    public String getTime() {
        return time;
    }

    public String getUuid() {
        return uuid;
    }

    public LocalWavFile setCipher_content(String cipher_content) {
        this.cipher_content = cipher_content;
        return this;
    }

    public LocalWavFile setCipher_type(String cipher_type) {
        this.cipher_type = cipher_type;
        return this;
    }

    public LocalWavFile setCipher_uuid(String cipher_uuid) {
        this.cipher_uuid = cipher_uuid;
        return this;
    }

    public LocalWavFile setDate(String date) {
        this.date = date;
        return this;
    }

    /**
     * Accepts the full long range, unlike the constructors, which take int.
     */
    public LocalWavFile setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public LocalWavFile setName(String name) {
        this.name = name;
        return this;
    }

    public LocalWavFile setPath(String path) {
        this.path = path;
        return this;
    }

    public LocalWavFile setSend_to(int send_to) {
        this.send_to = send_to;
        return this;
    }

    public LocalWavFile setTime(String time) {
        this.time = time;
        return this;
    }

    public LocalWavFile setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    @Override
    public int compareTo(LocalWavFile o) {
        // Returns 0 for every pair, so Collections.sort keeps the given order.
        return 0;
    }
}
