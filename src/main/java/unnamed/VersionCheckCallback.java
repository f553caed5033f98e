/*
 * Ignores the result; subclasses that override onResult get the success flag, version, error HTML
 * and content.
 */
package unnamed;

/**
 * A version check whose answer only needs to be stored (FirmwareVersionHelper keeps it in the
 * settings); screens override onResult to show it.
 */
public class VersionCheckCallback implements FirmwareDownloadCallback {
    @Override
    public void onResult(boolean success, String version, String errorHtml, String content) {
    }
}
