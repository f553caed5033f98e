/*
 * Typed, string-keyed Glide option whose identity is its key alone. Its updater feeds the key
 * bytes and a value into a MessageDigest, and the key bytes are computed once, on first use, and
 * then kept.
 */
package unnamed;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;

public final class Option<T> {
    /**
     * Shared updater that leaves the digest untouched, so options that use it add nothing to the
     * digest.
     */
    public static final CacheKeyUpdater<Object> EMPTY_UPDATER = new CacheKeyUpdater<Object>() {
        @Override
        public void update(
                byte[] keyBytes, Object value, MessageDigest messageDigest) {
            // Do nothing.
        }
    };

    public final String key;

    public final T value;
    public final CacheKeyUpdater<T> updater;

    /**
     * Volatile, so bytes computed on one thread are seen on the others; two threads racing may
     * each compute them, and both get equal bytes.
     */
    public volatile byte[] keyBytes;

    public Option(String key, T value, CacheKeyUpdater<T> updater) {
        // Glide's Preconditions reject a null or empty key and a null updater here.
        this.key = Preconditions.checkNotEmpty(key);
        this.value = value;
        this.updater = Preconditions.checkNotNull(updater);
    }

    public static <T> Option<T> create(String key, T value, CacheKeyUpdater<T> updater) {
        return new Option<>(key, value, updater);
    }

    /**
     * The cast to any T works at runtime because EMPTY_UPDATER never reads the value.
     */
    public static <T> CacheKeyUpdater<T> getEmptyUpdater() {
        return (CacheKeyUpdater<T>) EMPTY_UPDATER;
    }

    public static <T> Option<T> keyOnly(String key) {
        return new Option<>(key, null /*value*/, Option.<T>getEmptyUpdater());
    }

    public static <T> Option<T> withDefault(String key, T value) {
        return new Option<>(key, value, Option.<T>getEmptyUpdater());
    }

    public T getValue() {
        return value;
    }

    public final byte[] getKeyBytes() {
        if (keyBytes == null) {
            keyBytes = key.getBytes(Key.CHARSET);
        }
        return keyBytes;
    }

    /**
     * Equality and hashing use the key only, so two options with the same key but different
     * defaults or updaters are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Option) {
            Option<?> other = (Option<?>) o;
            return key.equals(other.key);
        }
        return false;
    }

    public void update(T value, MessageDigest messageDigest) {
        updater.update(getKeyBytes(), value, messageDigest);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "Option{" + "key='" + key + '\'' + '}';
    }

    public interface CacheKeyUpdater<T> {
        void update(
                byte[] keyBytes, T value, MessageDigest messageDigest);
    }
}
