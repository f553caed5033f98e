/*
 * A one-method callback, so a lambda can take each status report.
 */
package unnamed;

/**
 * Status of a speech-recognition session: ok flag, code (200 open, 201 error, 202 closed) and a
 * description.
 */
public interface SpeechCallback {
    void onStatus(boolean ok, int code, String desc);
}
