/*
 * Holds one LitePal row with fb_content, contact_info and img_paths text under a uuid. Its
 * creation and update times are long values, whereas the other tables here keep their times as
 * strings. There is only the implicit no-argument constructor, so every field is set through
 * setters that return this.
 */
package com.sd.quantum.ble.table;

import org.litepal.crud.LitePalSupport;

public class LocalFeedbackCache extends LitePalSupport{

    private String uuid;

    private String fb_content;

    private String contact_info;

    /**
     * A single string column; this class does no splitting or joining of its contents.
     */
    private String img_paths;

    /**
     * Primitive long, so an unset time reads as 0 rather than null.
     */
    private long create_time;

    private long update_time;

    public String getContact_info() {
        return contact_info;
    }

    public long getCreate_time() {
        return create_time;
    }

    public String getFb_content() {
        return fb_content;
    }

    public String getImg_paths() {
        return img_paths;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public String getUuid() {
        return uuid;
    }

    public LocalFeedbackCache setContact_info(String contact_info) {
        this.contact_info = contact_info;
        return this;
    }

    /**
     * Takes a long, unlike the string time setters of the sibling tables, and returns this for
     * chaining.
     */
    public LocalFeedbackCache setCreate_time(long create_time) {
        this.create_time = create_time;
        return this;
    }

    public LocalFeedbackCache setFb_content(String fb_content) {
        this.fb_content = fb_content;
        return this;
    }

    public LocalFeedbackCache setImg_paths(String img_paths) {
        this.img_paths = img_paths;
        return this;
    }

    public LocalFeedbackCache setUpdate_time(long update_time) {
        this.update_time = update_time;
        return this;
    }

    public LocalFeedbackCache setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }
}
