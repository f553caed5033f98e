/*
 * An immutable name and address pair. The constructor checks neither, so either may be null.
 */
package unnamed;

/**
 * A device to connect to: its name and address.
 */
public class DeviceEntry {

    public final String name;

    public final String address;

    public DeviceEntry(String name, String address) {
        this.name = name;
        this.address = address;
    }
}
