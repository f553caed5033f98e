/*
 * Decodes the payload once in the constructor; null gives an empty string, and malformed UTF-8
 * sequences become replacement characters.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * A payload that is a UTF-8 text (serial number, variant name, application version).
 */
public class StringPayload {

    public final String value;

    public StringPayload(byte[] payload) {
        this.value = payload == null ? "" : new String(payload, StandardCharsets.UTF_8);
    }

    public String getValue() {
        return value;
    }
}
