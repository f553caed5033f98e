/*
 * Holds the address and name of the linked device, both fixed at construction.
 */
package unnamed;

/**
 * The device at the other end of the GAIA link.
 */
public class DeviceLink {

    public final String address;

    public final String name;

    public DeviceLink(String address, String name) {
        this.address = address;
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // The name comes before the address in this text.
        return "DeviceLink{" + name + ", " + address + "}";
    }
}
