/*
 * Maps string keys to CachedResource records. When put replaces a record, it calls onCleared on
 * the displaced one; destroy calls clear on every record before emptying the map.
 */
package unnamed;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class KeyedCache {
    public final HashMap<String, CachedResource> entries = new HashMap<>();

    public final void destroy() {
        for (CachedResource resource : this.entries.values()) {
            resource.clear();
        }
        this.entries.clear();
    }

    public final CachedResource get(String key) {
        return this.entries.get(key);
    }

    public Set<String> keys() {
        // Returns a copy, so the caller can iterate while entries changes.
        return new HashSet<>(this.entries.keySet());
    }

    public final void put(String key, CachedResource originalCacheRecord) {
        originalCacheRecord = this.entries.put(key, originalCacheRecord);
        if (originalCacheRecord != null) {
            originalCacheRecord.onCleared();
        }
    }
}
