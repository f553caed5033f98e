package unnamed;

import java.util.List;
import java.util.Map;

public final class DataMatrixReader implements CodeReader {

    /**
     * Shared empty array for pure-barcode results, which carry no corner points.
     */
    public static final MarkerPoint[] NO_POINTS = new MarkerPoint[0];

    public final PacketEncoder decoder = new PacketEncoder();

    /**
     * Locates and decodes a Data Matrix code in an image.
     *
     * @return the decoded result of the Data Matrix code
     * @throws NotFoundException if a Data Matrix code cannot be found
     */
    @Override
    public BarcodeResult decode(BinaryBitmap image, Map<RequestParams, ?> hints)
            throws NotFoundException, LightweightException2, LightweightException {
        MarkerPoint[] points;
        DecodedContent decoded;
        // PURE_BARCODE skips detection and samples the image directly, so it only suits an
        // unrotated, unskewed code with a white border.
        if (hints != null && hints.containsKey(RequestParams.PURE_BARCODE)) {
            BitMatrix bits = extractPureBits(image.getBlackMatrix());
            decoded = decoder.encode(bits);
            points = NO_POINTS;
        } else {
            // Otherwise the detector locates the code and supplies both the sampled bits and the
            // corner points.
            DetectionResult detectorResult = new QrDetector(image.getBlackMatrix()).detect();
            decoded = decoder.encode(detectorResult.getBits());
            points = detectorResult.getPoints();
        }

        BarcodeResult result = new BarcodeResult(
                decoded.getText(),
                decoded.getRawBytes(),
                points,
                BarcodeFormat.DATA_MATRIX
        );
        // Metadata is attached only when the decoder produced it.
        List<byte[]> byteSegments = decoded.getByteSegments();
        if (byteSegments != null) {
            result.putMetadata(ScanResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoded.getEcLevel();
        if (ecLevel != null) {
            result.putMetadata(ScanResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return result;
    }

    @Override
    public BarcodeResult decode(BinaryBitmap image)
            throws NotFoundException, LightweightException2, LightweightException {
        // Same as decoding with no hints, so the detector path is always taken.
        return decode(image, null);
    }

    /**
     * This implementation does not reset any state.
     */
    @Override
    public void reset() {
        //Do nothing
    }

    /**
     * This method detects a code in a "pure" image -- that is, pure monochrome image
     * which contains only an unrotated, unskewed, image of a code, with some white border
     * around it.
     */
    public static BitMatrix extractPureBits(BitMatrix image) throws NotFoundException {

        // A blank image has no on-bits, so both lookups return null and nothing is found.
        int[] leftTopBlack = image.getTopLeftOnBit();
        int[] rightBottomBlack = image.getBottomRightOnBit();
        if (leftTopBlack == null || rightBottomBlack == null) {
            throw NotFoundException.getInstance();
        }

        int moduleSize = moduleSize(leftTopBlack, image);

        int top = leftTopBlack[1];
        int bottom = rightBottomBlack[1];
        int left = leftTopBlack[0];
        int right = rightBottomBlack[0];

        // Size in modules, e.g. a 40-pixel-wide code with 4-pixel modules gives 10 columns;
        // integer division drops any remainder.
        int matrixWidth = (right - left + 1) / moduleSize;
        int matrixHeight = (bottom - top + 1) / moduleSize;
        if (matrixWidth <= 0 || matrixHeight <= 0) {
            throw NotFoundException.getInstance();
        }

        // Push in the "border" by half the module width so that we start
        // sampling in the middle of the module.
        int nudge = moduleSize / 2;
        top += nudge;
        left += nudge;

        // Now just read off the bits
        BitMatrix bits = new BitMatrix(matrixWidth, matrixHeight);
        for (int y = 0; y < matrixHeight; y++) {
            // One pixel per module is read, at its centre thanks to the nudge.
            int iOffset = top + y * moduleSize;
            for (int x = 0; x < matrixWidth; x++) {
                if (image.get(left + x * moduleSize, iOffset)) {
                    bits.set(x, y);
                }
            }
        }
        return bits;
    }

    /**
     * The module size is the run of on-pixels going right from the top-left on-bit along its row.
     */
    public static int moduleSize(int[] leftTopBlack, BitMatrix image) throws NotFoundException {
        int width = image.getWidth();
        int x = leftTopBlack[0];
        int y = leftTopBlack[1];
        while (x < width && image.get(x, y)) {
            x++;
        }
        // A run that reaches the image edge means no border to the right, so no size can be taken.
        if (x == width) {
            throw NotFoundException.getInstance();
        }

        int moduleSize = x - leftTopBlack[0];
        // Guards the divisions by moduleSize in extractPureBits.
        if (moduleSize == 0) {
            throw NotFoundException.getInstance();
        }
        return moduleSize;
    }

}
