/*
 * Holds one optional ColumnEntry per row of a RowRange, from min to max inclusive. toIndex turns a
 * row number into an array slot. The constructor keeps its own copy of the range, so later changes
 * to the caller's RowRange do not shift the mapping.
 */
package unnamed;

import java.util.Formatter;

public class ElementCache {

    public final RowRange source;

    public final ColumnEntry[] cache;

    public ElementCache(RowRange source) {
        this.source = new RowRange(source);
        // Inclusive size. A range of 3 to 7 gives 5 slots, and row 3 maps to slot 0.
        this.cache = new ColumnEntry[source.getMax() - source.getMin() + 1];
    }

    public final RowRange getSource() {
        return source;
    }

    public final ColumnEntry[] getCache() {
        return cache;
    }

    /**
     * Rows outside the range give an index outside the array, so getCached and setCached throw for
     * them.
     */
    public final int toIndex(int i) {
        return i - source.getMin();
    }

    public final ColumnEntry getCached(int i) {
        return cache[toIndex(i)];
    }

    public final void setCached(int i, ColumnEntry element) {
        cache[toIndex(i)] = element;
    }

    // Looks up to four slots below and above for the closest non-empty entry.
    public final ColumnEntry findNearest(int i) {
        ColumnEntry item = getCached(i);

        // delta runs from 1 to 4, and the lower slot is checked before the upper one, so on a tie
        // the lower row wins. Example: slot 5 empty, slot 4 empty, slot 6 filled returns slot 6 at
        // delta 1.
        int delta = 1;
        while (item == null && delta < 5) {
            int belowIndex = toIndex(i) - delta;
            if (belowIndex >= 0) {
                item = cache[belowIndex];
            }
            if (item != null) {
                break;
            }

            int aboveIndex = toIndex(i) + delta;
            if (aboveIndex < this.cache.length) {
                item = cache[aboveIndex];
            }
            delta++;
        }
        return item;
    }

    @Override
    public String toString() {
        try (Formatter formatter = new Formatter()) {
            final String out;
            int index = 0;
            // Lines are labelled by array slot starting at 0, not by row number. Empty slots print
            // blank columns.
            for (ColumnEntry element : this.cache) {
                if (element == null) {
                    formatter.format("%3d:    |   %n", index++);
                } else {
                    formatter.format("%3d: %3d|%3d%n", index++, element.getLeftValue(), element.getRightValue());
                }
            }
            out = formatter.toString();
            return out;
        }
    }
}
