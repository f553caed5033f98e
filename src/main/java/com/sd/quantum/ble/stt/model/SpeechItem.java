/*
 * Plain holder of four public string fields, bg, ed, w and type, with toString for logging.
 */
package com.sd.quantum.ble.stt.model;

public class SpeechItem {
    public String bg;
    public String ed;
    public String w;
    public String type;

    public SpeechItem() {
    }

    @Override
    public String toString() {
        return "SpeechItem{" +
                "bg='" + bg + '\'' +
                ", ed='" + ed + '\'' +
                ", w='" + w + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    /**
     * This constructor leaves type null. Use the four-argument constructor when a type is needed.
     */
    public SpeechItem(String bg, String ed, String w) {
        this.bg = bg;
        this.ed = ed;
        this.w = w;
    }

    public SpeechItem(String bg, String ed, String w, String type) {
        this.bg = bg;
        this.ed = ed;
        this.w = w;
        this.type = type;
    }
}
