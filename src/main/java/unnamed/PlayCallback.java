/*
 * One method reports every player status, so implementations switch on status; progress matters
 * for status 7.
 */
package unnamed;

/**
 * Status of a voice player (VoicePlayerController, WavPlayer): 1 playing, 2 ended or refused,
 * 5 error (message says why), 6 preparing, 7 progress from 0 to 1000.
 */
public interface PlayCallback {
    void onPlayStatus(int status, int progress, String message);
}
