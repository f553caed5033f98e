/*
 * Holds an immutable barcode decode result (text, raw bytes and format) together with resultPoints
 * and a metadata map that can grow. The shorter constructors fill in the current time and a bit
 * count from the raw bytes, then delegate to the full one. addResultPoints appends points, and the
 * put methods build the EnumMap lazily.
 */
package unnamed;

import java.util.EnumMap;
import java.util.Map;

public final class BarcodeResult {

    public final String text;
    public final byte[] rawBytes;
    /**
     * Not final: addResultPoints replaces the array.
     */
    public Point2[] resultPoints;
    public final BarcodeFormat format;
    /**
     * Null until the first putMetadata or putAllMetadata call; getMetadata can therefore return
     * null.
     */
    public Map<ScanResultMetadataType,Object> metadata;

  
    public BarcodeResult(String text,
                       byte[] rawBytes,
                       Point2[] resultPoints,
                       BarcodeFormat format) {
      // The timestamp defaults to the current time in milliseconds.
      this(text, rawBytes, resultPoints, format, System.currentTimeMillis());
    }

    public BarcodeResult(String text,
                       byte[] rawBytes,
                       Point2[] resultPoints,
                       BarcodeFormat format,
                       long timestamp) {
        // Bit count is 8 per raw byte, so 4 bytes give 32. Null raw bytes give 0.
        this(text,rawBytes, rawBytes == null ? 0 : 8 * rawBytes.length,
                resultPoints, format, timestamp);
    }

    public BarcodeResult(String text,
                       byte[] rawBytes,
                       int numBits,
                       Point2[] resultPoints,
                       BarcodeFormat format,
                       long timestamp) {
        this.text = text;
        this.rawBytes = rawBytes;
        this.resultPoints = resultPoints;
        this.format = format;
        this.metadata = null;
      }

    public String getText() {
        return text;
    }

    public byte[] getRawBytes() {
        return rawBytes;
    }

    public Point2[] getResultPoints() {
        return resultPoints;
    }

    public BarcodeFormat getBarcodeFormat() {
        return format;
    }

    public Map<ScanResultMetadataType,Object> getMetadata() {
        return metadata;
    }

    /**
     * 增加结果点
     * @param newPoints 新的结果点
     */
    public void addResultPoints(Point2[] newPoints) {
        // With 2 old points and 3 new ones, the result is a new array of 5 with the old points
        // first. With no old array, the caller's array is kept as it is. A null or empty new array
        // changes nothing.
        Point2[] oldPoints = resultPoints;
        if (oldPoints == null) {
            resultPoints = newPoints;
        } else if (newPoints != null && newPoints.length > 0) {
            Point2[] allPoints = new Point2[oldPoints.length + newPoints.length];
            System.arraycopy(oldPoints, 0, allPoints, 0, oldPoints.length);
            System.arraycopy(newPoints, 0, allPoints, oldPoints.length, newPoints.length);
            resultPoints = allPoints;
        }
    }

    /**
     * The map is created on the first put. EnumMap rejects a null type.
     */
    public void putMetadata(ScanResultMetadataType type, Object value) {
        if (metadata == null) {
            metadata = new EnumMap<>(ScanResultMetadataType.class);
        }
        metadata.put(type, value);
    }

    /**
     * A null map is ignored. With no map held yet, the caller's map is kept, so later puts write
     * into it.
     */
    public void putAllMetadata(Map<ScanResultMetadataType,Object> newMetadata) {
        if (newMetadata != null) {
            Map<ScanResultMetadataType,Object> oldMetadata = metadata;
            if (oldMetadata == null) {
                metadata = newMetadata;
            } else {
                oldMetadata.putAll(newMetadata);
            }
        }
    }

    @Override
    public String toString() {
        // Only the decoded text is shown, so two results with the same text print alike.
        return text;
    }

}
