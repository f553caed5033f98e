/*
 * Copies an array into a new read-only list and rejects null elements with a NullPointerException;
 * a null array fails when its length is read.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class ListUtils {

    public static <T> List<T> unmodifiableListOf(T[] ts) {
        List<T> arrayList = new ArrayList<>(ts.length);
        for (T o : ts) {
            arrayList.add(Objects.requireNonNull(o));
        }
        return Collections.unmodifiableList(arrayList);
    }

}
