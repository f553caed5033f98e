/*
 * Copies one file into the public Download folder on a new thread, never overwriting an existing
 * file, and reports progress through status codes.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Exports a file into the public Download folder. The listener hears 700 when the copy starts,
 * then 500 from the copying thread when the copy is done, or 600 on the main thread when it failed
 * (its listeners show a notice).
 */
public class ExportHelper {

    public interface ExportListener {
        void onResult(int status, String message);
    }

    public static void export(Context context, ExportListener listener, String path) {
        // 700 is sent on the caller's thread before the copying thread starts.
        listener.onResult(700, "");
        new Thread(() -> {
            try {
                File source = new File(path);
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                // If the folder cannot be made, opening the target throws and the export ends with
                // 600.
                dir.mkdirs();
                File target = new File(dir, source.getName());
                // An existing file of the same name is kept; the copy gets a time stamp.
                if (target.exists()) {
                    // The new name is the stripped source name, an underscore, the current
                    // milliseconds, a dot and the extension taken from path.
                    target = new File(dir, FileTypes.stripExtension(source.getName()) + "_"
                            + System.currentTimeMillis() + "." + FileUtils.getFileExtension(path));
                }
                // Both streams are closed before 500 is reported, so the file is complete when the
                // listener sees its path.
                try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                // Success is reported from the copying thread, so a listener that touches views
                // must post to the main thread itself.
                listener.onResult(500, target.getPath());
            } catch (Exception e) {
                LogHelper.logError(e);
                // The failure carries the exception's message, which may be null.
                new MainThreadExecutor().post(() -> listener.onResult(600, e.getMessage()));
            }
        }).start();
    }
}
