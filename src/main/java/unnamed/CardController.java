package unnamed;

import android.app.Activity;

/**
 * The app's view of the earbud's cipher card: which cipher (default key, seed or meeting key) the
 * earbud is using.
 */
public class CardController {

    /** The screen in front (ActivityHolder), where the card flow shows its dialogs. */
    public static Activity activity;

    /**
     * The earbud accepted the app (the app verification answered code 10): the functions gated by
     * AppSignatureChecker, such as the seeds, may be used until the earbud disconnects.
     */
    public static void onVerified() {
        AppSignatureChecker.verified = true;
    }

    /**
     * The card flow of a newly connected earbud (ActivityHolder, once its version is known): its
     * seeds are read (SeedScrambler.syncFromDevice, only once the app is verified; then its current
     * cipher), and the loading dialog shown meanwhile is closed.
     */
    public static void start() {
        LoadingDialogHelper.done = true;
        Activity current = activity;
        if (current != null) {
            current.runOnUiThread(LoadingDialogHelper::dismissLoadingDialog);
            SeedScrambler.syncFromDevice(current);
        } else {
            MeetingCipherSync.syncMeetingCipher();
        }
    }

    /**
     * The earbud's card was destroyed (its keys are gone): what the app knew of its cipher and
     * seeds is dropped, to be read again.
     */
    public static void clear() {
        LocalCipherStore.clear();
        SeedScrambler.reset();
    }
}
