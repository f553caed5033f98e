/*
 * Keeps the vendor id that all GAIA packets share and leaves the command word and data to
 * subclasses. toBytes joins the three into the layout sent on the link, and getHash keys a packet
 * by vendor and command so that a reply can be matched to its command. getVendor and getVendorId
 * return the same value, as do getPayload and getData.
 */
package unnamed;

import java.util.Objects;

/**
 * The root of every GAIA packet: a 16-bit vendor id, a 16-bit command word and the data after
 * them. Plugins get it back in onFailed when a packet they sent could not be delivered or was not
 * answered.
 */
public abstract class Packet {

    public final int vendor;

    public Packet(int vendor) {
        this.vendor = vendor;
    }

    public int getVendor() {
        return vendor;
    }

    public int getVendorId() {
        return vendor;
    }

    /**
     * @return the 16-bit command word as it is written on the link.
     */
    public abstract int getRawCommand();

    /**
     * @return the bytes after the vendor id and the command word.
     */
    public abstract byte[] getData();

    public byte[] getPayload() {
        return getData();
    }

    /**
     * Packets with the same vendor and command word hash the same, so a reply finds the command it
     * answers.
     */
    public int getHash() {
        // Data is left out of the hash: vendor 0x000A with command 0x0102 hashes the same whatever
        // bytes follow.
        return Objects.hash(vendor, getRawCommand());
    }

    /**
     * @return vendor id (2 bytes, big-endian), command word (2 bytes, big-endian), then the data:
     * what goes into a frame on the link.
     */
    public byte[] toBytes() {
        byte[] data = getData();
        byte[] content = new byte[4 + data.length];
        // The byte casts keep only the low 16 bits of vendor and command. For example, vendor
        // 0x000A, command 0x0102 and data {7} give {0x00, 0x0A, 0x01, 0x02, 0x07}.
        content[0] = (byte) (vendor >> 8);
        content[1] = (byte) vendor;
        content[2] = (byte) (getRawCommand() >> 8);
        content[3] = (byte) getRawCommand();
        System.arraycopy(data, 0, content, 4, data.length);
        return content;
    }
}
