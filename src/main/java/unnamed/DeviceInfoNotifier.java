/*
 * Publishes device-information events to DeviceInfoListener subscribers under
 * EventType.DEVICE_INFORMATION, turning each onDeviceInfo or onDeviceError call into an
 * onDeviceData or onDeviceError callback on every listener.
 */
package unnamed;

import com.qualcomm.qti.gaiaclient.core.data.DeviceInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;

public class DeviceInfoNotifier extends ThreadedPublisher<DeviceInfoListener> {

    @Override
    public EventCategory getDispatcher() {
        return EventType.DEVICE_INFORMATION;
    }

    public void onDeviceInfo(final DeviceInfo source, final Object info) {
        // This notifyAll takes a per-listener action and comes from ThreadedPublisher; it is not
        // the argument-free Object.notifyAll.
        this.notifyAll(listener -> sendInfo(source, info, listener));
    }

    public void onDeviceError(final DeviceInfo source, final Reason reason) {
        this.notifyAll(listener -> sendError(source, reason, listener));
    }

    public static void sendInfo(final DeviceInfo source, final Object info,
                                final DeviceInfoListener listener) {
        listener.onDeviceData(source, info);
    }

    public static void sendError(final DeviceInfo source, final Reason reason,
                                 final DeviceInfoListener listener) {
        listener.onDeviceError(source, reason);
    }

}
