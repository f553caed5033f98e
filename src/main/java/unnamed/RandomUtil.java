/*
 * Both methods draw from one shared SecureRandom.
 */
package unnamed;

import java.security.SecureRandom;

/**
 * Random values: request serial numbers of letters and digits, and bounded ints.
 */
public class RandomUtil {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is chosen uniformly from 62. A length of 0 gives "", and a negative
            // length throws from the StringBuilder constructor.
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * 0 to bound - 1.
     */
    public static int nextInt(int bound) {
        // A bound of 0 or less throws IllegalArgumentException.
        return RANDOM.nextInt(bound);
    }
}
