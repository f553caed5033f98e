/*
 * Keeps up to a fixed number of objects in an array used as a stack: release pushes at index size,
 * acquire pops the most recent one, or returns null when empty.
 */
package unnamed;

public class BoundedPool<T> implements ObjectPool<T> {
    public final Object[] entries;
    public int size;

    public BoundedPool(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        entries = new Object[maxSize];
    }

    /**
     * Checks by reference, not equals, and only over the filled slots 0 to size-1.
     */
    public final boolean contains(T object) {
        for (int i = 0; i < size; i++) {
            if (entries[i] == object) return true;
        }
        return false;
    }

    @Override
    public T acquire() {
        if (size > 0) {
            int last = size - 1;
            T object = (T) entries[last];
            entries[last] = null;
            size = last;
            return object;
        }
        return null;
    }

    @Override
    public boolean release(T object) {
        if (contains(object)) {
            throw new IllegalStateException("Already in the pool!");
        }
        // A full pool, e.g. a third release with maxSize 2, stores nothing and returns false.
        if (size < entries.length) {
            entries[size] = object;
            size++;
            return true;
        }
        return false;
    }
}
