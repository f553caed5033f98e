/*
 * Checks the camera permission and keeps an in-memory, process-wide record of which permissions
 * were requested. That record is lost when the process ends.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runtime permission checks, remembering which permissions were already asked for (1), since the
 * system may not ask the user a second time.
 */
public class PermissionUtil {

    public static final int REQUEST_CAMERA = 1003;

    private static final Map<String, Integer> requested = new ConcurrentHashMap<>();

    public static boolean hasCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /** 1 once the permission named key has been asked for, else 0. */
    public static int checkPermission(String key) {
        Integer state = requested.get(key);
        return state == null ? 0 : state;
    }

    public static void requestCamera(Activity activity) {
        // The flag is stored under the key "CAMARA" before the request is sent. So
        // checkPermission("CAMARA") returns 1 even if the user then refuses, and any other
        // spelling still returns 0.
        requested.put("CAMARA", 1);
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }
}
