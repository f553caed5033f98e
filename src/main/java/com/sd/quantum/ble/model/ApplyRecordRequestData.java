/*
 * Payload for ApplyRecordRequest with group_id and index strings and an int filter; toString
 * prints filter unquoted because it is a number.
 */
package com.sd.quantum.ble.model;

public class ApplyRecordRequestData {
    private String group_id;
    /**
     * A primitive int, so it is 0 rather than null when not given.
     */
    private int filter;
    private String index;


    public int getFilter() {
        return filter;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getIndex() {
        return index;
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public void setIndex(String index) {
        this.index = index;
    }
    /**
     * This two-argument form leaves filter at 0; the three-argument form sets it.
     */
    public ApplyRecordRequestData(String group_id, String index) {
        this.group_id = group_id;
        this.index = index;
    }

    public ApplyRecordRequestData(String group_id, int filter, String index) {
        this.group_id = group_id;
        this.filter = filter;
        this.index = index;
    }
    public ApplyRecordRequestData() {
    }

    @Override
    public String toString() {
        return "ApplyRecordRequestData{" +
                "group_id='" + group_id + '\'' +
                ", filter=" + filter +
                ", index='" + index + '\'' +
                '}';
    }
}
