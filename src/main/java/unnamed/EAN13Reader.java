/*
 * Decodes the twelve encoded digits of an EAN-13 barcode from one scanned row: six left-hand
 * digits, a middle guard, then six right-hand digits. The leading digit is inferred from which
 * left-hand digits matched the alternate patterns.
 */
package unnamed;

/**
 * <p>Implements decoding of the EAN-13 format.</p>
 *
 */
public final class EAN13Reader extends UpcEanReader {

  /**
   * Parity patterns of the first six digits; the index of a matching entry is the implied leading digit.
   */
  public static final int[] firstDigitTable = {
      0x00, 0x0B, 0x0D, 0x0E, 0x13, 0x19, 0x1C, 0x15, 0x16, 0x1A
  };

  /**
   * Reused on every call to hold the four bar and space widths of the last decoded digit;
   * decodeRow resets it first, so one instance should decode one row at a time.
   */
  public final int[] counters = new int[4];

  /**
   * Scans the table for pos and prepends the index of the matching entry as a digit; a pos found
   * in no entry throws ReaderException.
   */
  public static void appendFirstDigit(StringBuilder result, int pos) throws ReaderException {
    for (int i = 0; i < 10; i++) {
      if (pos == firstDigitTable[i]) {
        result.insert(0, (char) ('0' + i));
        return;
      }
    }
    throw ReaderException.getInstance();
  }

  @Override
  public int decodeRow(BitRow row,
                          int[] startRange,
                          StringBuilder result) throws ReaderException {

    counters[0] = 0;
    counters[1] = 0;
    counters[2] = 0;
    counters[3] = 0;
    int endRow = row.getSize();
    int rowOffset = startRange[1];


    int lgPatternFound = 0;

    for (int x = 0; x < 6 && rowOffset < endRow; x++) {
      // 通过坐标decodeDigit 编译数据 counter记录匹配数量
      int bestMatch = UpcEanReader.decodeDigit(row, counters, rowOffset, UpcEanReader.L_PATTERNS);
      // A match of 10 or more is reduced to its digit here, and the fact that it matched in the
      // alternate set is recorded as a bit below.
      result.append((char) ('0' + bestMatch % 10));
      for (int counter : counters) {
        rowOffset += counter;
      }
      if (bestMatch >= 10) {
        // The first digit sets bit 5 and the sixth sets bit 0. For example, alternate matches at
        // the second and third digits give 0b011000, which is 0x18.
        lgPatternFound |= 1 << (5 - x);
      }
    }

    appendFirstDigit(result, lgPatternFound);

    // The middle guard search starts where the sixth left-hand digit ended, and its end becomes
    // the start of the right-hand digits.
    int[] middleRange = UpcEanReader.findGuardPattern(row, rowOffset, true, UpcEanReader.MIDDLE_PATTERN);
    rowOffset = middleRange[1];

    for (int x = 0; x < 6 && rowOffset < endRow; x++) {
      int bestMatch = UpcEanReader.decodeDigit(row, counters, rowOffset, UpcEanReader.R_PATTERNS);
      result.append((char) ('0' + bestMatch));
      for (int counter : counters) {
        rowOffset += counter;
      }
    }

    // Returns the row offset just past the last right-hand digit.
    return rowOffset;
  }

  @Override
  public BarcodeFormat getBarcodeFormat() {
    return BarcodeFormat.EAN_13;
  }

}
