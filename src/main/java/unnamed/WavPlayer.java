package unnamed;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays a local WAV recording, reporting through PlayCallback with the same codes as the GDV
 * player (VoicePlayerController): 1 playing, 2 ended, 5 error, 7 progress in thousandths.
 */
public class WavPlayer {
    public static WavPlayer instance;

    public final Object lock = new Object();
    public MediaPlayer mediaPlayer;
    public PlayCallback callback;
    public Timer progressTimer;

    public static WavPlayer getInstance(Context context) {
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
        synchronized (lock) {
            this.callback = callback;
            if (!allowed) {
                notifyCallback(2, 0, "");
                return;
            }
            if (mediaPlayer != null) {
                stop();
                return;
            }
            if (path == null || !new File(path).exists()) {
                notifyCallback(5, 0, AppConstants.MSG_FILE_NOT_FOUND);
                return;
            }
            MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(path);
                player.setOnCompletionListener(mp -> stop());
                player.setOnErrorListener((mp, what, extra) -> {
                    release();
                    notifyCallback(5, 0, "播放失败");
                    return true;
                });
                player.prepare();
                player.start();
            } catch (Exception e) {
                LogHelper.logError(e);
                player.release();
                notifyCallback(5, 0, "播放失败");
                return;
            }
            mediaPlayer = player;
            notifyCallback(1, 0, "播放中");
            progressTimer = new Timer();
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    reportProgress();
                }
            }, 40, 200);
        }
    }

    public void stop() {
        synchronized (lock) {
            if (mediaPlayer == null) {
                return;
            }
            release();
            notifyCallback(2, 0, "结束播放");
        }
    }

    private void reportProgress() {
        synchronized (lock) {
            if (mediaPlayer == null) {
                return;
            }
            int duration = mediaPlayer.getDuration();
            int position = mediaPlayer.getCurrentPosition();
            notifyCallback(7, duration <= 0 ? 0 : Math.min(1000, Math.round(position * 1000f / duration)), "");
        }
    }

    private void release() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void notifyCallback(int status, int progress, String message) {
        if (callback != null) {
            callback.onPlayStatus(status, progress, message);
        }
    }
}
