/*
 * Plain data holder whose public fields callers fill directly after the no-argument constructor.
 */
package unnamed;

/**
 * One sub-packet of a .gdv voice file as sent to the earbud: its 1-based index and its payload
 * bytes. The array is stored as set, not copied.
 */
public class VoicePacket {
    public int index;
    public byte[] payload;

    public VoicePacket() {
    }
}
