package unnamed;

/**
 * Exception that hands out a shared instance without a stack trace unless stack traces are enabled.
 */
public final class LightweightException extends ScanException {
    public LightweightException() {
        super();
    }

    /**
     * Get a (shared, if possible) instance of this class.
     *
     * @return the instance
     */
    public static LightweightException obtain() {
        // Without stack traces, every caller gets the same shared object, so it must not be
        // changed or used to carry state.
        return stackTraceEnabled ? new LightweightException() : SHARED_INSTANCE;
    }

    /**
     * Get a (shared, if possible) instance of this class.
     *
     * @param cause the cause (optional)
     * @return the instance
     */
    public static LightweightException obtainWithCause(Throwable cause) {
        // When shared, the cause is dropped.
        return stackTraceEnabled ? new LightweightException(cause) : SHARED_INSTANCE;
    }

    /**
     * Construct an instance of this class.
     *
     * @param cause the cause (optional)
     */
    public LightweightException(Throwable cause) {
        super(cause);
    }

    /**
     * Created before the static block runs, so the stack trace is cleared before any caller can
     * obtain it.
     */
    public static final LightweightException SHARED_INSTANCE = new LightweightException();

    static {
        SHARED_INSTANCE.setStackTrace(NO_TRACE);
    }
}
