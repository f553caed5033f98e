/*
 * Abstract source of 8-bit greyscale pixels with a fixed width and height, read either by row or
 * as a whole matrix.
 */
package unnamed;

public abstract class LuminanceSource {

  public final int width;
  public final int height;

  public LuminanceSource(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public abstract byte[] getRow(int y, byte[] row);

  public abstract byte[] getMatrix();

  public final int getWidth() {
    return width;
  }

  public final int getHeight() {
    return height;
  }

  public boolean isRotateSupported() {
    return false;
  }

  public LuminanceSource invert() {
    return new InvertedLuminanceSource(this);
  }

  /**
   * Throws UnsupportedOperationException by default, matching isRotateSupported returning false.
   */
  public LuminanceSource rotate90() {
    throw new UnsupportedOperationException("This luminance source does not support rotation by 90 degrees.");
  }

  @Override
  public final String toString() {
    byte[] row = new byte[width];
    // The capacity covers one character per pixel plus a newline for each row.
    StringBuilder result = new StringBuilder(height * (width + 1));
    for (int y = 0; y < height; y++) {
      // The result is reassigned and passed back in, so an implementation can either fill the
      // given array or return its own.
      row = getRow(y, row);
      for (int x = 0; x < width; x++) {
        // Masking turns the signed byte into 0..255, and the thresholds split that range into
        // quarters; e.g. byte -112 becomes 144 and prints '.'.
        int luminance = row[x] & 0xFF;
        char c;
        if (luminance < 0x40) {
          c = '#';
        } else if (luminance < 0x80) {
          c = '+';
        } else if (luminance < 0xC0) {
          c = '.';
        } else {
          c = ' ';
        }
        result.append(c);
      }
      result.append('\n');
    }
    return result.toString();
  }
}
