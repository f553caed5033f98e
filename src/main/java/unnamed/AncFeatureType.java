/*
 * Maps the feature number in an earbud payload to a constant; fromValue scans all constants and
 * returns null for a number with no match, such as 2.
 */
package unnamed;

/**
 * The features of audio curation whose state can be read; ANC is feature 1.
 */
public enum AncFeatureType {
    ANC(1);

    public final int value;

    AncFeatureType(int value) {
        this.value = value;
    }

    public static AncFeatureType fromValue(int value) {
        for (AncFeatureType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
