/*
 * Stores chat categories as LitePal rows, each with a name, a language_name, and create and update
 * times as text. The using column marks whether the row is the current selection. It holds one of
 * the two String constants declared here, "1" for selected and "0" for not selected.
 */
package com.sd.quantum.ble.table;

import org.litepal.crud.LitePalSupport;

/**
 * 聊天栏分类
 */
public class LocalChatType extends LitePalSupport implements Comparable<LocalChatType> {

    /**
     * Because using is a String, it should be tested against these constants with equals rather
     * than ==.
     */
    public static final String UNUSED = "0"; //不是当前选中状态
    public static final String USING = "1";// 当前选中状态

    private String uuid;
    private String name;
    private String create_time;
    private String update_time;
    private String language_name;
    /**
     * Nothing in this class limits how many rows hold USING at once; keeping a single selected
     * category is up to the code that writes the rows.
     */
    private String using;// 是否是当前选中状态

    /**
     * Leaves every field null, including using, which is therefore neither of the two constants
     * until set.
     */
    public LocalChatType() {
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getLanguage_name() {
        return language_name;
    }

    public String getName() {
        return name;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getUsing() {
        return using;
    }

    public String getUuid() {
        return uuid;
    }

    public LocalChatType setCreate_time(String create_time) {
        this.create_time = create_time;
        return this;
    }

    public LocalChatType setLanguage_name(String language_name) {
        this.language_name = language_name;
        return this;
    }

    public LocalChatType setName(String name) {
        this.name = name;
        return this;
    }

    public LocalChatType setUpdate_time(String update_time) {
        this.update_time = update_time;
        return this;
    }

    public LocalChatType setUsing(String using) {
        this.using = using;
        return this;
    }

    public LocalChatType setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    @Override
    public String toString() {
        return "LocalChatType{" +
                "uuid='" + uuid + '\'' +
                ", name='" + name + '\'' +
                ", create_time='" + create_time + '\'' +
                ", update_time='" + update_time + '\'' +
                ", language_name='" + language_name + '\'' +
                '}';
    }

    /**
     * Copies all six values as given, including using, which is not checked against UNUSED or
     * USING.
     */
    public LocalChatType(String uuid, String name, String create_time, String update_time, String language_name, String using) {
        this.uuid = uuid;
        this.name = name;
        this.create_time = create_time;
        this.update_time = update_time;
        this.language_name = language_name;
        this.using = using;
    }

    @Override
    public int compareTo(LocalChatType o) {
        return 0;
    }
}
