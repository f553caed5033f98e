/*
 * Checks all-files access first, then that the file is readable, then opens the share sheet
 * through the launcher, reporting exactly one result code per call.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import java.io.File;

/**
 * Shares one local file through the system share sheet, reporting to the callback: 700 when file
 * access must first be granted in the settings, 600 when the file cannot be read, 500 once the
 * share sheet was opened.
 */
public class FileShare {

    public interface Callback {
        void onResult(int errorCode, String message);
    }

    public static void share(Context context, Callback callback, String path, ActivityResultLauncher<Intent> launcher) {
        if (!BluetoothChecks.hasAllFilesAccess()) {
            callback.onResult(700, AppConstants.MSG_PERMISSION_RETRY);
            return;
        }
        if (!new File(path).canRead()) {
            callback.onResult(600, AppConstants.MSG_PERMISSION_DENIED);
            return;
        }
        ShareUtils.shareFileWithCallback(context, path, "", launcher);
        // 500 is reported as soon as the sheet is launched, not when the user finishes sharing;
        // the share's own outcome goes to the launcher.
        callback.onResult(500, "");
    }
}
