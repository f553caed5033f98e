/*
 * Sends one device information request through the basic feature plugin of the GAIA link, and the
 * task ends as soon as the request is sent. Success means only that the request left; the value
 * comes later through the subscribers.
 */
package unnamed;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.data.DeviceInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;

/**
 * Asks the basic feature for a piece of device information; the answer reaches the
 * DeviceInfoListener subscribers.
 */
public class DeviceInfoRequest extends BackgroundTask<Void, Void, Reason> {

    public final DeviceInfo info;

    public DeviceInfoRequest(DeviceInfo info) {
        super(null);
        this.info = info;
    }

    @Override
    public void runUpdate(Context context) {
        Basic basic = EventBus.getQtilManager().getBasic();
        // Without a basic plugin no link is up, so the task fails with NOT_CONNECTED and sends
        // nothing.
        if (basic == null) {
            onFailure(Reason.NOT_CONNECTED);
            return;
        }
        basic.requestDeviceInfo(info);
        onSuccess(null);
    }

    @Override
    public void release() {
    }
}
