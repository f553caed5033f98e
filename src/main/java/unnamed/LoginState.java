/*
 * isLoggedIn reads the stored account afresh on every call, through the application instance; a
 * null or empty account counts as signed out. The loggedOut flag is kept apart, and isLoggedIn
 * never reads it.
 */
package unnamed;

import android.text.TextUtils;

import com.sd.quantum.ble.BleApplication;

/**
 * Whether someone is signed in to the app: the earbud's seeds, meeting keys and text features
 * belong to an account and are used only while one is signed in.
 */
public class LoginState {

    /** Set by the logout of the bind screen, just before the app restarts on the sign-in screen. */
    public static volatile boolean loggedOut = false;

    /** True while an account is stored (the sign-in saved it, the logout cleared it). */
    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(SettingsHelper.getUserAccount(BleApplication.getInstance()));
    }
}
