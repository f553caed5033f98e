/*
 * Three-string payload carried by AppendLimitRequest. Each field has a getter and setter, and
 * toString quotes all three.
 */
package com.sd.quantum.ble.model;

public class AppendLimitRequestData {
    private String group_id;
    private String number;
    /**
     * Kept as a String and never parsed, so its format is whatever the caller supplies.
     */
    private String last_time;

    public String getGroup_id() {
        return group_id;
    }

    public String getLast_time() {
        return last_time;
    }

    public String getNumber() {
        return number;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public void setLast_time(String last_time) {
        this.last_time = last_time;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Arguments follow field order: group_id, number, last_time.
     */
    public AppendLimitRequestData(String group_id, String number, String last_time) {
        this.group_id = group_id;
        this.number = number;
        this.last_time = last_time;
    }
    public AppendLimitRequestData() {
    }

    @Override
    public String toString() {
        return "AppendLimitRequestData{" +
                "group_id='" + group_id + '\'' +
                ", number='" + number + '\'' +
                ", last_time='" + last_time + '\'' +
                '}';
    }
}
