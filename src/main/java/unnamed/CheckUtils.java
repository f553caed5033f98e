/*
 * check throws IllegalStateException when the result is false, and consume ignores its argument.
 */
package unnamed;

/**
 * Takes the result of a file operation: check stops the caller when it failed, consume only
 * marks it as seen.
 */
public class CheckUtils {

    public static void check(boolean result) {
        if (!result) {
            throw new IllegalStateException("operation failed");
        }
    }

    public static void consume(boolean result) {
    }
}
