/*
 * Receives the outcome of a download as codes and text.
 */
package unnamed;

public interface DownloadResultListener {

    /**
     * Carries two separate codes along with a message and an error text.
     */
    void onResult(int errorCode, int internalErrorCode, String message, String errorText);
}
