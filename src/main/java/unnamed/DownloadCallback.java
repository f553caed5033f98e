/*
 * Lets a download caller follow the percent updates and then the final outcome.
 */
package unnamed;

/**
 * Progress and outcome of one file download (FileDownloader): progress in percent, then success
 * or failure.
 */
public interface DownloadCallback {
    void onFailure();

    void onSuccess();

    void onProgress(int progress);
}
