/*
 * Holds two volatile fields written from outside this class. Every validity method returns the
 * same verified flag and check returns its negation. The version helpers all read the installed
 * package's versionName, and isNewerVersion compares dotted strings part by part through number.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * App version helpers (installed version, comparison of dotted versions) and the earbud's
 * signature check result, which the BLE client and the classic link (DeviceAddress) clear when
 * the earbud disconnects.
 */
public class AppSignatureChecker {

    /**
     * Volatile so a write on one thread is seen by reads on another without locking.
     */
    public static volatile boolean verified = false;
    public static volatile String signature = "";

    /** The installed app's version name, "0.0.0" when it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A package with no versionName also yields the fallback, so callers never get null.
            return name == null ? "0.0.0" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "0.0.0";
        }
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    /** The version the app reports to the server in version checks. */
    public static String getSignature(Context context) {
        return getVersionName(context);
    }

    /**
     * True when newVersion is later than currentVersion, comparing the dotted numbers in order:
     * "1.2.10" is newer than "1.2.9". Parts that are not numbers count as 0.
     */
    public static boolean isNewerVersion(String currentVersion, String newVersion) {
        if (newVersion == null || newVersion.isEmpty()) {
            return false;
        }
        // A null current version becomes one empty part, which number reads as 0.
        String[] current = (currentVersion == null ? "" : currentVersion).split("\\.");
        String[] next = newVersion.split("\\.");
        // Missing parts count as 0, so "1.2" against "1.2.0" finds no difference and returns
        // false.
        for (int i = 0; i < Math.max(current.length, next.length); i++) {
            int a = i < current.length ? number(current[i]) : 0;
            int b = i < next.length ? number(next[i]) : 0;
            // The first differing part decides: "1.3.0" against "1.2.9" stops at 3 > 2 and returns
            // true.
            if (a != b) {
                return b > a;
            }
        }
        // Equal versions are not newer.
        return false;
    }

    /** Whether the connected earbud passed the signature check. */
    public static boolean isVerified() {
        return verified;
    }

    /**
     * Whether the earbud's seed functions may be used: the same check as isVerified.
     */
    public static boolean isSignatureValid() {
        return isVerified();
    }

    public static boolean isValid() {
        return isVerified();
    }

    private static int number(String part) {
        try {
            // Non-digits are stripped before parsing, so "10beta" reads as 10 and "2a1" as 21; an
            // empty result or too many digits for an int throws and falls back to 0.
            return Integer.parseInt(part.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Whether the connected earbud's card has yet to pass the verification on this link (the flag
     * is cleared when the earbud disconnects): the connect then shows a loading dialog while the
     * card flow starts it (ActivityHolder).
     */
    public static boolean check() {
        // True while the flag is unset, including before any earbud has connected.
        return !isVerified();
    }
}
