/*
 * Records three strings for one action: a duration, a size and a result, all set by callers as
 * text.
 */
package com.sd.quantum.ble.model;

public class StatActionData {
    private String duration;
    private String size;
    private String result;

    public StatActionData() {
    }

    public String getDuration() {
        return duration;
    }

    public String getResult() {
        return result;
    }

    public String getSize() {
        return size;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setSize(String size) {
        this.size = size;
    }

    @Override
    public String toString() {
        return "StatActionData{" +
                "duration='" + duration + '\'' +
                ", size='" + size + '\'' +
                ", result='" + result + '\'' +
                '}';
    }

    /**
     * Takes duration, size and result in that order, all as strings.
     */
    public StatActionData(String duration, String size, String result) {
        this.duration = duration;
        this.size = size;
        this.result = result;
    }

    /**
     * Fills only the duration. Size becomes an empty string rather than null, and result becomes
     * the fixed text success, so this form always marks the action successful.
     */
    public StatActionData(String duration) {
        this.duration = duration;
        this.size = "";
        this.result = "success";
    }
}
