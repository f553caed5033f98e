package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans a region for a run where get() is true, flanked by runs where it is false, in a 1:1:1
 * ratio, and confirms it vertically. The stateCount scratch array and the candidate list are
 * mutable, so one instance serves one search at a time.
 */
public final class PatternFinder {

  public final BitImage image;
  public final List<PatternCandidate> possibleCenters;
  public final int left;
  public final int top;
  public final int width;
  public final int height;
  public final float moduleSize;
  public final int[] stateCount;
  public final ResultCallback2 callback;

  public PatternFinder(BitImage image,
                       int startX,
                       int startY,
                       int width,
                       int height,
                       float moduleSize,
                       ResultCallback2 callback) {
    this.image = image;
    this.possibleCenters = new ArrayList<>(5);
    this.left = startX;
    this.top = startY;
    this.width = width;
    this.height = height;
    this.moduleSize = moduleSize;
    this.stateCount = new int[3];
    this.callback = callback;
  }

  /**
   * Center of a black/white/black run that ends at the given position.
   */
  public static float centerFromEnd(int[] stateCount, int end) {
    // Example: end 20 with counts {3,3,3} gives 20 - 3 - 1.5 = 15.5, the middle of the middle run.
    return (end - stateCount[2]) - stateCount[1] / 2.0f;
  }


  /**
   * Returns the vertical center or NaN. Counts the true run up and down from startI, then the
   * false run on each side, each capped at maxCount. Reuses the shared stateCount array.
   */
  public final float crossCheckVertical(int startI, int centerJ, int maxCount,
                                        int originalStateCountTotal) {
    BitImage image = this.image;

    int maxI = image.getHeight();
    int[] stateCount = this.stateCount;
    stateCount[0] = 0;
    stateCount[1] = 0;
    stateCount[2] = 0;

    // Start counting up from center
    int i = startI;
    // The loop allows a count of maxCount + 1, so the check after it can detect overflow.
    while (i >= 0 && image.get(centerJ, i) && stateCount[1] <= maxCount) {
      stateCount[1]++;
      i--;
    }
    // If already too many modules in this state or ran off the edge:
    if (i < 0 || stateCount[1] > maxCount) {
      return Float.NaN;
    }
    while (i >= 0 && !image.get(centerJ, i) && stateCount[0] <= maxCount) {
      stateCount[0]++;
      i--;
    }
    if (stateCount[0] > maxCount) {
      return Float.NaN;
    }

    // Now also count down from center
    i = startI + 1;
    while (i < maxI && image.get(centerJ, i) && stateCount[1] <= maxCount) {
      stateCount[1]++;
      i++;
    }
    // i == maxI means the middle run reached the bottom edge with no closing run.
    if (i == maxI || stateCount[1] > maxCount) {
      return Float.NaN;
    }
    while (i < maxI && !image.get(centerJ, i) && stateCount[2] <= maxCount) {
      stateCount[2]++;
      i++;
    }
    if (stateCount[2] > maxCount) {
      return Float.NaN;
    }

    int stateCountTotal = stateCount[0] + stateCount[1] + stateCount[2];
    // Rejects a vertical total that differs from the horizontal total by 40% or more. For example,
    // a horizontal total of 9 accepts vertical totals 6 to 12.
    if (5 * Math.abs(stateCountTotal - originalStateCountTotal) >= 2 * originalStateCountTotal) {
      return Float.NaN;
    }

    return isValidCross(stateCount) ? centerFromEnd(stateCount, i) : Float.NaN;
  }

 

  public PatternCandidate find() throws PatternNotFoundException {

    int startX = this.left;
    int startY = this.top;
    int width = this.width;
    int height = this.height;

    int maxJ = startX + width;
    int middleI = startY + (height / 2);
    // We are looking for black/white/black modules in 1:1:1 ratio;
    // this tracks the number of black/white/black modules seen so far
    int[] stateCount = new int[3];
    for (int iGen = 0; iGen < height; iGen++) {
      // Search from middle outwards
      int i = middleI + ((iGen & 0x01) == 0 ? ((iGen + 1) / 2) : -((iGen + 1) / 2));
      stateCount[0] = 0;
      stateCount[1] = 0;
      stateCount[2] = 0;
      int j = startX;
      // Burn off leading white pixels before anything else; if we start in the middle of
      // a white run, it doesn't make sense to count its length, since we don't know if the
      // white run continued to the left of the start point
      while (j < maxJ && !image.get(j, i)) {
        j++;
      }
      // stateCount[0] stays 0 until the first shift below, so the first run in a row cannot pass
      // isValidCross.
      int currentState = 0;
      while (j < maxJ) {
        if (image.get(j, i)) {
          // Black pixel
          if (currentState == 1) { // Counting black pixels
            stateCount[currentState]++;
          } else { // Counting white pixels
            if (currentState == 2) { // A winner?
              if (isValidCross(stateCount)) { // Yes
                PatternCandidate confirmed = handlePossibleCenter(stateCount, i, j);
                if (confirmed != null) {
                  return confirmed;
                }
              }
              // The trailing false run becomes the leading run, and this pixel starts a new middle
              // run.
              stateCount[0] = stateCount[2];
              stateCount[1] = 1;
              stateCount[2] = 0;
              currentState = 1;
            } else {
              // Reached only from state 0; it moves to state 1 and counts this pixel.
              stateCount[++currentState]++;
            }
          }
        } else { // White pixel
          if (currentState == 1) { // Counting black pixels
            currentState++;
          }
          stateCount[currentState]++;
        }
        j++;
      }
      if (isValidCross(stateCount)) {
        // A run still open at the right edge is checked with maxJ as its end.
        PatternCandidate confirmed = handlePossibleCenter(stateCount, i, maxJ);
        if (confirmed != null) {
          return confirmed;
        }
      }

    }

    // Hmm, nothing we saw was observed and confirmed twice. If we had
    // any guess at all, return it.
    if (!possibleCenters.isEmpty()) {
      // No candidate was seen twice, so the first one stored is returned as a best guess.
      return possibleCenters.get(0);
    }

    throw PatternNotFoundException.getInstance();
  }

  /**
   * This is called when a horizontal scan finds a possible alignment pattern. It will
   * cross check with a vertical scan.
   */
  public final PatternCandidate handlePossibleCenter(int[] stateCount, int i, int j) {

    int stateCountTotal = stateCount[0] + stateCount[1] + stateCount[2];
    float centerJ = centerFromEnd(stateCount, j);
    // Vertical runs may be up to twice the horizontal middle run.
    float centerI = crossCheckVertical(i, (int) centerJ, 2 * stateCount[1], stateCountTotal);
    if (!Float.isNaN(centerI)) {

    // Average of the three runs; for example, {3,4,2} gives 3.0.
    float estimatedModuleSize  =  (stateCount[0] +stateCount[1]+ stateCount[2] )/ 3.0f;

      for (PatternCandidate center : possibleCenters) {
        // Look for about the same center and module size:
        if (center.aboutEquals(estimatedModuleSize,  centerI, centerJ)) {
          // A repeat sighting returns at once. A first sighting is stored and reported, and null
          // is returned so scanning continues.
          return center.combineEstimate(centerI, centerJ, estimatedModuleSize );
        }
      }
      // Hadn't found this before; save it
      PatternCandidate point = new PatternCandidate(centerJ,centerI, estimatedModuleSize );
      possibleCenters.add(point);
      final ResultCallback2 callback = this.callback;
      if (null != callback) {
        callback.foundPossibleResultPoint(point);
      }
    }
    return null;
  }

  /**
   * @param stateCount reading state module counts from horizontal scan
   * @return true iff proportions are approximately equal to module size
   */
  public final boolean isValidCross(int[] stateCount) {

    
    float exceptModuleSize_3 = moduleSize;

    float value_5 =exceptModuleSize_3 / 2.0f;

    for (int i = 0; i < 3; i++) {
      // Each run must lie strictly within moduleSize/2 of moduleSize. With moduleSize 4, runs of
      // 3, 4 and 5 pass, while 2 and 6 fail.
      if (Math.abs( exceptModuleSize_3 - stateCount[i] ) >= value_5) return false;
    }
    return true;

  }

}
