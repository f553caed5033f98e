/*
 * Stores one chat entry as a LitePal row with its own uuid, the type_uuid of the category it
 * belongs to, the sent text, and create and update times as Strings. compareTo orders entries by
 * update_time with the largest value first, so sorting a list puts the most recently updated entry
 * at the front.
 */
package com.sd.quantum.ble.table;

import org.litepal.crud.LitePalSupport;

/**
 * 聊天栏
 */
public class LocalChatItem extends LitePalSupport implements Comparable<LocalChatItem> {

    private String uuid;
    private String type_uuid;
    private String send_text;
    private String create_time;
    private String update_time;

    /**
     * Leaves all fields null; compareTo needs update_time set before such an instance is sorted.
     */
    public LocalChatItem() {
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getSend_text() {
        return send_text;
    }

    public String getType_uuid() {
        return type_uuid;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getUuid() {
        return uuid;
    }

    public LocalChatItem setCreate_time(String create_time) {
        this.create_time = create_time;
        return this;
    }

    public LocalChatItem setSend_text(String send_text) {
        this.send_text = send_text;
        return this;
    }

    public LocalChatItem setType_uuid(String type_uuid) {
        this.type_uuid = type_uuid;
        return this;
    }

    public LocalChatItem setUpdate_time(String update_time) {
        this.update_time = update_time;
        return this;
    }

    public LocalChatItem setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    @Override
    public String toString() {
        return "LocalChatItem{" +
                "uuid='" + uuid + '\'' +
                ", type_uuid='" + type_uuid + '\'' +
                ", send_text='" + send_text + '\'' +
                ", create_time='" + create_time + '\'' +
                ", update_time='" + update_time + '\'' +
                '}';
    }

    /**
     * Takes create_time and update_time separately, so they may differ from the start, unlike
     * LocalAiChat where update_time copies create_time.
     */
    public LocalChatItem(String uuid, String type_uuid, String send_text, String create_time, String update_time) {
        this.uuid = uuid;
        this.type_uuid = type_uuid;
        this.send_text = send_text;
        this.create_time = create_time;
        this.update_time = update_time;
    }

    /**
     * Orders in descending String order of update_time. A greater string returns -1 and so sorts
     * first, and equal strings return 0. The comparison is by character, not by number or time, so
     * it follows time order only when every value shares one fixed-width format. For example, "9"
     * sorts ahead of "10" because '9' is greater than '1'. Both update_time values must be
     * non-null, because String.compareTo throws NullPointerException on a null receiver or
     * argument.
     */
    @Override
    public int compareTo(LocalChatItem o) {
        if (this.update_time.compareTo(o.update_time) > 0) {
            return -1;
        } else if (this.update_time.compareTo(o.update_time) < 0) {
            return 1;
        }
        return 0;
    }
}
