/*
 * A one-method callback, so a lambda can take the status and its text.
 */
package unnamed;

/**
 * The answer to a pairing info command (EarbudController command 0x56): the status and its text.
 */
public interface SerialCallback {
    void onSerialResult(int status, String message);
}
