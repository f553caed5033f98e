/*
 * Serializable mutable holder for one long, printed in decimal.
 */
package unnamed;

import java.io.Serializable;

public final class LongValue implements Serializable {
    public long value;

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
