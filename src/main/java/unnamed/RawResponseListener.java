/*
 * Receives the payload as a byte array; decoding it is up to the implementation.
 */
package unnamed;

/**
 * The payload of the answer to EarbudController command 0x20.
 */
public interface RawResponseListener {
    void onRawResponse(byte[] payload);
}
