/*
 * Exact string match against the camera marker; a null path simply returns false.
 */
package unnamed;

/**
 * Media picker helpers.
 */
public class MediaUtil {

    /** The fixed entry a picker puts first for taking a new photo, not a file. */
    public static boolean isCameraEntry(String path) {
        return "quantumcamera".equals(path);
    }
}
