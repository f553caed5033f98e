/*
 * Maps integer codes 0 and 1 to support states; fromCode scans the cached values and returns null
 * for any other code.
 */
package unnamed;

public enum SupportStatus {

  NOT_SUPPORTED(0),
  SUPPORTED(1);

  public final int code;
  public static final SupportStatus[] VALUES = SupportStatus.values();

  SupportStatus(int code) {
    this.code = code;
  }

  public static SupportStatus fromCode(int code) {
    for (SupportStatus value : VALUES) {
      if (value.code == code) {
        return value;
      }
    }
    return null;
  }

}
