/*
 * Persistent record, through LitePal's LitePalSupport base, of one speech capture: a name, a path
 * to PCM audio, a JSON text payload, a creation time string and a duration. Identity for equals
 * and hashCode rests on uuid alone. Two records with the same uuid therefore count as one in a
 * HashSet or as a HashMap key, even when their other fields differ. Setters return the same
 * instance, so the fields can be filled in one chained expression.
 */
package com.sd.quantum.ble.table;

import java.util.Objects;

import org.litepal.crud.LitePalSupport;

public class LocalSpeechTemp extends LitePalSupport implements Comparable<LocalSpeechTemp>{
    private String uuid;
    private String name;
    private String pcm_path;
    private String txt_json;
    private String create_time;
    private long duration;

    public LocalSpeechTemp() {

    }

    /**
     * Leaves duration at 0; set it afterwards with setDuration.
     */
    public LocalSpeechTemp(String uuid, String name, String pcm_path, String txt_json, String create_time) {
        this.uuid = uuid;
        this.name = name;
        this.pcm_path = pcm_path;
        this.txt_json = txt_json;
        this.create_time = create_time;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LocalSpeechTemp that = (LocalSpeechTemp) o;
        // Objects.equals treats two null uuids as equal, so records built without a uuid all match
        // each other.
        return Objects.equals(uuid, that.uuid);
    }

    public String getCreate_time() {
        return create_time;
    }

    public long getDuration() {
        return duration;
    }

    public String getName() {
        return name;
    }

    public String getPcm_path() {
        return pcm_path;
    }

    public String getTxt_json() {
        return txt_json;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: records with the same uuid, including two with a null uuid, get the
        // same hash.
        return Objects.hash(uuid);
    }

    public LocalSpeechTemp setCreate_time(String create_time) {
        this.create_time = create_time;
        return this;
    }

    public LocalSpeechTemp setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public LocalSpeechTemp setName(String name) {
        this.name = name;
        return this;
    }

    public LocalSpeechTemp setPcm_path(String pcm_path) {
        this.pcm_path = pcm_path;
        return this;
    }

    public LocalSpeechTemp setTxt_json(String txt_json) {
        this.txt_json = txt_json;
        return this;
    }

    public LocalSpeechTemp setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    @Override
    public int compareTo(LocalSpeechTemp o) {
        // Every pair compares as equal, so a stable sort such as Collections.sort leaves the list
        // in its incoming order.
        return 0;
    }
}
