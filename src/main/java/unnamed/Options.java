/*
 * Maps Option keys to values and serves as a Key. get falls back to the option's default, and
 * putAll copies another set's entries over this one. updateDigest passes each stored entry to its
 * option's update, and equals and hashCode depend only on the stored values.
 */
package unnamed;

import java.security.MessageDigest;

/**
 * A set of configuration options.
 */
public final class Options implements Key {

  public final MapBase<Option<?>, Object> values = new ArrayMap<>();

  public <T> Options set(Option<T> option, T value) {
    values.put(option, value);
    return this;
  }

  /** Returns the value set for the given option, or its default. */
  public <T> T get(Option<T> option) {
    // containsKey is checked so that an explicitly stored null is returned instead of the default.
    if (values.containsKey(option)) {
      return (T) values.get(option);
    }
    return option.getValue();
  }

  public void putAll(Options options) {
    values.putAll(options.values);
  }

  @SuppressWarnings("unchecked")
  public static <T> void updateDigestEntry(Option<T> option, Object value, MessageDigest messageDigest) {
    option.update((T) value, messageDigest);
  }

  @Override
  public void updateDigest(MessageDigest messageDigest) {
    for (int i = 0; i < values.size(); i++) {
      updateDigestEntry(values.keyAt(i), values.valueAt(i), messageDigest);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof Options) {
      Options other = (Options) o;
      return values.equals(other.values);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return values.hashCode();
  }

  @Override
  public String toString() {
    return "Options{values=" + values + '}';
  }
}
