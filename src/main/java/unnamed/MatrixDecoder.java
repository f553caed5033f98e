package unnamed;

import java.util.Map;

/**
 * Decodes a sampled bit matrix; if the normal reading fails it retries with the matrix read as
 * mirrored.
 */
public final class MatrixDecoder {

    public final ReedSolomonEncoder rsDecoder;

    public MatrixDecoder() {
        rsDecoder = new ReedSolomonEncoder(Constants2.RS_FIELD);
    }

    public DecodedContent decode(BitMatrix bits,
                                 Map<RequestParams, ?> hints) throws LightweightException2, LightweightException {

        CodeMatrixParser parser = new CodeMatrixParser(bits);
        // The first failure is kept so that callers see it rather than the mirrored attempt's.
        LightweightException fe = null;
        LightweightException2 ce = null;
        try {
            return decodeBitMatrix(parser, hints);
        } catch (LightweightException re) {
            fe = re;
        } catch (LightweightException2 re) {
            ce = re;
        }

        try {
            // Revert the bit matrix
            parser.remask();
            parser.setMirror(true);

            // Preemptively read the version.
            parser.readVersion();

            // Preemptively read the format information.
            parser.readFormatInformation();

            // Prepare for a mirrored reading.
            parser.mirror();

            DecodedContent result = decodeBitMatrix(parser, hints);
            // Marks the result so callers can tell it was read mirrored.
            result.setMirrorInfo(new MirrorInfo(true));
            return result;
        } catch (LightweightException | LightweightException2 e) {
            // Throw the exception from the original reading
            if (fe != null) {
                // Exactly one of fe and ce is set, because the first attempt either returned or
                // threw one of the two.
                throw fe;
            }
            throw ce;
        }
    }

    public final DecodedContent decodeBitMatrix(CodeMatrixParser parser,
                                                Map<RequestParams, ?> hints) throws LightweightException2, LightweightException {
        PacketBuffer bv = parser.readVersion();
        ErrorCorrectionLevel ecLevel = parser.readFormatInformation().getErrorCorrectionLevel();

        // Read codewords and separate them into data blocks
        CodewordBlock[] dataBlocks = CodewordBlock.split(parser.readCodewords(), bv, ecLevel);

        // Count total number of data bytes
        int totalBytes = 0;
        for (CodewordBlock db : dataBlocks) {
            totalBytes += db.getNumDataCodewords();
        }
        // Holds data codewords only; error-correction codewords are dropped.
        byte[] resultBytes = new byte[totalBytes];
        int resultOffset = 0;

        // Error-correct and copy data blocks together into a stream of bytes
        for (CodewordBlock dataBlock : dataBlocks) {
            byte[] codewordBytes = dataBlock.getCodewords();
            int numDataCodewords = dataBlock.getNumDataCodewords();
            // Correction works in place, so it must run before the data bytes are copied out.
            correctErrors(codewordBytes, numDataCodewords);
            for (int i = 0; i < numDataCodewords; i++) {
                resultBytes[resultOffset++] = codewordBytes[i];
            }
        }

        // Decode the contents of that stream of bytes
        return ContentParser.decode(resultBytes, bv, ecLevel, hints);
    }

    /**
     * <p>Given data and error-correction codewords received, possibly corrupted by errors, attempts to
     * correct the errors in-place using Reed-Solomon error correction.</p>
     *
     * @param codewordBytes   data and error correction codewords
     * @param numDataCodewords number of codewords that are data bytes
     */
    public final void correctErrors(byte[] codewordBytes, int numDataCodewords) throws LightweightException2 {
        int numCodewords = codewordBytes.length;
        // First read into an array of ints
        int[] codewordsInts = new int[numCodewords];
        for (int i = 0; i < numCodewords; i++) {
            // Masks to 0..255 because Java bytes are signed: byte -1 becomes 255.
            codewordsInts[i] = codewordBytes[i] & 0xFF;
        }
        try {
            // The second argument is the number of error-correction codewords, e.g. 26 codewords
            // with 16 data gives 10.
            rsDecoder.decode(codewordsInts, codewordBytes.length - numDataCodewords);
        } catch (FormatException ignored) {
            // An uncorrectable block surfaces as LightweightException2, which makes decode try the
            // mirrored reading.
            throw LightweightException2.getInstance();
        }
        // Copy back into array of bytes -- only need to worry about the bytes that were data
        for (int i = 0; i < numDataCodewords; i++) {
            codewordBytes[i] = (byte) codewordsInts[i];
        }
    }

}
