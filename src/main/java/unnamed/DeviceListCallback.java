/*
 * Reduces the three-way task callback to a single handler for the loaded list.
 */
package unnamed;

import java.util.List;

/**
 * The callback of the device list requests (KnownDevicesRequest, ProfileDevicesRequest) when only
 * the list matters: errors and progress are ignored.
 */
public abstract class DeviceListCallback implements TaskCallback<List<DiscoveredDevice>, Void, TaskError> {

    public abstract void onDevicesLoaded(List<DiscoveredDevice> devices);

    @Override
    public void onResult(List<DiscoveredDevice> devices) {
        onDevicesLoaded(devices);
    }

    /**
     * A failed load calls nothing, so a subclass never hears of it and must not wait on
     * onDevicesLoaded.
     */
    @Override
    public void onError(TaskError error) {
    }

    @Override
    public void onProgress(Void progress) {
    }
}
