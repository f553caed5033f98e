package unnamed;

public abstract class LightweightException3 extends Exception {

  public static final boolean inTestEnvironment = System.getProperty("surefire.test.class.path") != null;
  public static final StackTraceElement[] emptyStackTrace = new StackTraceElement[0];

  public LightweightException3() {
    super();
  }

  public LightweightException3(Throwable cause) {
    super(cause);
  }

  @Override
  public final synchronized Throwable fillInStackTrace() {
    return null;
  }
}
