/*
 * Plain mutable holder for a file's path, base name and extension, set through the constructor
 * with no checks on the values.
 */
package unnamed;

/**
 * A file's path, its name without the extension, and its extension (FileTypes.parseFileInfo).
 */
public class FileInfo {

    public String path;

    public String name;

    public String extension;

    public FileInfo(String path, String name, String extension) {
        this.path = path;
        this.name = name;
        this.extension = extension;
    }
}
