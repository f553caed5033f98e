/*
 * LitePal-backed record of one speech-to-text result: an audio path, a duration, time and date
 * strings, the recognized text, a JSON form of the text, a summary with its state, and a send_to
 * integer. As in LocalSpeechTemp, equality and hashing use uuid only, and every setter returns
 * this for chaining. The two constructors fill only the core fields. json_text, the summary fields
 * and send_to stay null or 0 until their setters are called.
 */
package com.sd.quantum.ble.table;

import java.util.Objects;

import org.litepal.crud.LitePalSupport;

public class LocalSpeechText extends LitePalSupport implements Comparable<LocalSpeechText>{
    private String uuid;
    private String name;
    private long duration;
    private String time;
    private String date;
    private String stt_text;
    private String path;
    private String create_time;
    private String update_time;

    private String json_text;
    /**
     * Compared against SUMMARY_NONE and SUMMARY_ABSTRACTED; a new object starts at 0, the value of
     * SUMMARY_NONE, so it reads as not summarized until setSummary_type changes it.
     */
    private int summary_type;
    /**
     * 未摘要
     */
    public static final int SUMMARY_NONE = 0;
    /**
     * 已经摘要
     */
    public static final int SUMMARY_ABSTRACTED = 1;
    /**
     * Kept apart from summary_type; setting one of the two leaves the other unchanged.
     */
    private String summary_text;
    private int send_to;

    public LocalSpeechText() {

    }

    /**
     * Leaves create_time and update_time null, along with json_text and summary_text, while
     * summary_type and send_to stay 0.
     */
    public LocalSpeechText(String uuid, String name, long duration, String time, String date, String stt_text, String path) {
        this.uuid = uuid;
        this.name = name;
        this.duration = duration;
        this.time = time;
        this.date = date;
        this.stt_text = stt_text;
        this.path = path;
    }

    /**
     * Fills the same seven fields as the shorter constructor, plus the two timestamp strings.
     */
    public LocalSpeechText(String uuid, String name, long duration, String time, String date, String stt_text, String path, String create_time, String update_time) {
        this.uuid = uuid;
        this.name = name;
        this.duration = duration;
        this.time = time;
        this.date = date;
        this.stt_text = stt_text;
        this.path = path;
        this.create_time = create_time;
        this.update_time = update_time;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LocalSpeechText that = (LocalSpeechText) o;
        // Two null uuids compare equal via Objects.equals, so records built without a uuid all
        // match.
        return Objects.equals(uuid, that.uuid);
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getDate() {
        return date;
    }

    public long getDuration() {
        return duration;
    }

    public String getJson_text() {
        return json_text;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getSend_to() {
        return send_to;
    }

    public String getStt_text() {
        return stt_text;
    }

    public String getSummary_text() {
        return summary_text;
    }

    public int getSummary_type() {
        return summary_type;
    }

    public String getTime() {
        return time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: two records equal by uuid hash alike, including two whose uuid is
        // null.
        return Objects.hash(uuid);
    }

    public LocalSpeechText setCreate_time(String create_time) {
        this.create_time = create_time;
        return this;
    }

    public LocalSpeechText setDate(String date) {
        this.date = date;
        return this;
    }

    public LocalSpeechText setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public LocalSpeechText setJson_text(String json_text) {
        this.json_text = json_text;
        return this;
    }

    public LocalSpeechText setName(String name) {
        this.name = name;
        return this;
    }

    public LocalSpeechText setPath(String path) {
        this.path = path;
        return this;
    }

    public LocalSpeechText setSend_to(int send_to) {
        this.send_to = send_to;
        return this;
    }

    public LocalSpeechText setStt_text(String stt_text) {
        this.stt_text = stt_text;
        return this;
    }

    public LocalSpeechText setSummary_text(String summary_text) {
        this.summary_text = summary_text;
        return this;
    }

    public LocalSpeechText setSummary_type(int summary_type) {
        this.summary_type = summary_type;
        return this;
    }

    public LocalSpeechText setTime(String time) {
        this.time = time;
        return this;
    }

    public LocalSpeechText setUpdate_time(String update_time) {
        this.update_time = update_time;
        return this;
    }

    public LocalSpeechText setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    @Override
    public String toString() {
        // Omits json_text, summary_type, summary_text and send_to, so this output does not show
        // summary state.
        return "LocalSpeechText{" +
                "uuid='" + uuid + '\'' +
                ", name='" + name + '\'' +
                ", duration=" + duration +
                ", time='" + time + '\'' +
                ", date='" + date + '\'' +
                ", stt_text='" + stt_text + '\'' +
                ", path='" + path + '\'' +
                ", create_time='" + create_time + '\'' +
                ", update_time='" + update_time + '\'' +
                '}';
    }

    @Override
    public int compareTo(LocalSpeechText o) {
        // Always 0, so a stable sort by natural order keeps the existing order.
        return 0;
    }
}
