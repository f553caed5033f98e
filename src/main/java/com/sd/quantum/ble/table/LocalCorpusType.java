/*
 * Holds one corpus category as a LitePal table row: LitePalSupport maps the private fields to
 * columns and supplies the persistence calls, while the getters and setters give plain access to
 * each field. The two-argument constructor fills in the identity and both timestamps by itself.
 * The five-argument constructor copies every value exactly as given.
 */
package com.sd.quantum.ble.table;

import java.util.UUID;

import org.litepal.crud.LitePalSupport;

import unnamed.TimeFormatter;

public class LocalCorpusType extends LitePalSupport implements Comparable<LocalCorpusType>{

    /**
     * Kept as a string. Only the two-argument constructor generates it; the other constructors
     * take it from the caller or leave it null.
     */
    private String uuid;
    /**语料分类的code*/
    private String code;
    /**语料分类的name*/
    private String name;
    /**创建时间*/
    private String create_time;
    /**更新时间*/
    private String update_time;

    public LocalCorpusType(String uuid, String code, String name, String create_time, String update_time) {
        this.uuid = uuid;
        this.code = code;
        this.name = name;
        this.create_time = create_time;
        this.update_time = update_time;
    }

    public LocalCorpusType(String code, String name) {
        // A random UUID prints as 36 characters in 8-4-4-4-12 groups, and stripping the four
        // hyphens leaves a 32-character hex string.
        this.uuid = UUID.randomUUID().toString().replaceAll("-", "");
        this.code = code;
        this.name = name;
        this.create_time = TimeFormatter.now();
        // Copies the value just computed instead of calling now() a second time, so a new category
        // starts with identical creation and update times.
        this.update_time = this.create_time;
    }

    /**
     * Leaves every field null until the setters fill them.
     */
    public LocalCorpusType() {
    }

    public String getUuid() {
        return uuid;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    @Override
    public String toString() {
        return "LocalCorpusType{" +
                "uuid='" + uuid + '\'' +
                ", code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", create_time='" + create_time + '\'' +
                ", update_time='" + update_time + '\'' +
                '}';
    }

    @Override
    public int compareTo(LocalCorpusType c) {
        return 0;
    }
}
