/*
 * Checked exception whose three constructors take nothing, a message, or a cause, like
 * Exception's.
 */
package unnamed;

public final class SdkException extends Exception {

  public SdkException() {
    super();
  }

  public SdkException(String message) {
    super(message);
  }

  public SdkException(Throwable cause) {
    super(cause);
  }
}
