/*
 * Mutable int holder that can be serialized and prints as its value.
 */
package unnamed;

import java.io.Serializable;

public final class Counter implements Serializable {
    public int value;

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
