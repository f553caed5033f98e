/*
 * Hands a local video file to another app through an ACTION_VIEW intent that carries a
 * FileProvider content URI.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

/** Plays a video file in the player the phone picks for its type. */
public class VideoOpener {

    public static void open(Context context, String path) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getFileExtension(path).toLowerCase());
        Uri uri = FileProvider.getUriForFile(context, ApkInstaller.AUTHORITY, new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "video/*" : type);
        // NEW_TASK lets a non-activity context start the player, and the read grant lets it open
        // the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
