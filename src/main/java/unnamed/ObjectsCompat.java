/*
 * Null-safe equality and varargs hashing. Both branches of each method give the same result, so
 * only the API used depends on the platform level.
 */
package unnamed;

import android.os.Build;

import java.util.Arrays;
import java.util.Objects;

public class ObjectsCompat {

    public static boolean equalsCompat(Object a, Object b) {
        if (Build.VERSION.SDK_INT >= 19) {
            return Objects.equals(a,b);
        } else {
            return (a == b) || (a != null && a.equals(b));
        }
    }
    public static int hashCompat(Object... values) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Objects.hash(values);
        } else {
            return Arrays.hashCode(values);
        }
    }
}
