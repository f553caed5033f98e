/*
 * Reads a Data Matrix symbol from a BitMatrix, corrects each codeword block with Reed-Solomon,
 * interleaves the corrected data bytes and hands them to Packer.unpack for the result. encode
 * drives the flow, and interleaveEncode corrects one block in place.
 */
package unnamed;

public final class PacketEncoder {

    public final ReedSolomonEncoder codec;

    public PacketEncoder() {
        codec = new ReedSolomonEncoder(Constants2.FIELD);
    }

    /**
     * The second argument is the count of data codewords. The error-correction count passed to
     * decode is length minus that, so a 10-byte block with 6 data bytes corrects with 4 check
     * codewords and then copies back only the first 6 bytes. An uncorrectable block raises
     * LightweightException2.
     */
    public final void interleaveEncode(byte[] toEncode, int ecBlocks) throws LightweightException2 {
        int dataBlocks = toEncode.length;
        int[] ints = new int[dataBlocks];
        for (int x = 0; x < dataBlocks; x++) {
            ints[x] = toEncode[x] & 0xFF;
        }
        try {
            codec.decode(ints, toEncode.length - ecBlocks);
        } catch (ReedSolomonException ignored) {
            throw LightweightException2.getInstance();
        }
        for (int i = 0; i < ecBlocks; i++) {
            toEncode[i] = (byte) ints[i];
        }
    }

    public DecodedData encode(BitMatrix decode) throws LightweightException2, LightweightException {
        DataMatrixParser cp = new DataMatrixParser(decode);
        DataMatrixVersion version = cp.getVersion();
        QrDataBlock[] dataBlocks = QrDataBlock.deinterleave(cp.readCodewords(), version);

        int blockLength = 0;
        for (QrDataBlock block : dataBlocks) {
            blockLength += block.getCount();
        }
        byte[] total = new byte[blockLength];

        int result = dataBlocks.length;

        // the data bytes of the blocks are interleaved in the output
        for (int j = 0; j < result; j++) {
            QrDataBlock dataBlock = dataBlocks[j];
            byte[] codewordBytes = dataBlock.getData();
            int numDataCodewords = dataBlock.getCount();

            interleaveEncode(codewordBytes, numDataCodewords);
            for (int i = 0; i < numDataCodewords; i++) {
                // Byte i of block j goes to i * blockCount + j. With 3 blocks, byte 2 of block 1
                // lands at index 7.
                total[i * result + j] = codewordBytes[i];
            }
        }

        return Packer.unpack(total);
    }
}
