/*
 * The cast truncates toward zero: 99.9 gives "99%", and -0.5 gives "0%".
 */
package unnamed;

/**
 * The text of an upgrade progress: the whole percent, e.g. 45.7 gives "45%".
 */
public class ProgressFormatter {

    public static String format(float progress) {
        return (int) progress + "%";
    }
}
