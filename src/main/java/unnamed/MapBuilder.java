/*
 * build copies the entries into a LinkedHashMap and wraps it read-only; ofEntries only forwards to
 * it. Example: (a,1), (b,2), (a,3) give {a=3, b=2}, with a still first, since re-putting a key
 * keeps its place.
 */
package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 由键值对建只读表，保持给出的顺序；键重复时后者覆盖前者
 */
public class MapBuilder {

    @SafeVarargs
    public static <K, V> Map<K, V> build(Map.Entry<K, V>... entries) {
        Map<K, V> map = new LinkedHashMap<>();
        for (Map.Entry<K, V> entry : entries) {
            map.put(entry.getKey(), entry.getValue());
        }
        return Collections.unmodifiableMap(map);
    }

    @SafeVarargs
    public static <K, V> Map<K, V> ofEntries(Map.Entry<K, V>... entries) {
        return build(entries);
    }
}
