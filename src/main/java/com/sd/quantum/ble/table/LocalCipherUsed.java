/*
 * Stores one usage record for a seed as a LitePal row. The record refers to its seed by seed_uuid,
 * keeps a copy of seed_content, and holds a last_time, a used_count and a record_type.
 */
package com.sd.quantum.ble.table;

import org.litepal.crud.LitePalSupport;

/**
 * 密钥使用记录
 */
public class LocalCipherUsed extends LitePalSupport {

    private String uuid;
    private String seed_uuid;
    private String seed_content;
    private String last_time;// 最近使用时间
    private int used_count;
    private String record_type;

    /**
     * Leaves the Strings null and used_count at 0.
     */
    public LocalCipherUsed() {
    }

    public String getLast_time() {
        return last_time;
    }

    public String getRecord_type() {
        return record_type;
    }

    public String getSeed_content() {
        return seed_content;
    }

    public String getSeed_uuid() {
        return seed_uuid;
    }

    public int getUsed_count() {
        return used_count;
    }

    public String getUuid() {
        return uuid;
    }

    public LocalCipherUsed setLast_time(String last_time) {
        this.last_time = last_time;
        return this;
    }

    public LocalCipherUsed setRecord_type(String record_type) {
        this.record_type = record_type;
        return this;
    }

    public LocalCipherUsed setSeed_content(String seed_content) {
        this.seed_content = seed_content;
        return this;
    }

    public LocalCipherUsed setSeed_uuid(String seed_uuid) {
        this.seed_uuid = seed_uuid;
        return this;
    }

    /**
     * There is no method here that increments the count, so a new total has to be worked out
     * elsewhere and passed in.
     */
    public LocalCipherUsed setUsed_count(int used_count) {
        this.used_count = used_count;
        return this;
    }

    public LocalCipherUsed setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    /**
     * The five-argument form leaves record_type null; the six-argument form below sets it.
     */
    public LocalCipherUsed(String uuid, String seed_uuid, String seed_content, String last_time, int used_count) {
        this.uuid = uuid;
        this.seed_uuid = seed_uuid;
        this.seed_content = seed_content;
        this.last_time = last_time;
        this.used_count = used_count;
    }

    public LocalCipherUsed(String uuid, String seed_uuid, String seed_content, String last_time, int used_count, String record_type) {
        this.uuid = uuid;
        this.seed_uuid = seed_uuid;
        this.seed_content = seed_content;
        this.last_time = last_time;
        this.used_count = used_count;
        this.record_type = record_type;
    }
}
