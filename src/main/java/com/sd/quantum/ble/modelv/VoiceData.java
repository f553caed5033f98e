/*
 * Describes one saved entry, either a voice recording or a text input: identity, name, duration,
 * time and date strings, file path, cipher fields, limit fields, a send_to target and an entry
 * type. Equality and hashing use only uuid, so two entries with the same uuid count as one in sets
 * and maps. Setters return this so calls can be chained, for example new
 * VoiceData().setUuid(id).setName(n).setSend_to(1).
 */
package com.sd.quantum.ble.modelv;

import java.util.Objects;

public class VoiceData {
    private String uuid;
    private String name;
    /**
     * Stored as long while both constructors take an int, which is widened on assignment; only
     * setDuration accepts the full long range.
     */
    private long duration;
    private String time;
    private String date;
    private String path;
    private String cipher_uuid;// 加密uuid
    private String cipher_content;// 加密内容
    /**
     * Kept as a string, so the codes compare as text such as "0" or "1", not as numbers.
     */
    private String cipher_type;// 加密类型，0原文，1朝露算法
    private String limit_type;// 限制类型
    /**
     * limit_count and limit_time are strings; nothing here parses or checks them.
     */
    private String limit_count;// 限制初始次数
    private String limit_time;// 限制初始日期
    /**
     * Defaults to 0, the local target, when no constructor or setter sets it.
     */
    private int send_to;// （0本地、1手环、2粘贴板,3屏幕解密）
    private String type;// 语音录音（“voiceRecord”）  文字输入（“textInput”）
    public VoiceData() {
    }

    /**
     * Leaves uuid null and send_to 0, so such an object equals any other VoiceData whose uuid is
     * also null.
     */
    public VoiceData(String name, int duration, String time, String path) {
        this.name = name;
        this.duration = duration;
        this.time = time;
        this.path = path;
    }

    public VoiceData(String uuid, String name, int duration, String time, String path, int send_to) {
        this.uuid = uuid;
        this.name = name;
        this.duration = duration;
        this.time = time;
        this.path = path;
        this.send_to = send_to;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass test means an instance of a subclass never equals a plain VoiceData, even
        // with the same uuid.
        if (o == null || getClass() != o.getClass()) return false;
        VoiceData voiceData = (VoiceData) o;
        // Objects.equals treats two null uuids as equal, so all entries without a uuid collapse
        // into one in a HashSet.
        return Objects.equals(uuid, voiceData.uuid);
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

    public int getSend_to() {
        return send_to;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public int hashCode() {
        // Hashes uuid alone to stay consistent with equals; a null uuid gives the fixed hash 31
        // from Objects.hash.
        return Objects.hash(uuid);
    }

    /**
     * Each setter in this class returns this for chaining, unlike the void setters of the other
     * beans.
     */
    public VoiceData setCipher_content(String cipher_content) {
        this.cipher_content = cipher_content;
        return this;
    }

    public VoiceData setCipher_type(String cipher_type) {
        this.cipher_type = cipher_type;
        return this;
    }

    public VoiceData setCipher_uuid(String cipher_uuid) {
        this.cipher_uuid = cipher_uuid;
        return this;
    }

    public VoiceData setDate(String date) {
        this.date = date;
        return this;
    }

    public VoiceData setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public VoiceData setLimit_count(String limit_count) {
        this.limit_count = limit_count;
        return this;
    }

    public VoiceData setLimit_time(String limit_time) {
        this.limit_time = limit_time;
        return this;
    }

    public VoiceData setLimit_type(String limit_type) {
        this.limit_type = limit_type;
        return this;
    }

    public VoiceData setName(String name) {
        this.name = name;
        return this;
    }

    public VoiceData setPath(String path) {
        this.path = path;
        return this;
    }

    public VoiceData setSend_to(int send_to) {
        this.send_to = send_to;
        return this;
    }

    public VoiceData setTime(String time) {
        this.time = time;
        return this;
    }

    public VoiceData setType(String type) {
        this.type = type;
        return this;
    }

    /**
     * Changing uuid changes equality and hash, so an object held in a HashSet or as a HashMap key
     * should be removed before this call and added back after it.
     */
    public VoiceData setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    @Override
    public String toString() {
        return "VoiceData{" +
                "uuid='" + uuid + '\'' +
                ", name='" + name + '\'' +
                ", duration=" + duration +
                ", time='" + time + '\'' +
                ", date='" + date + '\'' +
                ", path='" + path + '\'' +
                ", cipher_uuid='" + cipher_uuid + '\'' +
                ", cipher_content='" + cipher_content + '\'' +
                ", cipher_type='" + cipher_type + '\'' +
                ", limit_type='" + limit_type + '\'' +
                ", limit_count='" + limit_count + '\'' +
                ", limit_time='" + limit_time + '\'' +
                ", send_to=" + send_to +
                ", type='" + type + '\'' +
                '}';
    }
}
