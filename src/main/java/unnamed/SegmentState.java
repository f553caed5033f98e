/*
 * A mutable decoder cursor holding the bit position and the current encodation mode, starting at
 * bit 0 in NUMERIC.
 */
package unnamed;

/**
 * Tracks the current position and encodation mode while decoding.
 */
public final class SegmentState {

  public enum Mode { NUMERIC, ALPHA, ISO_IEC_646 }

  public Mode mode;
  /**
   * addBits moves this forward relative to its current value; setBitLength jumps to an absolute
   * position.
   */
  public int bitLength;

  public SegmentState() {
    bitLength = 0;
    mode = Mode.NUMERIC;
  }

  public int getBitLength() {
    return bitLength;
  }

  public void addBits(int bits) {
    bitLength += bits;
  }

  public boolean isAlpha() {
    return mode == Mode.ALPHA;
  }

  public boolean isIso646() {
    return mode == Mode.ISO_IEC_646;
  }

  public void setAlpha() {
    mode = Mode.ALPHA;
  }

  public void setIso646() {
    mode = Mode.ISO_IEC_646;
  }

  public void setNumeric() {
    mode = Mode.NUMERIC;
  }

  public void setBitLength(int bitLength) {
    this.bitLength = bitLength;
  }
}
