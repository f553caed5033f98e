/*
 * Hands out one preallocated exception whose stack trace is EMPTY_STACK_TRACE, or a new instance
 * on each call when inTestEnvironment is set.
 */
package unnamed;

public final class CachedException extends LightweightException {

    public static final CachedException PREALLOCATED_INSTANCE = new CachedException();
    static {
        PREALLOCATED_INSTANCE.setStackTrace(EMPTY_STACK_TRACE);
    }

    public static CachedException getInstance() {
        return LightweightException.inTestEnvironment ? new CachedException() : PREALLOCATED_INSTANCE;
    }

}
