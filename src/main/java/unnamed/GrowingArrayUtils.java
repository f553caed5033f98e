/*
 * Append helpers for arrays whose size is kept apart from them: the value is written at index
 * curSize, and the array is replaced by a larger copy only when it is full.
 */
package unnamed;

import java.lang.reflect.Array;

public final class GrowingArrayUtils {
    
    /**
     * Returns cur when it has room, otherwise a larger copy holding the first curSize elements;
     * callers must keep the returned array.
     */
    public static int[] appendInt(int[] cur, int curSize, int val) {
        // E.g. a full array of length 4 with curSize 4 is copied into a new array of 8, and the
        // value goes to index 4.
        if (curSize + 1 > cur.length) {
            final int[] ret = new int[GrowingArrayUtils.growSize(curSize)];
            System.arraycopy(cur, 0, ret, 0, curSize);
            cur = ret;
        }
        cur[curSize] = val;
        return cur;
    }
    
    public static <T> T[] appendObject(T[] cur, int curSize, T val) {
        if (curSize + 1 > cur.length) {
            // Array.newInstance keeps the runtime component type, so a String[] grows into a
            // String[] and the cast to T[] holds.
            final Object[] ret = (Object[])
            Array.newInstance(cur.getClass().getComponentType(), GrowingArrayUtils.growSize(curSize));
            System.arraycopy(cur, 0, ret, 0, curSize);
            cur = (T[])ret;
        }
        cur[curSize] = val;
        return cur;
    }
    
    /**
     * Up to 4 grows to 8; larger sizes double, e.g. 10 becomes 20.
     */
    public static int growSize(final int sz) {
        return (sz <= 4 ? 8 : sz * 2);
    }
}
