/*
 * A single result sink for a seed load; only onResult has to be implemented.
 */
package unnamed;

/**
 * The result of reading the seed list from the earbud (ScrambleLoader.load): code 1 is success,
 * 42 means the earbud holds no seeds for the account, 255 a timeout, anything else an earbud error
 * with its text. A load refused before it starts (not logged in, app signature not valid) reports
 * through the two default methods, which turn it into a result with the reason's text.
 */
public interface SeedLoadCallback {

    void onResult(int code, String msg);

    /**
     * Both refusals report code 0 with a message, which callers see as an earbud error unless they
     * override these methods.
     */
    default void onLoginRequired() {
        onResult(0, AppConstants.notLoggedInTip);
    }

    default void onSignatureInvalid() {
        onResult(0, AppConstants.UNSUPPORTED_MESSAGE);
    }
}
