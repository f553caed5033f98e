/*
 * Runs a byte-by-byte state machine: analyse feeds each byte to consume. consume uses offset as
 * the position within the frame, fills the PacketBuffer header and content, and XORs every byte
 * into checksum. A frame ends at its checksum byte or, when the frame has no checksum, as soon as
 * offset reaches the start offset; deliver then passes content and version to the listener. State
 * survives between analyse calls, so one frame can span several reads.
 */
package unnamed;

/**
 * Finds the frames (see FrameEncoder) in the bytes read from the RFCOMM link, and hands over the
 * content of each one: vendor id, command word and payload. Bytes before a start of frame are
 * skipped; a frame with a wrong checksum is dropped.
 */
public class StreamAnalyser {

    public interface FrameListener {
        void onFrame(byte[] content, int version);
    }

    public final PacketBuffer frame = new PacketBuffer();

    public final FrameListener listener;

    /** Index in the current frame of the next byte; 0 while looking for a start of frame. */
    public int offset = 0;

    /** XOR of the bytes of the current frame so far. */
    public byte checksum = 0;

    public StreamAnalyser(FrameListener listener) {
        this.listener = listener;
    }

    /**
     * Only the first count bytes are read, so a reused read buffer can be passed whole.
     */
    public void analyse(byte[] data, int count) {
        for (int i = 0; i < count; i++) {
            consume(data[i]);
        }
    }

    public void reset() {
        frame.reset();
        offset = 0;
        checksum = 0;
    }

    private void consume(byte b) {
        if (offset == 0) {
            if (b == FrameEncoder.SOF) {
                // Clears any leftover state before the new frame, and the start byte seeds the
                // checksum.
                reset();
                checksum = b;
                offset = 1;
            }
            // While searching, any byte other than SOF is dropped.
            return;
        }
        if (offset == 1) {
            // PacketBuffer keeps the protocol version in its length field.
            frame.setLength(b);
        } else if (offset == 2) {
            frame.setFlags(b);
        } else if (offset == 3) {
            // With a length extension this byte is the high half of a two-byte value: 0x01 then
            // 0x02 give 0x0102 = 258. Otherwise it is the whole value, 0 to 255.
            frame.setPosition(frame.hasLengthExtension() ? (b & 0xFF) << 8 : b & 0xFF);
        } else if (offset == 4 && frame.hasLengthExtension()) {
            frame.setPosition(frame.position | (b & 0xFF));
        } else if (offset < frame.getStartOffset()) {
            frame.addContent(b, offset);
        } else {
            // The checksum byte: the XOR of the whole frame including it is 0.
            if ((checksum ^ b) == 0) {
                deliver();
            }
            reset();
            return;
        }
        checksum ^= b;
        offset++;
        // Frames without a checksum end right after their last content byte. The offset >= 4 test
        // keeps this from firing during the first header bytes.
        if (offset >= 4 && offset == frame.getStartOffset() && !frame.hasChecksum()) {
            deliver();
            reset();
        }
    }

    private void deliver() {
        // The version is the length field masked to unsigned, so a byte 0x81 gives 129 rather than
        // -127.
        listener.onFrame(frame.getContent(), (int) (frame.getLength() & 0xFF));
    }
}
