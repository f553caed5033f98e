/*
 * Wraps the static AudioPlayer in a lazily created singleton and turns its what codes into
 * PlayCallback statuses. play works as a toggle: a call while AudioPlayer.mediaPlayer is set stops
 * the playback instead of starting another.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Plays a local WAV recording on AudioPlayer, reporting through PlayCallback with the same codes
 * as the GDV player (VoicePlayerController): 1 playing, 2 ended, 5 error, 7 progress in
 * thousandths.
 */
public class WavPlayer {
    public static WavPlayer instance;

    public static WavPlayer getInstance(Context context) {
        // Creation runs under the class lock, so concurrent first calls share one instance.
        synchronized (WavPlayer.class) {
            if (instance == null) {
                instance = new WavPlayer();
            }
            return instance;
        }
    }

    /**
     * A request while playing stops the playback instead, as the GDV player does.
     */
    public void play(String path, boolean allowed, PlayCallback callback) {
        // A refused request is reported as ended (2) without touching the player.
        if (!allowed) {
            callback.onPlayStatus(2, 0, "");
            return;
        }
        if (AudioPlayer.mediaPlayer != null) {
            stop();
            return;
        }
        // A null path or a missing file reports error 5 before AudioPlayer is called.
        if (path == null || !new File(path).exists()) {
            callback.onPlayStatus(5, 0, AppConstants.MSG_FILE_NOT_FOUND);
            return;
        }
        // AudioPlayer codes other than 1, 2, 3 and 5 are dropped.
        AudioPlayer.play(null, path, (what, position, duration) -> {
            if (what == 1) {
                callback.onPlayStatus(1, 0, "播放中");
            } else if (what == 2) {
                callback.onPlayStatus(2, 0, "结束播放");
            } else if (what == 3) {
                // Example: position 1500 of duration 3000 gives round(500.0) = 500; the value is
                // capped at 1000, and a duration of zero or less reports 0 instead of dividing.
                callback.onPlayStatus(7, duration <= 0 ? 0 : Math.min(1000, Math.round(position * 1000f / duration)), "");
            } else if (what == 5) {
                callback.onPlayStatus(5, 0, "播放失败");
            }
        });
    }

    public void stop() {
        AudioPlayer.stop();
    }
}
