/*
 * Receives data in chunks, each with a crc value and total.
 */
package unnamed;

public interface ConfigCallback {
    void onChunk(int crc, int total, byte[] data);
}
