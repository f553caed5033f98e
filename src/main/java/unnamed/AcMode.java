/*
 * Decodes a mode record by reading five integer fields from content with ByteUtils.readInt at
 * indexes 0 to 4, turning the type code and three feature codes into enums. The howling field
 * depends on the protocol version passed to the constructor. toString prints the decoded enums,
 * not the raw codes.
 */
package unnamed;

public class AcMode {

    public final int value;

    /**
     * @see ModeType
     */
    public final int typeCode;


    public final ModeType modeType;

    public final FeatureState adaptation;

    public final FeatureState gain;

    public final FeatureState howling;


    public AcMode(int version, byte[] content) {
        this.value = ByteUtils.readInt(content, 0);
        this.typeCode = ByteUtils.readInt(content, 1);
        this.modeType = ModeType.fromCode(typeCode);
        this.adaptation = FeatureState.fromCode(ByteUtils.readInt(content, 2));
        this.gain = FeatureState.fromCode(ByteUtils.readInt(content, 3));
        // Index 4 is read only for version 5 or higher, so older payloads may hold just four
        // fields and always report NOT_SUPPORTED here.
        this.howling = version < 5 ? FeatureState.NOT_SUPPORTED : FeatureState.fromCode(ByteUtils.readInt(content, 4));
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "ACMode{" +
                "value=" + value +
                ", type=" + modeType +
                ", adaptation=" + adaptation +
                ", gain=" + gain +
                ", howling=" + howling +
                '}';
    }
}
