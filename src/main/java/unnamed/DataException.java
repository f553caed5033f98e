/*
 * A final IOException subtype that carries only a detail message, so callers can catch it as an
 * ordinary I/O failure.
 */
package unnamed;

import java.io.IOException;

public final class DataException extends IOException {
    /**
     * Creates an instance with the given message.
     *
     * @param message the detail message
     */
    public DataException(String message) {
        super(message);
    }
}
