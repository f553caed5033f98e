/*
 * Reads an EAN-8 row from the end of the start guard: four digits, the middle guard, then four
 * more. Each digit is appended to the result, and the offset after the last one is returned.
 */
package unnamed;

public final class EAN8Reader extends OneDReader {

  public final int[] widths = new int[4];

  // four digits before and four after the middle guard
  @Override
  public int decodeRow(BitArray row, int[] startGuardRange, StringBuilder result)
      throws NotFoundException {

    // The shared widths array serves as the counters and is zeroed before each row.
    int[] counters = widths;
    counters[0] = 0;
    counters[1] = 0;
    counters[2] = 0;
    counters[3] = 0;
    int end = row.getSize();
    int rowOffset = startGuardRange[1];

    for (int x = 0; x < 4 && rowOffset < end; x++) {
      int bestMatch = OneDReader.decodeDigit(row, counters, rowOffset, OneDReader.DIGIT_PATTERNS);
      result.append((char) ('0' + bestMatch));
      // Summing the counters moves the offset past the digit just read. Either loop stops early if
      // the row ends.
      for (int counter : counters) {
        rowOffset += counter;
      }
    }
    int[] middleRange = OneDReader.findGuardPattern(row, rowOffset, true, OneDReader.MIDDLE_PATTERN);
    rowOffset = middleRange[1];

    for (int x = 0; x < 4 && rowOffset < end; x++) {
      int bestMatch = OneDReader.decodeDigit(row, counters, rowOffset, OneDReader.DIGIT_PATTERNS);
      result.append((char) ('0' + bestMatch));
      for (int counter : counters) {
        rowOffset += counter;
      }
    }
    
    return rowOffset;
  }

  @Override
  public BarcodeFormat getBarcodeFormat() {
    return BarcodeFormat.EAN_8;
  }
}
