/*
 * Requests app version info and records, in the static hasUpdate flag, whether the response
 * carried a usable version. check hands versionHandler to HttpClientUtils.fetchAppVersion along
 * with the app's version name and channel. The handler runs on the main looper, and it is the only
 * place hasUpdate changes.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.sd.quantum.ble.version.RequestVersion;

import java.util.Map;

public class VersionChecker {
    public static boolean hasUpdate = false;

    public static final Handler versionHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message message) {
            // Only what 200 is handled. A null data entry leaves hasUpdate as it was, and any
            // exception, such as a non-Map obj, is swallowed.
            if (message.what == 200) {
                try {
                    final RequestVersion requestVersion = (RequestVersion) ((Map) message.obj).get("data");
                    if (requestVersion != null) {
                        // hasUpdate becomes true only when both a non-empty version and a non-null
                        // url are present.
                        if (!TextUtils.isEmpty(requestVersion.getVersion()) && requestVersion.getUrl() != null) {
                            final boolean mandatory = "1".equals(requestVersion.getMandatory());
                            final String latestVersion = requestVersion.getVersion();
                            VersionChecker.hasUpdate = true;
                        } else {
                            VersionChecker.hasUpdate = false;
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }
    };

    public static void check(final Context context) {
        try {
            HttpClientUtils.fetchAppVersion(versionHandler, AppSignatureChecker.getVersionName(context), SettingsHelper.getVersionChannel(context));
        } catch (Exception ex) {
        }
    }
}
