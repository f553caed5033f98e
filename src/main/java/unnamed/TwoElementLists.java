/*
 * Builds a two-element list from two values by putting them in an Object array cast to T[] and
 * passing it to ListUtils.
 */
package unnamed;

import java.util.List;

public final class TwoElementLists {

    @SuppressWarnings("unchecked")
    public static <T> List<T> listOf(T obj1, T obj2) {
        // The result cannot be modified.
        return ListUtils.unmodifiableListOf((T[]) new Object[]{obj1, obj2});
    }
}
