/*
 * Returns AppConfig.deviceId with a leading QB200 or GDBP removed; an id without either prefix is
 * returned unchanged.
 */
package unnamed;

/**
 * The card number of the connected earbud: its card id (AppConfig.deviceId) without the model
 * prefix, "QB200" or "GDBP", which is 8 hex digits (4 bytes).
 */
public class CardIdProvider {

    public static String getCardId() {
        return AppConfig.deviceId.replaceFirst("^(QB200|GDBP)", "");
    }
}
