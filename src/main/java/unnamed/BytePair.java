/*
 * Holds two byte arrays exactly as passed, without copying or null checks, exposed both as public
 * final fields and through getters.
 */
package unnamed;

public final class BytePair {

    public final byte[] firstBytes;
    public final byte[] secondBytes;

    public BytePair(final byte[] firstBytes,  final byte[] secondBytes) {
        this.firstBytes = firstBytes;
        this.secondBytes = secondBytes;
    }

    public byte[] getFirstBytes() {
        return firstBytes;
    }

    public byte[] getSecondBytes() {
        return secondBytes;
    }
}
