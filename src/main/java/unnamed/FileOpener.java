/*
 * Routes a local file path to the right handler by its type, checking for an APK before an image,
 * and passes the path and the database uuid as extras to the app's screens.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.sd.quantum.ble.activity.PhotoSinglePreviewActivity;
import com.sd.quantum.ble.activity.V3OtherFileActivity;

import java.io.File;

/**
 * Opens a local file: an APK goes to the installer, a photo to the app's photo preview, any other
 * file to the app's file screen (share, rename, export, delete). The uuid names the file's row in
 * the local table.
 */
public class FileOpener {

    public static void open(Context context, String path, String uuid) {
        if (FileTypes.isApk(path)) {
            ApkInstaller.install(context, new File(path), "");
            return;
        }
        Intent intent = new Intent(context, FileTypes.isImage(path) ? PhotoSinglePreviewActivity.class : V3OtherFileActivity.class);
        intent.putExtra("PREVIEW_MEDIA_PATH", path);
        intent.putExtra("LOCAL_DB_UUID", uuid);
        // Needed because the given context may not be an Activity, and Android requires a new task
        // to start an activity from such a context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
