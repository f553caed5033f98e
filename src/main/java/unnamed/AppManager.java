/*
 * One eager instance; finishAllActivities asks the system ActivityManager for the app's tasks and
 * finishes and removes each, which ends the activities in them.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;

import com.sd.quantum.ble.BleApplication;

/**
 * Closes every screen of the app, as a forced update requires.
 */
public class AppManager {

    private static final AppManager instance = new AppManager();

    public static AppManager getInstance() {
        return instance;
    }

    public void finishAllActivities() {
        ActivityManager manager = (ActivityManager) BleApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        // getAppTasks lists only this app's own tasks, so other apps are left alone.
        for (ActivityManager.AppTask task : manager.getAppTasks()) {
            task.finishAndRemoveTask();
        }
    }
}
