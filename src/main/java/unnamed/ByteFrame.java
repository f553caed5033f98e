/*
 * Pairs an int index with a byte array, stored as given.
 */
package unnamed;

public class ByteFrame {
    public int index;
    public byte[] data;

    public ByteFrame(int index, byte[] data) {
        this.index = index;
        this.data = data;
    }
}
