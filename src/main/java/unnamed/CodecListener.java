/*
 * A single-method callback that delivers one command's integer result.
 */
package unnamed;

/**
 * The result code of EarbudController command 0x23 (destroy).
 */
public interface CodecListener {
    void onCodec(int result);
}
