/*
 * Holds a single string field, set through the one-argument constructor or the setter. With the
 * empty constructor it stays null until setGroup_key_id is called.
 */
package com.sd.quantum.ble.model;

public class GroupKeyIdResponseData {
    private String group_key_id;

    public GroupKeyIdResponseData() {
    }

    public String getGroup_key_id() {
        return group_key_id;
    }

    public void setGroup_key_id(String group_key_id) {
        this.group_key_id = group_key_id;
    }

    @Override
    public String toString() {
        return "GroupKeyIdResponseData{" +
                "group_key_id='" + group_key_id + '\'' +
                '}';
    }

    public GroupKeyIdResponseData(String group_key_id) {
        this.group_key_id = group_key_id;
    }
}
