/*
 * Runs one device discovery as a callback task. Each discovered batch goes to the result callback.
 * The status returned on start either reports an error or sends an initial progress update with
 * null.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public class DeviceSeedLoadTask extends CallbackTask<List<DiscoveredDevice>, Void, RequestStatus> {


    public DeviceSeedLoadTask(TaskCallback<List<DiscoveredDevice>, Void, RequestStatus> taskCallback) {
        super(taskCallback);
    }

    @Override
    public void run(Context context) {
        RequestStatus result = new DeviceDiscoverer(value -> deliverResult(value)).start(context);
        if (result != RequestStatus.IN_PROGRESS) {
            deliverError(result);
        } else {
            deliverProgress(null);
        }
    }

    @Override
    public void release() {

    }
}
