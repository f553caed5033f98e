/*
 * LitePal-backed record of one voice recording. It holds a name, a duration, time and date
 * strings, a file path and a send_to integer. It also has fields for an encrypted form (cipher
 * uuid, content and type), a plain-file path, and playback limits by count, time and type. The
 * limit fields are strings, so their numeric meaning is left to the code that reads them. Unlike
 * LocalSpeechText, it does not override equals or hashCode, so two rows with the same uuid are
 * distinct objects in sets and maps. Setters return this for chaining.
 */
package com.sd.quantum.ble.table;

import org.litepal.crud.LitePalSupport;

public class LocalVoiceFile extends LitePalSupport implements Comparable<LocalVoiceFile>{
    private String uuid;
    private String name;
    private long duration;
    private String time;
    private String path;
    private String date;
    private int send_to;

    /**
     * A field separate from uuid; nothing in this class links the two values.
     */
    private String cipher_uuid;

    /**
     * 加密内容
     */
    private String cipher_content;

    /**
     * 加密类型
     */
    private String cipher_type;

    //明文路径
    private String plain_path;

    //播放次数限制
    private String limit_count;
    //播放时间限制
    private String limit_time;
    //播放限制类型
    private String limit_type;


    public LocalVoiceFile() {

    }

    /**
     * Leaves uuid and date null and send_to 0; the int duration widens into the long field.
     */
    public LocalVoiceFile(String name, int duration, String time, String path) {
        this.name = name;
        this.duration = duration;
        this.time = time;
        this.path = path;
    }


    /**
     * The int duration widens to long, so a duration beyond Integer.MAX_VALUE can only be stored
     * through setDuration.
     */
    public LocalVoiceFile(String uuid, String name, int duration, String time, String path, int send_to) {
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

    public String getLimit_count() {
        return limit_count;
    }

    public String getLimit_time() {
        return limit_time;
    }

    public String getLimit_type() {
        return limit_type;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getPlain_path() {
        return plain_path;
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

    public LocalVoiceFile setCipher_content(String cipher_content) {
        this.cipher_content = cipher_content;
        return this;
    }

    public LocalVoiceFile setCipher_type(String cipher_type) {
        this.cipher_type = cipher_type;
        return this;
    }

    public LocalVoiceFile setCipher_uuid(String cipher_uuid) {
        this.cipher_uuid = cipher_uuid;
        return this;
    }

    public LocalVoiceFile setDate(String date) {
        this.date = date;
        return this;
    }

    /**
     * Takes a long, unlike the constructors, which accept only int durations.
     */
    public LocalVoiceFile setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public LocalVoiceFile setLimit_count(String limit_count) {
        this.limit_count = limit_count;
        return this;
    }

    public LocalVoiceFile setLimit_time(String limit_time) {
        this.limit_time = limit_time;
        return this;
    }

    public LocalVoiceFile setLimit_type(String limit_type) {
        this.limit_type = limit_type;
        return this;
    }

    public LocalVoiceFile setName(String name) {
        this.name = name;
        return this;
    }

    public LocalVoiceFile setPath(String path) {
        this.path = path;
        return this;
    }

    public LocalVoiceFile setPlain_path(String plain_path) {
        this.plain_path = plain_path;
        return this;
    }

    public LocalVoiceFile setSend_to(int send_to) {
        this.send_to = send_to;
        return this;
    }

    public LocalVoiceFile setTime(String time) {
        this.time = time;
        return this;
    }

    public LocalVoiceFile setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    @Override
    public int compareTo(LocalVoiceFile o) {
        // Zero for every pair, so natural ordering keeps a list in its existing order under a
        // stable sort.
        return 0;
    }
}
