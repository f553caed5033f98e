/*
 * Wind noise state paired with its numeric code.
 */
package unnamed;

public enum WindDetection {
    WIND_NOT_DETECTED(0x00), // 未检测到风噪
    WIND_DETECTED(0x01); // 检测到风噪

    public final int code;

    WindDetection(int code) {
        this.code = code;
    }

    /**
     * Scans VALUES and returns null for an unknown code; for example, fromCode(2) gives null.
     */
    static public WindDetection fromCode(int code) {
        for (WindDetection item : VALUES) {
            if (item.code == code) return item;
        }
        return null;
    }
    /**
     * Builds a new array on each call, so callers may change it freely.
     */
    static public WindDetection[] allValues() {
        return new WindDetection[] { WIND_NOT_DETECTED, WIND_DETECTED };
    }
    public static final WindDetection[] VALUES = values();
}
