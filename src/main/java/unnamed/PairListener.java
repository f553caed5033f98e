/*
 * Receives the device id and state reported back for one pairing request.
 */
package unnamed;

/**
 * The answer to a pairing request (EarbudController command 0x22): the 16-bit device id and its state.
 */
public interface PairListener {
    void onPair(int deviceId, int state);
}
