/*
 * Same name ordering as FileListUtils; the stable object sort keeps entries whose names differ
 * only in case in their listed order.
 */
package unnamed;

import java.io.File;
import java.util.Arrays;

/**
 * The order of a folder listing: by name, ignoring case.
 */
public class FileSorter {

    /**
     * Sorts the array in place; null (an unreadable folder) is left as it is.
     */
    public static void sort(File[] files) {
        if (files == null) {
            return;
        }
        Arrays.sort(files, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
    }
}
