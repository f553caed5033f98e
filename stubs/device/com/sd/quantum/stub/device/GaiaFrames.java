// Stands in for the earbud's end of the GAIA RFCOMM link: cutting the bytes the phone writes into
// frames, and framing what the earbud sends back. Part of the earbud stand-in (FakeEarbud).
package com.sd.quantum.stub.device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A GAIA frame: FF | version | flags | length (1 byte, or 2 bytes big-endian when flags & 2) |
 * vendor (2) | command word (2) | payload | XOR checksum (when flags & 1). The length counts the
 * payload; the length extension is only allowed from protocol version 4.
 */
final class GaiaFrames {

    private GaiaFrames() {
    }

    /**
     * @param content vendor, command word and payload.
     */
    static byte[] encode(int version, byte[] content) {
        int length = content.length - 4;
        boolean extension = length > 255;
        if (extension && version < 4) {
            throw new IllegalStateException("a payload of " + length + " bytes needs protocol version 4, the link is at " + version);
        }
        int head = extension ? 5 : 4;
        byte[] frame = new byte[head + content.length];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) version;
        frame[2] = (byte) (extension ? 2 : 0);
        if (extension) {
            frame[3] = (byte) (length >> 8);
            frame[4] = (byte) length;
        } else {
            frame[3] = (byte) length;
        }
        System.arraycopy(content, 0, frame, head, content.length);
        return frame;
    }

    /** Collects the bytes the phone writes and gives back the content of each whole frame. */
    static final class Reader {

        private byte[] pending = new byte[0];

        List<byte[]> add(byte[] data, int count) {
            byte[] joined = Arrays.copyOf(pending, pending.length + count);
            System.arraycopy(data, 0, joined, pending.length, count);
            pending = joined;
            List<byte[]> contents = new ArrayList<>();
            while (true) {
                int start = 0;
                while (start < pending.length && pending[start] != (byte) 0xFF) {
                    start++;
                }
                pending = Arrays.copyOfRange(pending, start, pending.length);
                if (pending.length < 4) {
                    return contents;
                }
                int version = pending[1] & 0xFF;
                boolean checksum = (pending[2] & 1) != 0;
                boolean extension = (pending[2] & 2) != 0;
                int head = extension ? 5 : 4;
                if (pending.length < head) {
                    return contents;
                }
                int length = extension ? ((pending[3] & 0xFF) << 8) | (pending[4] & 0xFF) : pending[3] & 0xFF;
                int total = head + 4 + length + (checksum ? 1 : 0);
                if (pending.length < total) {
                    return contents;
                }
                byte[] frame = Arrays.copyOf(pending, total);
                pending = Arrays.copyOfRange(pending, total, pending.length);
                byte sum = 0;
                for (byte b : frame) {
                    sum ^= b;
                }
                if (checksum && sum != 0) {
                    FakeEarbud.log("dropped a frame with a wrong checksum");
                } else if (extension && version < 4) {
                    FakeEarbud.log("dropped a frame with a length extension at protocol version " + version);
                } else {
                    contents.add(Arrays.copyOfRange(frame, head, head + 4 + length));
                }
            }
        }
    }
}
