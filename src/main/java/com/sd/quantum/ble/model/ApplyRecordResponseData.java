/*
 * One page of records: total and index strings plus a list of ApplyRecordItem entries, each with a
 * getter and setter.
 */
package com.sd.quantum.ble.model;

import java.util.List;

public class ApplyRecordResponseData {
    /**
     * total and index are Strings, so any arithmetic on them needs parsing first.
     */
    private String total;
    private String index;
    private List<ApplyRecordItem>content;

    public List<ApplyRecordItem> getContent() {
        return content;
    }

    public String getIndex() {
        return index;
    }

    public String getTotal() {
        return total;
    }

    /**
     * Stores the given list by reference, and getContent returns that same list, which may be
     * null.
     */
    public void setContent(List<ApplyRecordItem> content) {
        this.content = content;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public ApplyRecordResponseData(String total, String index, List<ApplyRecordItem> content) {
        this.total = total;
        this.index = index;
        this.content = content;
    }
    public ApplyRecordResponseData() {
    }
    @Override
    public String toString() {
        return "ApplyResponseData{" +
                "total='" + total + '\'' +
                ", index='" + index + '\'' +
                ", content=" + content +
                '}';
    }
}
