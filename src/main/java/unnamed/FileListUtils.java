/*
 * Sorts in place; Arrays.sort on objects is stable, so names that are equal ignoring case keep
 * their listing order.
 */
package unnamed;

import java.io.File;
import java.util.Arrays;

/**
 * Orders the entries of a folder for the file pickers: by name, ignoring case. A folder that could
 * not be read (null) is left as it is.
 */
public class FileListUtils {

    public static void sortFiles(File[] files) {
        if (files == null) {
            return;
        }
        Arrays.sort(files, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
    }
}
