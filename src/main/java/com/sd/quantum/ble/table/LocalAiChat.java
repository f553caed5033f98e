/*
 * Stores one chat session as a LitePal row with a uuid, a chat_id, a label and create and update
 * times held as text. The three argument constructors differ in where the two ids come from. One
 * generates uuid only, one generates a single value used for both uuid and chat_id, and one takes
 * both from the caller. Each of them copies create_time into update_time, so a newly built chat
 * starts with both times equal.
 */
package com.sd.quantum.ble.table;

import org.litepal.crud.LitePalSupport;

public class LocalAiChat extends LitePalSupport implements Comparable<LocalAiChat> {

    private String uuid;
    private String chat_id;
    private String label_text;
    private String create_time;
    private String update_time;

    /**
     * Leaves all five fields null, for building a chat through the chained setters.
     */
    public LocalAiChat() {
    }

    public String getChat_id() {
        return chat_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getLabel_text() {
        return label_text;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getUuid() {
        return uuid;
    }

    public LocalAiChat setChat_id(String chat_id) {
        this.chat_id = chat_id;
        return this;
    }

    public LocalAiChat setCreate_time(String create_time) {
        this.create_time = create_time;
        return this;
    }

    public LocalAiChat setLabel_text(String label_text) {
        this.label_text = label_text;
        return this;
    }

    public LocalAiChat setUpdate_time(String update_time) {
        this.update_time = update_time;
        return this;
    }

    public LocalAiChat setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    @Override
    public String toString() {
        return "LocalAiChat{" +
                "uuid='" + uuid + '\'' +
                ", chat_id='" + chat_id + '\'' +
                ", label_text='" + label_text + '\'' +
                ", create_time='" + create_time + '\'' +
                '}';
    }

    /**
     * The id is made by taking UUID.randomUUID(), whose text form has 36 characters including four
     * hyphens, and removing the hyphens. This leaves 32 hex characters; chat_id is kept as passed.
     */
    public LocalAiChat(String chat_id, String label_text, String create_time) {
        this.chat_id = chat_id;
        this.label_text = label_text;
        this.create_time = create_time;
        this.update_time = create_time;
        this.uuid = java.util.UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * The chained assignment stores one generated 32-character value in both fields, so a chat
     * built this way has chat_id equal to uuid.
     */
    public LocalAiChat(String label_text, String create_time) {
        this.label_text = label_text;
        this.create_time = create_time;
        this.update_time = create_time;
        this.chat_id = this.uuid = java.util.UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * Both ids are taken as passed, so their uniqueness depends on the values supplied.
     */
    public LocalAiChat(String uuid, String chat_id, String label_text, String create_time) {
        this.uuid = uuid;
        this.chat_id = chat_id;
        this.label_text = label_text;
        this.create_time = create_time;
        this.update_time = create_time;
    }

    @Override
    public int compareTo(LocalAiChat o) {
        return 0;
    }
}
