/*
 * LitePal-backed entry for one playback. It records the played item's name, duration and path, a
 * file_from integer, play and save time strings, and src_uuid alongside the entry's own uuid. It
 * has only the no-argument constructor, so each field is filled through the chained setters, which
 * return this. equals and hashCode are not overridden, so entries compare by identity.
 */
package com.sd.quantum.ble.table;

import org.litepal.crud.LitePalSupport;

public class VoicePlayHistory extends LitePalSupport implements Comparable<VoicePlayHistory> {
    private String uuid;
    private int file_from;
    private String name;
    private long duration;
    private String path;

    private String play_time;

    private String save_time;
    /**
     * A separate field from uuid, which identifies this history entry itself.
     */
    private String src_uuid;

    public VoicePlayHistory() {

    }

    public long getDuration() {
        return duration;
    }

    public int getFile_from() {
        return file_from;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getPlay_time() {
        return play_time;
    }

    public String getSave_time() {
        return save_time;
    }

    public String getSrc_uuid() {
        return src_uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public VoicePlayHistory setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public VoicePlayHistory setFile_from(int file_from) {
        this.file_from = file_from;
        return this;
    }

    public VoicePlayHistory setName(String name) {
        this.name = name;
        return this;
    }

    public VoicePlayHistory setPath(String path) {
        this.path = path;
        return this;
    }

    public VoicePlayHistory setPlay_time(String play_time) {
        this.play_time = play_time;
        return this;
    }

    public VoicePlayHistory setSave_time(String save_time) {
        this.save_time = save_time;
        return this;
    }

    public VoicePlayHistory setSrc_uuid(String src_uuid) {
        this.src_uuid = src_uuid;
        return this;
    }

    public VoicePlayHistory setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    @Override
    public int compareTo(VoicePlayHistory o) {
        // Every entry compares equal, so natural-order sorting does not order by play_time; a
        // stable sort keeps the incoming order.
        return 0;
    }
}
