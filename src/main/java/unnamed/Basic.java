/*
 * Declares the calls that other parts of the client make on the GAIA v3 basic feature: reading
 * device information, registering for a feature's notifications with a completion callback, and
 * listing the supported features and their versions.
 */
package unnamed;

import com.qualcomm.qti.gaiaclient.core.data.DeviceInfo;

/**
 * The basic feature of a GAIA v3 device, as the other parts of the client use it.
 */
public interface Basic {

    void requestDeviceInfo(DeviceInfo info);

    /**
     * Asks the device to send the notifications of a feature; the callback tells how it went.
     */
    void registerCallback(ChannelType feature, RegistrationCallback callback);

    /**
     * Reads the features the device supports with their versions.
     */
    void fetchFeatures(FeaturesCallback callback);
}
