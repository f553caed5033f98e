/*
 * Static helpers for paths, sizes and dates, deletion, renaming and writing text. Each works
 * directly on the given path through java.io.File, and most report failure as false instead of
 * throwing.
 */
package unnamed;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件工具：路径拆分、大小显示、删除、重命名、写入
 */
public class FileUtils {

    /**
     * 路径中的文件名（含扩展名）
     */
    public static String getFileName(String path) {
        // With no slash, lastIndexOf is -1, so the whole path is returned.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * 扩展名（不含点），没有则为空串
     */
    public static String getFileExtension(String path) {
        String name = getFileName(path);
        // Only the last dot counts, and only within the name: "a.tar.gz" gives "gz", while
        // "dir.v2/readme" gives "".
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * 大小显示：0 为 "0"，不足 1KB 为 "nB"，其余保留两位小数，如 "1.50MB"
     */
    public static String formatFileSize(long size) {
        if (size == 0) {
            return "0";
        }
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024 * 1024) {
            // E.g. 1536 bytes gives 1536 / 1024 = 1.5, shown as "1.50KB"; Locale.US keeps the dot
            // as the decimal separator.
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        }
        if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }

    /**
     * 文件大小显示；文件不存在时为 "-1B"
     */
    public static String getFileInfo(String path) {
        File file = new File(path);
        return formatFileSize(file.exists() ? file.length() : -1);
    }

    /**
     * 文件大小是 unit 的多少倍（向下取整）
     */
    public static long getFileLengthInUnits(String path, long unit) {
        // A missing file has length 0, which gives 0; a unit of 0 throws ArithmeticException.
        return new File(path).length() / unit;
    }

    /**
     * 修改时间，如 "2024-05-01 09:30"
     */
    public static String getFileDate(File file) {
        // Uses the device's default locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(file.lastModified()));
    }

    /**
     * 显示用路径：去掉外部存储根目录
     */
    public static String formatPath(String path) {
        String root = Environment.getExternalStorageDirectory().getPath();
        return path.startsWith(root) ? path.substring(root.length()) : path;
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /**
     * 删除目录及其中全部内容
     */
    public static boolean deleteDirectory(String path) {
        return deleteRecursively(new File(path));
    }

    private static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first because File.delete fails on a non-empty directory; their
                // results are ignored, so the return value tells only whether the top entry was
                // deleted.
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    /**
     * 同目录下改名为 newName（含扩展名）
     */
    public static boolean rename(String path, String newName) {
        File file = new File(path);
        // Keeps the file in its parent directory; renameTo simply returns false on failure.
        return file.renameTo(new File(file.getParentFile(), newName));
    }

    /**
     * 把文本以 UTF-8 写入 dirPath/fileName，目录不存在时创建
     */
    public static boolean writeFile(String dirPath, String fileName, String content) {
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        // An existing file of that name is overwritten, not appended to.
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            LogHelper.logError(e);
            return false;
        }
    }
}
