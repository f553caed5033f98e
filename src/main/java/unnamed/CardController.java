/*
 * Static entry points that react to card events by setting flags and starting reads in other
 * classes. start shows the verification dialog on the UI thread of the stored activity, and its
 * code-10 result leads to onVerified. onVerified runs a seed sync through the activity and falls
 * back to a plain cipher read when none is set. clear and the read methods have no UI and work
 * without an activity.
 */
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
     * The earbud's card passed the verification (code 10: filled now, or filled before): the
     * functions gated by AppSignatureChecker, such as the seeds, may be used on this link; its
     * seeds and current cipher are read.
     */
    public static void onVerified() {
        // Set before any sync starts, so functions gated on verified are already open while the
        // seeds are read.
        AppSignatureChecker.verified = true;
        // Read once into a local so the null check and the call use the same activity.
        Activity current = activity;
        if (current != null) {
            SeedScrambler.syncFromDevice(current);
        } else {
            MeetingCipherSync.syncMeetingCipher();
        }
    }

    /**
     * A cipher result arrived that no screen is waiting for any more (it timed out there): the
     * earbud may have switched its cipher anyway, so its current cipher is read again.
     */
    public static void onStaleResult() {
        MeetingCipherSync.syncMeetingCipher();
    }

    /**
     * The card flow of a newly connected earbud (ActivityHolder, once its version is known): the
     * loading dialog shown meanwhile is closed and the card verification starts (LoadingDialog,
     * FillManager), which fills an empty card first; on code 10 the card is verified, any other
     * end shows its message.
     */
    public static void start() {
        // done is set before the activity check, so it is set even when no activity is present and
        // nothing is shown.
        LoadingDialogHelper.done = true;
        Activity current = activity;
        if (current != null) {
            current.runOnUiThread(() -> {
                LoadingDialogHelper.dismissLoadingDialog();
                LoadingDialog.show(current, "", "", result -> {
                    // Results without stop set trigger nothing here; only a stopping result ends
                    // the flow.
                    if (result.stop && result.code == 10) {
                        onVerified();
                    } else if (result.stop) {
                        ToastUtil.show(current, result.message);
                    }
                });
            });
        }
    }

    /** Reads the earbud's current cipher again (seed, default key or meeting key). */
    public static void refresh() {
        MeetingCipherSync.syncMeetingCipher();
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
