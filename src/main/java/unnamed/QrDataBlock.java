/*
 * Splits one interleaved stream of codewords into per-block arrays. It uses the block groups of a
 * DataMatrixVersion to size every block as its data codewords plus the shared error-correction
 * count, and records the data count in count. Bytes are then dealt round-robin across the blocks,
 * in three phases: the data positions every block shares, then the one extra data codeword of the
 * longer blocks, then the error-correction codewords. Version 24 gets special ordering, and the
 * method throws IllegalArgumentException unless every input byte was consumed exactly.
 */
package unnamed;

public final class QrDataBlock {

  public final int count;
  public final byte[] data;

  public QrDataBlock(int count, byte[] data) {
    this.count = count;
    this.data = data;
  }

  public static QrDataBlock[] deinterleave(byte[] rawCodewords, DataMatrixVersion version) {
    DataMatrixVersion.ErrorCorrectionBlocks ecBlocks = version.getEcBlocks();
    int totalBlocks = 0;
    DataMatrixVersion.BlockGroup[] ecBlockArray = ecBlocks.getBlockGroups();
    for (DataMatrixVersion.BlockGroup ecBlock : ecBlockArray) {
      totalBlocks += ecBlock.getCount();
    }

    QrDataBlock[] result = new QrDataBlock[totalBlocks];
    int numResultBlocks = 0;
    for (DataMatrixVersion.BlockGroup ecBlock : ecBlockArray) {
      for (int i = 0; i < ecBlock.getCount(); i++) {
        int numDataCodewords = ecBlock.getDataCodewords();
        int numBlockCodewords = ecBlocks.getEcCodewords() + numDataCodewords;
        result[numResultBlocks++] = new QrDataBlock(numDataCodewords, new byte[numBlockCodewords]);
      }
    }

    // Block lengths are taken from the first block. Example: two blocks of 10 data and 5
    // error-correction codewords give 15 - 5 = 10 here and 9 for the shorter count.
    int longerBlocksNumDataCodewords = result[0].data.length - ecBlocks.getEcCodewords();
    int shorterBlocksNumDataCodewords = longerBlocksNumDataCodewords - 1;

    // Data codewords shared by every block are interleaved one block at a time
    int rawCodewordsOffset = 0;
    // With the example above, this loop consumes 9 × 2 = 18 bytes, alternating block 0 and block 1
    // for indexes 0 through 8.
    for (int i = 0; i < shorterBlocksNumDataCodewords; i++) {
      for (int j = 0; j < numResultBlocks; j++) {
        result[j].data[i] = rawCodewords[rawCodewordsOffset++];
      }
    }

    // Version 24 gives the extra data codeword to its first eight blocks only
    boolean specialVersion = version.getVersionNumber() == 24;
    int numLongerBlocks = specialVersion ? 8 : numResultBlocks;
    // Outside version 24, every block takes a byte at index 9 here, which uses bytes 18 and 19 in
    // the example.
    for (int j = 0; j < numLongerBlocks; j++) {
      result[j].data[shorterBlocksNumDataCodewords] = rawCodewords[rawCodewordsOffset++];
    }

    // Error correction codewords; version 24 starts at block eight and shifts the later blocks back by one
    int max = result[0].data.length;
    for (int i = longerBlocksNumDataCodewords; i < max; i++) {
      for (int j = 0; j < numResultBlocks; j++) {
        // For version 24, j + 8 rotates the order so block 8 receives the first error-correction
        // byte and blocks 0 through 7 come last.
        int jOffset = specialVersion ? (j + 8) % numResultBlocks : j;
        // Blocks past index 7 have one data codeword fewer, so their error-correction bytes sit
        // one position earlier.
        int iOffset = specialVersion && jOffset > 7 ? i - 1 : i;
        result[jOffset].data[iOffset] = rawCodewords[rawCodewordsOffset++];
      }
    }

    // In the example, 18 + 2 + 5 × 2 = 30 bytes must be the exact input length, otherwise the
    // stream does not match the version.
    if (rawCodewordsOffset != rawCodewords.length) {
      throw new IllegalArgumentException();
    }

    return result;
  }

  public byte[] getData() {
    return data;
  }

  public int getCount() {
    return count;
  }

}
