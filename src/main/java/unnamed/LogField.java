/*
 * Immutable pair of two values with value equality: equals compares both parts with null-aware
 * equality, and hashCode combines the parts' hashes so equal pairs hash alike. of is a shorthand
 * for the constructor.
 */
package unnamed;

import androidx.core.util.ObjectsCompat;

public class LogField<F, S> {
    public static <F,S> LogField<F,S> of(F first, S second) {
        return new LogField<>(first, second);
    }

    public final F first;
    public final S second;

    public LogField(F first, S second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LogField)) {
            return false;
        }
        LogField p = (LogField) o;
        return ObjectsCompat.equals(p.first, first) && ObjectsCompat.equals(p.second, second);
    }

    @Override
    public int hashCode() {
        // XOR makes the hash order-blind, so of(a, b) and of(b, a) hash alike. A null part counts
        // as 0.
        return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
    }

    @Override
    public String toString() {
        return "Pair{" + first + " " + second + "}";
    }
}
