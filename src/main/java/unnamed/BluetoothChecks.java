/*
 * Every has* method checks the current grant state synchronously through ContextCompat, while
 * every request* method only starts the system prompt. The answer arrives later in the activity's
 * onRequestPermissionsResult, under the matching request code. Checks tied to newer Android
 * versions return true on older ones, where no runtime grant exists. The prompt record lives only
 * in memory, so it is empty again whenever the process restarts.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runtime permission checks and requests (Bluetooth, location, record, storage, app list), plus a
 * record of which permission prompts were already shown: a state of 1 means the prompt was shown
 * once, so callers show a tip instead of asking again. The request codes are the ones
 * V2PermissionActivity answers: 300 location, 301 connect, 200 record, 500 storage, 800 app list.
 */
public class BluetoothChecks {

    public static final int REQUEST_LOCATION = 300;
    public static final int REQUEST_CONNECT = 301;
    public static final int REQUEST_RECORD = 200;
    public static final int REQUEST_STORAGE = 500;
    public static final int REQUEST_PACKAGE_QUERY = 800;

    private static final String PACKAGE_QUERY_PERMISSION = "com.android.permission.GET_INSTALLED_APPS";

    /**
     * Keyed by a permission type the caller chooses; the only value ever stored is 1, and the
     * concurrent map lets static callers on any thread put and get without locking.
     */
    private static final Map<String, Integer> shownPrompts = new ConcurrentHashMap<>();

    // ---- prompt record ----

    public static void recordRequest(String permissionType) {
        // A null type is ignored, since ConcurrentHashMap rejects null keys; recording the same
        // type twice still leaves state 1.
        if (permissionType != null) {
            shownPrompts.put(permissionType, 1);
        }
    }

    public static int getPermissionState(String permissionType) {
        // Returns 0 for a null type or one never recorded, and 1 once recordRequest ran for it;
        // the null check also keeps a null key away from ConcurrentHashMap, which would throw.
        Integer state = permissionType == null ? null : shownPrompts.get(permissionType);
        return state == null ? 0 : state;
    }

    // ---- Bluetooth and location ----

    public static boolean hasLocationPermission(Context context) {
        // Fine and coarse must both be granted, so a user who allows only approximate location
        // makes this false.
        return granted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && granted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** BLUETOOTH_CONNECT is a runtime permission only from Android 12 (S) on. */
    public static boolean hasConnectPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || granted(context, Manifest.permission.BLUETOOTH_CONNECT);
    }

    public static boolean hasScanPermission(Context context) {
        // Same version rule as hasConnectPermission, applied to scanning.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || granted(context, Manifest.permission.BLUETOOTH_SCAN);
    }

    /** The adapter exists, is switched on and may be used. */
    public static boolean isAvailable(Context context, BluetoothAdapter adapter) {
        // The connect permission is checked before isEnabled, because from Android 12 adapter
        // calls without it can throw SecurityException; the && order also skips both calls when
        // adapter is null.
        return adapter != null && hasConnectPermission(context) && adapter.isEnabled();
    }

    public static void requestBluetoothLocation(Activity activity) {
        // Uses the framework Activity.requestPermissions, so the result comes only through that
        // activity's onRequestPermissionsResult, never as a return value.
        activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
    }

    public static void requestBluetoothConnect(Activity activity) {
        // Connect and scan are asked in one prompt, so a single answer covers both
        // hasConnectPermission and hasScanPermission.
        activity.requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN}, REQUEST_CONNECT);
    }

    // ---- record ----

    public static boolean hasRecordPermission(Context context) {
        return granted(context, Manifest.permission.RECORD_AUDIO);
    }

    public static void requestRecord(Activity activity) {
        activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD);
    }

    // ---- storage (runtime permission, below Android 11) ----

    public static boolean hasStoragePermission(Context context) {
        // Needs both read and write grants; either one missing gives false.
        return granted(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                && granted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void requestStorageMedia(Activity activity) {
        activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
    }

    // ---- all-files access (Android 11 on) ----

    public static boolean hasAllFilesAccess() {
        // Below R there is no all-files mode, so true is returned; from R on this reflects the
        // special access the user toggles in system settings, which requestPermissions cannot
        // grant.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager();
    }

    // ---- installed-app list ----

    /** Only systems that define the installed-apps permission ask for it; elsewhere the list is open. */
    public static boolean hasPackageQueryPermission(Context context) {
        // getPermissionInfo serves only as an existence probe; its result is discarded.
        try {
            context.getPackageManager().getPermissionInfo(PACKAGE_QUERY_PERMISSION, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The permission is not defined on this system, so there is nothing to grant and
            // access counts as allowed.
            return true;
        }
        // The permission exists here, so the ordinary grant check decides.
        return granted(context, PACKAGE_QUERY_PERMISSION);
    }

    public static void requestPackageQueryPermission(Activity activity) {
        // The prompt is recorded before asking, so getPermissionState("PACKAGE_QUERY") returns 1
        // even if the user dismisses the prompt.
        recordRequest("PACKAGE_QUERY");
        activity.requestPermissions(new String[]{PACKAGE_QUERY_PERMISSION}, REQUEST_PACKAGE_QUERY);
    }

    private static boolean granted(Context context, String permission) {
        // Any result other than PERMISSION_GRANTED, including denied, counts as not granted.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
