/*
 * Makes immutable map entries for table building, with one overload for each key and value type.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.Map;

/**
 * 构造不可变的键值对，供 {@link MapBuilder} 建表。
 * 按表的键值类型分别给出（不用泛型方法，几百项的表推断类型时编译才不会变慢）
 */
public class EntryFactory {

    /**
     * The overload is picked by the static argument types, so create((byte) 1, "a") and
     * create("a", (byte) 1) give different entry types; setValue on any of these entries throws
     * UnsupportedOperationException.
     */
    public static Map.Entry<Byte, String> create(byte key, String value) {
        return new AbstractMap.SimpleImmutableEntry<>(key, value);
    }

    public static Map.Entry<String, Byte> create(String key, byte value) {
        return new AbstractMap.SimpleImmutableEntry<>(key, value);
    }

    public static Map.Entry<String, String> create(String key, String value) {
        return new AbstractMap.SimpleImmutableEntry<>(key, value);
    }

    /**
     * A separate name is needed because an int literal does not narrow to byte in a method call,
     * so int keys need their own method.
     */
    public static Map.Entry<Integer, String> entry(int key, String value) {
        return new AbstractMap.SimpleImmutableEntry<>(key, value);
    }
}
