/*
 * Scores a QR module matrix held in a ByteMatrix, where a cell value of 1 counts as dark, using
 * four independent penalty rules: uniform 2x2 blocks, long same-colour runs, finder-like 1011101
 * patterns with a light margin, and dark/light imbalance. Every scorer reads the matrix through
 * getArray, getWidth and getHeight and indexes it as array[y][x], so rows are the outer dimension,
 * and none of them writes to it. isMaskDark gives the per-cell test for mask patterns 0 to 7. The
 * two isLight helpers supply the margin check that finderPenalty needs.
 */
package unnamed;

/**
 * 掩码评分
 */
public final class QrMaskPenalty {





    // 块惩罚
    public static int blockPenalty(ByteMatrix bm) {
        int penalty = 0;
        byte[][] array = bm.getArray();
        final int width = bm.getWidth();
        final int height = bm.getHeight();
        // The loops stop one short of the last row and column because each cell is compared with
        // its right, lower and lower-right neighbours. Overlapping squares each count, so a
        // uniform 3x3 area gives 4 hits, or 12 points.
        for (int y = 0; y < height - 1; ++y) {
            final byte[] currentRow = array[y];
            for (int x = 0; x < width - 1; ++x) {
                final byte value = currentRow[x];
                if (value == currentRow[x + 1] && value == array[y + 1][x] && value == array[y + 1][x + 1]) {
                    penalty++;
                }
            }
        }
        return 3 * penalty; // 每次施加3的罚分
    }

    //在水平或者垂直方向上，如果有连续五个及五个以上的颜色相同的字符存在，则施加3的罚分；进一步，每在连续5个字符以外多一个同样颜色的字符，累计多施加1的罚分。
    public static int runPenalty(ByteMatrix matrix, boolean isHorizontal) {
        final int numSameBitCells = 5; // 连续颜色相同
        int penalty = 0;
        // For horizontal runs i walks rows and j walks columns; for vertical runs the roles swap
        // and cells are read as array[j][i].
        final int iLimit = isHorizontal ? matrix.getHeight() : matrix.getWidth();
        final int jLimit = isHorizontal ? matrix.getWidth() : matrix.getHeight();
        byte[][] array = matrix.getArray();
        for (int i = 0; i < iLimit; i++) {
            int numSameBitCellsInRow = 0;
            // Starting at -1, which matches neither 0 nor 1, makes the first cell of each line
            // start a fresh run.
            byte prevBit = -1;
            for (int j = 0; j < jLimit; j++) {
                byte bit = isHorizontal ? array[i][j] : array[j][i];
                if (bit == prevBit) {
                    numSameBitCellsInRow = numSameBitCellsInRow + 1;
                } else {
                    if (numSameBitCellsInRow >= numSameBitCells) {
                        // Example: a run of 7 leaves 7-5=2 extra cells, so it scores 3+2=5; a run
                        // of 4 scores nothing.
                        numSameBitCellsInRow -= numSameBitCells;
                        penalty += 3 + numSameBitCellsInRow;
                    }
                    // The current cell is the first of the new run, hence 1 rather than 0.
                    numSameBitCellsInRow = 1;
                    prevBit = bit;
                }
            }
            // A run that reaches the end of the line never meets a different cell, so it is scored
            // here after the inner loop.
            if (numSameBitCellsInRow >= numSameBitCells) {
                numSameBitCellsInRow -= numSameBitCells;
                penalty += 3 + numSameBitCellsInRow;
            }
        }

        return penalty;
    }

    /**
     * A cell can count in both a row run and a column run.
     */
    public static int totalRunPenalty(ByteMatrix source) {
        return runPenalty(source, true) + runPenalty(source, false);
    }

    /**
     * 找到符合1:1:3:1:1比例的模式（行或列中的1011101），且其任一侧相邻4格内没有值为1的模块，则视为一次命中，
     * 每次命中一次，累计施加40的罚分
     */
    public static int finderPenalty(final ByteMatrix bm) {
        int penalty = 0;
        byte[][] array = bm.getArray();
        final int width = bm.getWidth();
        final int height = bm.getHeight();
        // Each pattern test checks x+6 or y+6 against the bound first, so the short-circuit
        // prevents out-of-range reads.
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                byte[] yArray = array[y];
                // row  1 ,0 ,1 ,1 ,1 ,0 ,1
                if (x + 6 < width && yArray[x] == 1 &&
						yArray[x + 1] == 0 &&
						yArray[x + 2] == 1 &&
						yArray[x + 3] == 1 &&
						yArray[x + 4] == 1 &&
						yArray[x + 5] == 0 &&
						yArray[x + 6] == 1) {

                    // The ranges are half-open, so x-4..x covers the four cells before the pattern
                    // and x+7..x+11 the four after. Either light side is enough. Because ranges
                    // are clipped to the matrix, a pattern touching the left edge has an empty,
                    // and therefore light, left range.
                    if (isLightRange(yArray, x - 4, x)
                        || isLightRange(yArray, x + 7, x + 11)
                    ) {
						// 在水平和垂直方向上只要有这样一个图案就会追加惩罚
                        penalty += 1;
                    }
                }
                // column 1 ,0 ,1 ,1 ,1 ,0 ,1
                if (y + 6 < height && array[y][x] == 1 &&
						array[y + 1][x] == 0 &&
						array[y + 2][x] == 1 &&
						array[y + 3][x] == 1 &&
						array[y + 4][x] == 1 &&
						array[y + 5][x] == 0 &&
						array[y + 6][x] == 1) {

                    if (isLightColumnRange(array, x, y - 4, y)
                        || isLightColumnRange(array, x, y + 7, y + 11)
                    ) {
                        penalty += 1;
                    }
                }
            }
        }
        // Example: one horizontal and one vertical hit give 2 * 40 = 80.
        return penalty  * 40; // 每次施加40的罚分
    }

	//在整个图形中1和0所占的比例越接近，罚分越低；反之，罚分越高。
	//1所占的比例每偏离50%满5%，罚分值+10分。
    public static int balancePenalty(ByteMatrix matrix) {
        int numDarkCells = 0;
        byte[][] array = matrix.getArray();
        final int width = matrix.getWidth();
        final int height = matrix.getHeight();
        for (int y = 0; y < height; y++) {
            byte[] yArray = array[y];
            for (int x = 0; x < width; x++) {
                if (yArray[x] == 1) {
                    numDarkCells += 1;
                }
            }
        }
        int numTotalCells = matrix.getHeight() * matrix.getWidth();
        // This is integer arithmetic that counts whole 5% steps away from 50%, truncated. Example:
        // 100 cells with 62 dark gives |124-100|*10/100 = 2, so 20 points, while 54 dark gives
        // 80/100 = 0.
        int fivePercentVariances = Math.abs(numDarkCells * 2 - numTotalCells) * 10 / numTotalCells;
        return fivePercentVariances * 10;
    }

    /**
     * isDark
     *
     * @param maskPattern pattern
     * @return 若给定的图形为黑色则返回true
     */
    public static boolean isMaskDark(int maskPattern, int i, int j) {
        // Each case is a fixed formula on the coordinates i and j, and pattern numbers outside 0
        // to 7 throw IllegalArgumentException. Example: pattern 2 marks cells whose i is a
        // multiple of 3, and pattern 0 at (1,2) gives 3&1=1, so the cell is not dark.
        switch (maskPattern) {
            case 0:
                return ((i + j) & 0x1) == 0;
            case 1:
                return (j & 0x1) == 0;
            case 2:
                return (i % 3) == 0;
            case 3:
                return ((i + j) % 3) == 0;
            case 4:
                return (((j / 2) + (i / 3)) & 0x1) == 0;
            case 5:
                return (((i * j) & 0x1) + ((i * j) % 3)) == 0;
            case 6:
                return ((((i * j) & 0x1) + ((i * j) % 3)) & 0x1) == 0;
            case 7:
                return ((((i * j) % 3) + ((i + j) & 0x1)) & 0x1) == 0;
            default:
                throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
        }
    }

    /**
     * Returns true when no cell in [from, to) equals 1, after clipping from to 0 and to to the
     * array length. An empty or fully clipped range counts as light.
     */
    public static boolean isLightRange(byte[] array, int from, int to) {
        from = Math.max(from, 0);
        to = Math.min(to, array.length);
        for (int i = from; i < to; i++) {
            if (array[i] == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the same check down one column, clipping against the number of rows. column must be a
     * valid index in each row that is scanned.
     */
    public static boolean isLightColumnRange(byte[][] array, int column, int from, int to) {
        from = Math.max(from, 0);
        to = Math.min(to, array.length);
        for (int i = from; i < to; i++) {
            if (array[i][column] == 1) {
                return false;
            }
        }
        return true;
    }
}
