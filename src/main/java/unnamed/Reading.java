/*
 * Immutable pair of strings; toString gives, for example, Reading{03, 12s} for index "03" and time
 * "12s".
 */
package unnamed;

/**
 * A contour reading the earbud notifies: a 2-character index and the time, e.g. "12s".
 */
public class Reading {

    public final String index;

    public final String time;

    public Reading(String index, String time) {
        this.index = index;
        this.time = time;
    }

    public String getIndex() {
        return index;
    }

    public String getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "Reading{" + index + ", " + time + "}";
    }
}
