/*
 * Implementations must treat a null file as the failure case.
 */
package unnamed;

import java.io.File;

/**
 * Told the finished recording file after AudioRecorder stops, or null when recording failed.
 */
public interface RecordFileCallback {
    void onFileReady(File file);
}
