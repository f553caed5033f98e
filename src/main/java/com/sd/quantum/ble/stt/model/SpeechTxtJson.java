/*
 * Pairs the joined text of all blocks with a JSON string of their chunks, as built by
 * QSpeechTextPool.getSpeechBlockJson.
 */
package com.sd.quantum.ble.stt.model;

public class SpeechTxtJson {
    private String text;
    private String json;

    public SpeechTxtJson() {
    }

    /**
     * text is the plain concatenation and json is the Gson array of TextChunkT objects. Both are
     * stored as given.
     */
    public SpeechTxtJson(String text, String json) {
        this.text = text;
        this.json = json;
    }

    public String getJson() {
        return json;
    }

    public String getText() {
        return text;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "SpeechTxtJson{" +
                "text='" + text + '\'' +
                ", json='" + json + '\'' +
                '}';
    }
}
