/*
 * checkVersion asks HttpClientUtils for the latest version of the type matching the device version
 * and handles the reply on a main-looper Handler. What 200 with a RequestVersion stores the reply
 * and compares versions, what 500 builds an error page, and any other message is ignored.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sd.quantum.ble.version.RequestVersion;

import java.util.Map;

/**
 * Checks the server's latest earbud firmware against the device's version: the firmware type
 * follows the version's tag ("(anacc)" earbuds take type 4, the others type 0). The answer is kept
 * in the settings like the check at startup (ResourceWarmer); a newer firmware is downloaded
 * (FirmwareDownloader) and kept as the upgrade package (path and version) the older upgrade screens
 * install.
 */
public class FirmwareVersionHelper {

    public static int typeOf(String version) {
        // A null version counts as type 0.
        return version != null && version.contains("(anacc)") ? 4 : 0;
    }

    public static void checkVersion(Context context, String version, FirmwareDownloadCallback callback) {
        Context appContext = context.getApplicationContext();
        int type = typeOf(version);
        Handler handler = new Handler(Looper.getMainLooper(), message -> {
            if (message.what == 200 && message.obj instanceof RequestVersion) {
                RequestVersion latest = (RequestVersion) message.obj;
                // English notes for an English locale, otherwise the other log text.
                String notes = LocaleUtils.isEnglish(appContext) ? latest.getUpdateenlog() : latest.getUpdatelog();
                // Stored before the comparison, so the settings hold the latest server version
                // even when no download follows.
                TextFieldsUpdater.updateTextFields(appContext, type, false, notes, latest.getUrl(),
                        latest.getVersion(), latest.getFilelength());
                if (!AppSignatureChecker.isNewerVersion(VersionParser.parseVersion(version), latest.getVersion())) {
                    callback.onResult(true, latest.getVersion(), "", "");
                    return true;
                }
                FirmwareDownloader.download(appContext, type, (code, percent, name, path) -> {
                    // Code 1 is a finished download and 2 a failed one; other codes, such as
                    // progress, are ignored here.
                    if (code == 1) {
                        SettingsHelper.setUpgradePkgPath(appContext, path);
                        SettingsHelper.setRemotePkgVersion(appContext, latest.getVersion());
                        callback.onResult(true, latest.getVersion(), "", path);
                    } else if (code == 2) {
                        callback.onResult(false, "", "", "");
                    }
                });
            } else if (message.what == 500) {
                Object info = message.obj instanceof Map ? ((Map<?, ?>) message.obj).get("info") : null;
                // The server's info text, or nothing, is wrapped in a paragraph; e.g. info "busy"
                // gives "<p>busy</p>".
                callback.onResult(false, "", "<p>" + (info == null ? "" : info) + "</p>", "");
            }
            return true;
        });
        // The type goes out as a query string, e.g. "?type=4" for an (anacc) version.
        HttpClientUtils.fetchVersion(ApiConfig.FIRMWARE_VERSION_URL, handler, "?type=" + type);
    }
}
