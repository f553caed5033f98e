/*
 * Maps int keys to values in two parallel arrays kept sorted by key and searched by binary search.
 * Deleting a slot stores the DELETED sentinel and sets gcPending; gc later compacts the live
 * entries to the front. Index-based reads compact first, so their indices count only live entries.
 * get and insert work on the arrays as they stand, and put appends a key larger than the last
 * without searching.
 */
package unnamed;

public class SparseArrayMap<E> implements Cloneable {
    public static final Object DELETED = new Object();
    public boolean gcPending = false;
    public int[] keys;
    public int size;
    public Object[] values;

    public void put(int key, E value) {
        // Fast path: a key greater than the last stored key needs no search or shift. The last
        // slot is compared even if it holds DELETED.
        if (this.size == 0 || key > this.keys[this.size - 1]) {
            // Compacting may free enough room that the arrays need not grow.
            if (this.gcPending && this.size >= this.keys.length) {
                gc();
            }
            int i = this.size;
            if (i >= this.keys.length) {
                // Grows both arrays to idealIntArraySize(size + 1) and copies the old contents
                // across.
                int n = SparseArrayUtils.idealIntArraySize(i + 1);
                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];
                System.arraycopy(this.keys, 0, nkeys, 0, this.keys.length);
                System.arraycopy(this.values, 0, nvalues, 0, this.values.length);
                this.keys = nkeys;
                this.values = nvalues;
            }
            this.keys[i] = key;
            this.values[i] = value;
            this.size = i + 1;
            return;
        }
        insert(key, value);
    }

    public void clear() {
        int s = this.size;
        Object[] v = this.values;
        for (int i = 0; i < s; i++) {
            // Keys stay in place; only the values are nulled, so the map holds no references to
            // them.
            v[i] = null;
        }
        this.size = 0;
        this.gcPending = false;
    }

    public SparseArrayMap(int capacity) {
        if (capacity == 0) {
            // Capacity 0 shares the empty arrays, and the first put grows them.
            this.keys = SparseArrayUtils.EMPTY_INTS;
            this.values = SparseArrayUtils.EMPTY_OBJECTS;
        } else {
            int capacity2 = SparseArrayUtils.idealIntArraySize(capacity);
            this.keys = new int[capacity2];
            this.values = new Object[capacity2];
        }
    }

    @Override
    public SparseArrayMap<E> clone() {
        try {
            SparseArrayMap<E> clone = (SparseArrayMap<E>) super.clone();
            // The arrays are copied, so inserts and deletes on the clone don't touch this map; the
            // value objects themselves are shared.
            clone.keys = (int[]) this.keys.clone();
            clone.values = (Object[]) this.values.clone();
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Slides each live entry down over DELETED ones, keeping key order. Example: keys [1, 2, 3]
     * with 2 deleted become [1, 3] with size 2, and the vacated value slot is nulled.
     */
    public final void gc() {
        int n = this.size;
        int o = 0;
        int[] keys = this.keys;
        Object[] values = this.values;
        for (int i = 0; i < n; i++) {
            Object val = values[i];
            if (val != DELETED) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    values[i] = null;
                }
                o++;
            }
        }
        this.gcPending = false;
        this.size = o;
    }

    public E get(int key) {
        return get(key, null);
    }

    public E get(int key, E valueIfKeyNotFound) {
        int i = SparseArrayUtils.binarySearchInt(this.keys, this.size, key);
        // A DELETED slot reads as absent.
        if (i < 0 || this.values[i] == DELETED) {
            return valueIfKeyNotFound;
        }
        return (E) this.values[i];
    }

    public int indexOfValue(E value) {
        if (this.gcPending) {
            gc();
        }
        for (int i = 0; i < this.size; i++) {
            // Compares by identity (==), not equals.
            if (this.values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public int keyAt(int index) {
        if (this.gcPending) {
            gc();
        }
        return this.keys[index];
    }

    public void insert(int key, E value) {
        int i = SparseArrayUtils.binarySearchInt(this.keys, this.size, key);
        // An existing key keeps its slot; only its value changes and size stays the same.
        if (i >= 0) {
            this.values[i] = value;
            return;
        }
        int i2 = ~i;
        // A DELETED slot at the insertion point is reused, keeping order without shifting.
        if (i2 < this.size && this.values[i2] == DELETED) {
            this.keys[i2] = key;
            this.values[i2] = value;
            return;
        }
        if (this.gcPending && this.size >= this.keys.length) {
            gc();
            // Searches again because compaction moved the entries.
            int i3 = SparseArrayUtils.binarySearchInt(this.keys, this.size, key);
            i2 = ~i3;
        }
        if (this.size >= this.keys.length) {
            int n = SparseArrayUtils.idealIntArraySize(this.size + 1);
            int[] nkeys = new int[n];
            Object[] nvalues = new Object[n];
            System.arraycopy(this.keys, 0, nkeys, 0, this.keys.length);
            System.arraycopy(this.values, 0, nvalues, 0, this.values.length);
            this.keys = nkeys;
            this.values = nvalues;
        }
        // Shifts the entries at and after i2 one slot right to open the insertion point.
        if (this.size - i2 != 0) {
            System.arraycopy(this.keys, i2, this.keys, i2 + 1, this.size - i2);
            System.arraycopy(this.values, i2, this.values, i2 + 1, this.size - i2);
        }
        this.keys[i2] = key;
        this.values[i2] = value;
        this.size++;
    }

    public void delete(int index) {
        Object[] values = this.values;
        // Takes an array index, not a key, and only marks the slot; a repeated call on the same
        // slot changes nothing.
        if (values[index] != DELETED) {
            values[index] = DELETED;
            this.gcPending = true;
        }
    }

    public int size() {
        if (this.gcPending) {
            gc();
        }
        return this.size;
    }

    public E valueAt(int index) {
        if (this.gcPending) {
            gc();
        }
        return (E) this.values[index];
    }

    @Override
    public String toString() {
        // size() compacts first, so the loop below sees only live entries.
        if (size() <= 0) {
            return "{}";
        }
        StringBuilder buffer = new StringBuilder(this.size * 28);
        buffer.append('{');
        for (int i = 0; i < this.size; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            buffer.append(keyAt(i));
            buffer.append('=');
            Object value = valueAt(i);
            // A map that contains itself prints a placeholder instead of recursing without end.
            if (value == this) {
                buffer.append("(this Map)");
            } else {
                buffer.append(value);
            }
        }
        buffer.append('}');
        return buffer.toString();
    }

    public SparseArrayMap() {
        // Default capacity 10, rounded by idealIntArraySize.
        this(10);
    }
}
