/*
 * Stores lists of values grouped by key in a circular doubly linked list, with head as the
 * sentinel, plus a map from key to node. get moves the key's node to the front and pops its newest
 * value. put adds new keys at the back, and removeLast evicts from the back, so keys read recently
 * are evicted last.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupedLinkedMap<K extends PoolableKey, V> {
  public final Entry<K, V> head = new Entry<>();
  public final Map<K, Entry<K, V>> keyToEntry = new HashMap<>();

  /**
   * unlink and link splice a node out or in using its own prev and next, so callers must set those
   * fields before linking.
   */
  public static <K, V> void unlink(Entry<K, V> entry) {
    Entry<K, V> prev = entry.prev;
    Entry<K, V> next = entry.next;
    prev.next = next;
    next.prev = prev;
  }

  public static <K, V> void link(Entry<K, V> entry) {
    Entry<K, V> prev = entry.prev;
    Entry<K, V> next = entry.next;
    prev.next = entry;
    next.prev = entry;
  }

  public V get(K key) {
    Entry<K, V> entry = keyToEntry.get(key);
    // A missing key still gets an empty node, so get returns null yet leaves the key queued for
    // removeLast to drop.
    if (entry == null) {
      entry = new Entry<>(key);
      keyToEntry.put(key, entry);
    } else {
      // The key is already mapped, so this instance is not stored and is offered back; put does
      // the same.
      key.offer();
    }

    makeHead(entry);

    return entry.pop();
  }

  public final void makeHead(Entry<K, V> entry) {
    unlink(entry);
    entry.prev = this.head;
    entry.next = this.head.next;
    link(entry);
  }

  public final void makeTail(Entry<K, V> entry) {
    unlink(entry);
    entry.prev = head.prev;
    entry.next = head;
    link(entry);
  }

  public void put(K key, V value) {
    Entry<K, V> entry = keyToEntry.get(key);
    if (entry == null) {
      entry = new Entry<>(key);
      makeTail(entry);
      keyToEntry.put(key, entry);
    } else {
      key.offer();
    }

    entry.add(value);
  }

  public V removeLast() {
    Entry<K, V> last = head.prev;
    while (!last.equals(head)) {
      V removed = last.pop();
      if (removed != null) {
        return removed;
      }

      // An empty group is dropped from both the list and the map, and its key is offered back.
      // last.prev stays valid after unlink, so the walk continues toward head.
      unlink(last);
      keyToEntry.remove(last.key);

      last.key.offer();

      last = last.prev;
    }

    return null;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    boolean hadAtLeastOneItem = false;
    sb.append("GroupedLinkedMap( ");
    Entry<K, V> current = head.next;
    while (!current.equals(head)) {
      hadAtLeastOneItem = true;
      sb.append('{').append(current.key).append(':').append(current.size()).append("}, ");

      current = current.next;
    }
    if (hadAtLeastOneItem) {
        sb.delete(sb.length() - 2, sb.length());
    }

    return sb.append(" )").toString();
  }

  public static class Entry<K, V> {
    public final K key;
    /**
     * A fresh node points to itself, so the first unlink in makeHead or makeTail leaves every
     * other node untouched.
     */
    public Entry<K, V> next = this;
    public Entry<K, V> prev = this;

    public List<V> values;

    public Entry() {
      this(null);
    }

    public Entry(K key) {
      this.key = key;
    }

    public V pop() {
      final int valueSize = size();
      return valueSize > 0 ? this.values.remove(valueSize - 1) : null;
    }

    public int size() {
      return this.values != null ? this.values.size() : 0;
    }

    public void add(V value) {
      if (this.values == null) {
          this.values = new ArrayList<>();
      }
      this.values.add(value);
    }
  }
}
