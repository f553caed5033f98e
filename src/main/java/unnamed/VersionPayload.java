/*
 * Reads the first byte as an unsigned version from 0 to 255; a null or empty payload gives 0.
 */
package unnamed;

/**
 * The answer to the GAIA version command: the version on its first byte.
 */
public class VersionPayload {

    public final int version;

    public VersionPayload(byte[] payload) {
        this.version = payload != null && payload.length > 0 ? payload[0] & 0xFF : 0;
    }

    public int getVersion() {
        return version;
    }
}
