/*
 * Starts an asynchronous version request and stores the result from a main-thread Handler; nothing
 * is returned to the caller.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sd.quantum.ble.version.RequestVersion;

/**
 * Fetches the server's latest firmware of one type (0 buds, 1 QB-200, 2 QB-200 case, 4 QB-100,
 * 5/6 the f2hw2 QB-200 and case) and keeps its download address, release notes, version and size
 * in the settings, where the upgrade screens and FirmwareDownloader read them.
 */
public class ResourceWarmer {

    public static void warmUp(Context context, int type) {
        // The application context outlives any screen, so the pending reply does not keep an
        // activity alive.
        Context appContext = context.getApplicationContext();
        Handler handler = new Handler(Looper.getMainLooper(), message -> {
            // only a valid answer arrives as 200 (HttpClientUtils.fetchVersion); failures are dropped
            if (message.what == 200 && message.obj instanceof RequestVersion) {
                RequestVersion version = (RequestVersion) message.obj;
                // Release notes follow the app language: the English notes for English, the other
                // log otherwise.
                String notes = LocaleUtils.isEnglish(appContext) ? version.getUpdateenlog() : version.getUpdatelog();
                TextFieldsUpdater.updateTextFields(appContext, type, false, notes, version.getUrl(), version.getVersion(), version.getFilelength());
            }
            // Returning true marks every message as handled, including failures that were dropped.
            return true;
        });
        HttpClientUtils.fetchVersion(ApiConfig.FIRMWARE_VERSION_URL, handler, "?type=" + type);
    }
}
