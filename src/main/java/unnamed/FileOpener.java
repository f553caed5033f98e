package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Opens a local file: an APK goes to the installer, any other file to the app the system picks
 * for its type. The uuid names the file's row in the local table.
 */
public class FileOpener {

    public static void open(Context context, String path, String uuid) {
        File file = new File(path);
        if (FileTypes.isApk(path)) {
            ApkInstaller.install(context, file, "");
            return;
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getFileExtension(path).toLowerCase());
        Uri uri = FileProvider.getUriForFile(context, ApkInstaller.AUTHORITY, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        intent.putExtra("LOCAL_DB_UUID", uuid);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, file.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
