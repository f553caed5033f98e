/*
 * Single-method callback: every failure comes with an empty version and content, while a success
 * with newer firmware carries the downloaded file's path.
 */
package unnamed;

/**
 * The answer of a firmware version check (FirmwareVersionHelper): whether the server answered, the
 * latest version, the error page to show when it did not, and the downloaded firmware file when the
 * latest firmware is newer than the device's (empty when the device is up to date).
 */
public interface FirmwareDownloadCallback {
    void onResult(boolean success, String version, String errorHtml, String content);
}
