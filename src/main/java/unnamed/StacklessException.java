/*
 * Abstract base for checked exceptions that skip capturing a stack trace. fillInStackTrace records
 * nothing and returns null, and it is final so subclasses keep that behaviour.
 */
package unnamed;

public abstract class StacklessException extends Exception {

  public static final boolean inTestEnvironment = System.getProperty("surefire.test.class.path") != null;
  public static final StackTraceElement[] emptyStackTrace = new StackTraceElement[0];

  public StacklessException() {
    super();
  }

  public StacklessException(Throwable cause) {
    super(cause);
  }

  @Override
  public final synchronized Throwable fillInStackTrace() {
    return null;
  }
}
