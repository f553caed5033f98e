/*
 * Stores one chat message as a LitePal row holding role, content and create_time as text. It is
 * tied to its chat only by the value in chat_id, which matches LocalAiChat's chat_id field by name
 * and type.
 */
package com.sd.quantum.ble.table;

import org.litepal.crud.LitePalSupport;

public class LocalAiMessage extends LitePalSupport implements Comparable<LocalAiMessage> {

    private String uuid;
    private String role;
    private String chat_id;
    private String content;
    private String create_time;

    public LocalAiMessage() {
    }

    public String getChat_id() {
        return chat_id;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getRole() {
        return role;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Setters return this so a message can be filled in one chained expression.
     */
    public LocalAiMessage setChat_id(String chat_id) {
        this.chat_id = chat_id;
        return this;
    }

    public LocalAiMessage setContent(String content) {
        this.content = content;
        return this;
    }

    public LocalAiMessage setCreate_time(String create_time) {
        this.create_time = create_time;
        return this;
    }

    public LocalAiMessage setRole(String role) {
        this.role = role;
        return this;
    }

    public LocalAiMessage setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    /**
     * Stores all five values as given; unlike some other tables in this package, no uuid is
     * generated here, so the caller must supply one.
     */
    public LocalAiMessage(String uuid, String role, String chat_id, String content, String create_time) {
        this.uuid = uuid;
        this.role = role;
        this.chat_id = chat_id;
        this.content = content;
        this.create_time = create_time;
    }

    @Override
    public int compareTo(LocalAiMessage o) {
        return 0;
    }
}
