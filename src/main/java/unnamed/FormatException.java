/*
 * Checked exception that carries only a message, with no cause or extra fields.
 */
package unnamed;

public final class FormatException extends Exception {

    public FormatException(String message) {
        super(message);
    }

}
