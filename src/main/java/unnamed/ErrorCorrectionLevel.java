/*
 * Four error-correction levels, each with a code from 0 to 3; forBits maps a code back to its
 * level by using the code as an index into ordered.
 */
package unnamed;

public enum ErrorCorrectionLevel {

    L(0x01),
    M(0x00),
    Q(0x03),
    H(0x02);

    public final int bits;

    ErrorCorrectionLevel(int bits) {
        this.bits = bits;
    }

    public int getBits() {
        return bits;
    }

    public static final ErrorCorrectionLevel[] ordered = new ErrorCorrectionLevel[]{M, L, H, Q};


    public static ErrorCorrectionLevel forBits(int bits) {
        // Codes outside 0–3 throw.
        if (bits < 0 || bits >= ordered.length) {
            throw new IllegalArgumentException();
        }
        return ordered[bits];
    }

}
