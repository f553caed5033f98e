/*
 * Callback contract that hands a listener one chunk of audio as raw bytes.
 */
package unnamed;

public interface AudioDataCallback {
    void onAudio(byte[] data);
}
