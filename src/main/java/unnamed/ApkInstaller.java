/*
 * install stores the APK path and version when a version is given, then wraps the file in a
 * content URI through the FileProvider authority and starts the installer with a view intent for
 * the package MIME type.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Opens the system installer for a downloaded APK. A package with a version is remembered in the
 * settings, so the main screen offers the install again when it is resumed before the update.
 */
public class ApkInstaller {

    public static final String AUTHORITY = "com.sd.quantum.ble.provider";

    public static void install(Context context, File apk, String version) {
        // A null or empty version skips the saved path, so such an install is not offered again
        // later.
        if (!TextUtils.isEmpty(version)) {
            SettingsHelper.setUpgradePkgPath(context, apk.getPath());
            SettingsHelper.setRemotePkgVersion(context, version);
        }
        // The file must lie under a path declared for this authority, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer; the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
