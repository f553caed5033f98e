/*
 * Carries one snapshot of the phone's headset match: the match flag, name and address are fixed,
 * while the audio input and output are attached afterwards.
 */
package unnamed;

import com.sd.quantum.ble.model.IODeviceInfo;

/**
 * The phone's active headset device, as BluetoothHeadsetManager last saw it: whether it is the
 * earbud the app connects to, its name and address, and the phone's audio input and output.
 */
public class DeviceMatchResult {

    public final boolean matched;

    public final String name;

    public final String address;

    /**
     * Mutable and not set by the constructor, so it stays null until a caller fills it, and
     * toString then prints null.
     */
    public IODeviceInfo deviceInfo;

    public DeviceMatchResult(boolean matched, String name, String address) {
        this.matched = matched;
        this.name = name;
        this.address = address;
    }

    @Override
    public String toString() {
        return "DeviceMatchResult{matched=" + matched + ", name=" + name + ", address=" + address
                + ", deviceInfo=" + deviceInfo + "}";
    }
}
