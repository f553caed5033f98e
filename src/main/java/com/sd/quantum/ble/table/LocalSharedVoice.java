/*
 * Stores one shared voice entry as a LitePal row. Its fields are a local path and host_path, a
 * uri_host, play and end times, a group_key_id, a voice_version, and a limit_type with its
 * limit_count, all held as strings. Only the implicit no-argument constructor exists, so records
 * are filled through setters that return this for chaining, apart from setPlay_time. toString
 * prints all twelve fields.
 */
package com.sd.quantum.ble.table;

import org.litepal.crud.LitePalSupport;

public class LocalSharedVoice extends LitePalSupport implements Comparable<LocalSharedVoice> {
    /**
     * Supplied by the caller; nothing in this class generates it.
     */
    private String uuid;
    private String name;
    /** 播放时长 */
    private String play_time;
    /**
     * Plain string with no format enforced here, kept apart from play_time and end_time.
     */
    private String date;
    /** 本地存储路径 */
    private String path;
    /**
     * Stored beside path and uri_host; nothing here combines them into a single location.
     */
    private String host_path;
    /** 结束时间 */
    private String end_time;
    /** 群组key的id */
    private String group_key_id;
    /** 语音版本号 */
    private String voice_version;
    /** 限制类型 */
    private String limit_type;
    /** 限制值 */
    private String limit_count;
    /**
     * Kept as its own string; no method here joins it with host_path.
     */
    private String uri_host;

    public String getDate() {
        return date;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getGroup_key_id() {
        return group_key_id;
    }

    public String getHost_path() {
        return host_path;
    }

    public String getLimit_count() {
        return limit_count;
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

    public String getPlay_time() {
        return play_time;
    }

    public String getUri_host() {
        return uri_host;
    }

    public String getUuid() {
        return uuid;
    }

    public String getVoice_version() {
        return voice_version;
    }

    public LocalSharedVoice setDate(String date) {
        this.date = date;
        return this;
    }

    public LocalSharedVoice setEnd_time(String end_time) {
        this.end_time = end_time;
        return this;
    }

    public LocalSharedVoice setGroup_key_id(String group_key_id) {
        this.group_key_id = group_key_id;
        return this;
    }

    public LocalSharedVoice setHost_path(String host_path) {
        this.host_path = host_path;
        return this;
    }

    /**
     * Takes the count as a string, e.g. "3", so a caller comparing it numerically must parse it
     * first; returns this.
     */
    public LocalSharedVoice setLimit_count(String limit_count) {
        this.limit_count = limit_count;
        return this;
    }

    public LocalSharedVoice setLimit_type(String limit_type) {
        this.limit_type = limit_type;
        return this;
    }

    public LocalSharedVoice setName(String name) {
        this.name = name;
        return this;
    }

    public LocalSharedVoice setPath(String path) {
        this.path = path;
        return this;
    }

    /**
     * Returns void, unlike the other setters here, so it cannot sit in the middle of a chain; call
     * it on its own or last.
     */
    public void setPlay_time(String play_time) {
        this.play_time = play_time;
    }

    public LocalSharedVoice setUri_host(String uri_host) {
        this.uri_host = uri_host;
        return this;
    }

    /**
     * Returns this, so new LocalSharedVoice().setUuid(u).setName(n).setPath(p) builds a record in
     * one expression.
     */
    public LocalSharedVoice setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public LocalSharedVoice setVoice_version(String voice_version) {
        this.voice_version = voice_version;
        return this;
    }

    @Override
    public String toString() {
        return "LocalSharedVoice{" +
                "uuid='" + uuid + '\'' +
                ", name='" + name + '\'' +
                ", play_time='" + play_time + '\'' +
                ", date='" + date + '\'' +
                ", path='" + path + '\'' +
                ", host_path='" + host_path + '\'' +
                ", end_time='" + end_time + '\'' +
                ", group_key_id='" + group_key_id + '\'' +
                ", voice_version='" + voice_version + '\'' +
                ", limit_type='" + limit_type + '\'' +
                ", limit_count='" + limit_count + '\'' +
                ", uri_host='" + uri_host + '\'' +
                '}';
    }


    @Override
    public int compareTo(LocalSharedVoice v) {
        return 0;
    }
}
