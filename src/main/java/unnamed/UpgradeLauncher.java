/*
 * Starts a device upgrade by building UpdateOptions for the link in use and running an UpdateTask
 * through EventBus's request manager. initUpgradeManager runs an AbortTask the same way. Results,
 * errors and progress all go to a callback that ignores them.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpdateOptions;

/**
 * 耳机升级
 */
public class UpgradeLauncher {

    /**
     * Passed into UpdateOptions by startUpgrade. It is public and not final, so a change affects
     * later upgrades.
     */
    public static int CHUNK_SIZE = 837;

    public static final void initUpgradeManager(Context context) {
        AbortTask task = new AbortTask();
        EventBus.getRequestManager().execute(context.getApplicationContext(), task);
    }

    /**
     * Non-BLE links get default options built from only the file location and i, dropping the
     * other settings. BLE with onlyLog gets those defaults plus the logged flag, and BLE otherwise
     * keeps the options unchanged.
     */
    public static UpdateOptions buildUpdateOptions(UpdateOptions updateOptions, int i, boolean onlyLog, boolean isBle) {
        if (!isBle) {
            return UpdateOptions.getDefaultOptions(updateOptions.getFileLocation(), i);
        } else {
            if (onlyLog) {
                return UpdateOptions.getDefaultOptions(updateOptions.getFileLocation(), i, updateOptions.isLogged());
            } else {
                return updateOptions;
            }
        }

    }

    /**
     * @return 回调监听对象
     */
    public static TaskCallback<Void, Void, Void> createEmptyCallback() {
        return new TaskCallback<Void, Void, Void>() {
            @Override
            public void onResult(Void resultArg) {

            }

            @Override
            public void onError(Void resultArg) {

            }

            @Override
            public void onProgress(Void resultArg) {

            }
        };
    }

    /**
     * 开始升级
     */
    public static final void startUpgrade(Context context, Uri uri,boolean isBle) {
        DebugLog.log("开始升级==============");
        // onlyLog is false, so BLE keeps CHUNK_SIZE and the three true flags, while other links
        // fall back to defaults with 3.
        UpdateOptions updateOptions = buildUpdateOptions(new UpdateOptions(
                uri, true, true, true, CHUNK_SIZE),
                3, false,
                isBle);
        UpdateTask updateTask = new UpdateTask(updateOptions, createEmptyCallback());
        EventBus.getRequestManager().execute(context, updateTask);
    }

}
