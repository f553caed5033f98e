/*
 * Listener for device-information events: getTask files each implementer under DEVICE_INFORMATION,
 * and the callbacks deliver a device's error reason or its data.
 */
package unnamed;

import com.qualcomm.qti.gaiaclient.core.data.DeviceInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;

public interface DeviceInfoListener extends ThreadBoundTask {
    @Override
    default EventCategory getTask() {
        return EventType.DEVICE_INFORMATION;
    }

    void onDeviceError(DeviceInfo device, Reason reason);

    void onDeviceData(DeviceInfo device, Object data);
}
