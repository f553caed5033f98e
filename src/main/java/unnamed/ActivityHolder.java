/*
 * Holds the current activity and sequences startup. setActivity stores it, hands it to
 * CardController and resets three flags. With a non-empty version and ConnectionStatus.state 1,
 * CardController starts at once when isVerified is false; otherwise a loading dialog shows and
 * ensureReady runs 300 ms later.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

public class ActivityHolder {

    public static Activity currentActivity;

    public static void setActivity(Activity activity) {
        currentActivity = activity;
        CardController.activity = activity;
        LoadingDialogHelper.active = true;
        LoadingDialogHelper.done = false;
        BleGattClient.loaded = false;
    }

    public static void ensureReady() {
        // Skips the start once LoadingDialogHelper.done is true.
        if (!LoadingDialogHelper.done) {
            CardController.start();
        }
    }

    public static void onVersionReady(String version) {
        if (TextUtils.isEmpty(version)){
            return;
        }
        boolean time = AppSignatureChecker.isVerified();
        if (ConnectionStatus.state ==1){
            if (time){
                LoadingDialogHelper.showLoadingDialog(currentActivity);
                Scheduler.scheduleDelayed(300,ActivityHolder::ensureReady);
            }else {
                CardController.start();
            }
        }
    }
}
