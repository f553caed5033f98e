/*
 * Value object for one media entry holding id, title, path, size and duration, where identity
 * rests on the path alone. This lets a list of them be searched with contains or indexOf across
 * separate loads.
 */
package com.sd.quantum.ble.imagepicker;

import java.io.Serializable;

/**
 * One picked media file (image, video or audio) as the pickers list it and hand it back through
 * PHOTO_LIST. Two entries are the same item when their paths are equal, so a selection passed
 * through an Intent still matches the entries of a new load.
 */
public class PhotoEntity implements Serializable {

    private int id;
    private String title;
    private String path;
    private long size;
    /**
     * Left at 0 by the four-argument constructor; only setDuration fills it.
     */
    private long duration;

    public PhotoEntity() {
    }

    public PhotoEntity(int id, String title, String path, long size) {
        this.id = id;
        this.title = title;
        this.path = path;
        this.size = size;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PhotoEntity)) return false;
        String other = ((PhotoEntity) o).path;
        // Two entries with null paths count as equal, and a null path never equals a non-null one,
        // whatever the ids or titles.
        return path == null ? other == null : path.equals(other);
    }

    @Override
    public int hashCode() {
        // Uses the path alone, in step with equals, so a hashed set keeps one entry per path; a
        // null path hashes to 0.
        return path == null ? 0 : path.hashCode();
    }
}
