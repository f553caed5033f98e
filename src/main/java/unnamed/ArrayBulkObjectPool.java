/*
 * A fixed-capacity LIFO stack in an array: release pushes at index size and acquire pops from
 * index size - 1, so the last item returned is the first handed out. Capacity is set once by the
 * constructor and never grows.
 */
package unnamed;

/** A simple object pool. */
public class ArrayBulkObjectPool<T> implements BulkObjectPool<T> {
  /**
   * Slots below size hold pooled items; slots from size upward are null.
   */
  public final Object[] items;
  /**
   * Number of pooled items, always between 0 and items.length.
   */
  public int size;

  /**
   * Creates a new pool.
   *
   * @param maxSize the maximum number of items that can be pooled
   */
  public ArrayBulkObjectPool(int maxSize) {
    if (maxSize <= 0) {
      throw new IllegalArgumentException("The max pool size must be > 0");
    }
    items = new Object[maxSize];
  }

  /**
   * Gets an item from the pool.
   *
   * @return an item from the pool, or null if none are available
   */
  @SuppressWarnings("unchecked")
  @Override
  public T acquire() {
    if (size > 0) {
      final int lastPooledNodeIndex = size - 1;
      final T node = (T) items[lastPooledNodeIndex];
      // Clearing the slot drops the pool's reference, so an acquired item is not kept alive by the
      // pool.
      items[lastPooledNodeIndex] = null;
      size--;
      return node;
    }
    return null;
  }

  /**
   * Releases an item back into the pool.
   *
   * @param item the item to release
   * @return true if the pool has space for the item and the item was returned to the pool, false
   *     otherwise
   */
  @Override
  public boolean release(T item) {
    // Duplicates are not checked, so the same item released twice is pooled twice.
    if (size < items.length) {
      // Post-increment stores at the old size: with 2 pooled items the new one lands in slot 2 and
      // size becomes 3.
      final int nextIdleNodeIndex = size++;
      items[nextIdleNodeIndex] = item;
      return true;
    }
    return false;
  }

  @Override
  public void releaseAll(T[] collection, int count) {
    // count is clamped to the array length. A zero or negative count releases nothing.
    if (count > collection.length) {
      count = collection.length;
    }
    // With capacity 4, size 3 and count 3, only collection[0] is pooled and the other two are
    // dropped.
    for (int i = 0; i < count; i++) {
      T node = collection[i];
      int nextIdleNodeIndex = size;
      // Items beyond capacity are dropped silently, with no result reported.
      if (nextIdleNodeIndex < items.length) {
        items[nextIdleNodeIndex] = node;
        size++;
      }
    }
  }
}
