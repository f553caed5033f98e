/*
 * Keeps one shared MediaPlayer for files or raw resources, together with its listener, source name
 * and paused flag, all as static state. Every public call is synchronized on the class, and a new
 * play always stops the current one first. While playback runs, a task on the main looper reports
 * progress every 200 ms. Completion, an error or stop releases the player and clears the state.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * The one local player of recordings and built-in clips. Listener codes: 1 started, 2 finished,
 * 3 progress (arg1 position ms, arg2 duration ms), 5 error, 6 paused. Playing the paused file
 * again resumes it.
 */
public class AudioPlayer {

    public interface PlaybackListener {
        void onState(int what, int arg1, int arg2);
    }

    /**
     * The main-looper handler means progress callbacks arrive on the UI thread.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static MediaPlayer mediaPlayer;
    public static PlaybackListener listener;
    public static String source;
    public static boolean paused;

    /**
     * The task reposts itself only while a player exists and is not paused. pause and release
     * remove it, which ends the loop.
     */
    private static final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && !paused) {
                notifyListener(3, mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                handler.postDelayed(this, 200);
            }
        }
    };

    public static synchronized void play(Context context, String path, PlaybackListener l) {
        // Resumes only when the same path is paused: the player keeps its position and the new
        // listener takes over.
        if (mediaPlayer != null && paused && path != null && path.equals(source)) {
            listener = l;
            paused = false;
            mediaPlayer.start();
            notifyListener(1, mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
            handler.post(progressTask);
            return;
        }
        // The old listener hears 2 (finished) before the new player is set up.
        stop();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
        } catch (Exception e) {
            LogHelper.logError(e);
            player.release();
            // The new listener is set first so that it is the one that receives error 5.
            listener = l;
            notifyListener(5, 0, 0);
            return;
        }
        start(player, path, l);
    }

    public static synchronized void playRaw(Context context, int resId, PlaybackListener l) {
        stop();
        // create returns null when the resource cannot be prepared, which is reported as error 5.
        MediaPlayer player = MediaPlayer.create(context, resId);
        if (player == null) {
            listener = l;
            notifyListener(5, 0, 0);
            return;
        }
        // The "raw:" name means a later play(path) call never resumes this clip.
        start(player, "raw:" + resId, l);
    }

    private static void start(MediaPlayer player, String name, PlaybackListener l) {
        mediaPlayer = player;
        source = name;
        listener = l;
        paused = false;
        // A natural end goes through stop, so the player is released and the listener hears 2.
        player.setOnCompletionListener(mp -> stop());
        // On an error the player is released without a 2, then 5 is sent. Returning true marks the
        // error as handled, so the completion listener does not also fire.
        player.setOnErrorListener((mp, what, extra) -> {
            release();
            notifyListener(5, 0, 0);
            return true;
        });
        player.start();
        notifyListener(1, 0, player.getDuration());
        handler.post(progressTask);
    }

    public static synchronized void pause() {
        if (mediaPlayer != null && !paused) {
            mediaPlayer.pause();
            paused = true;
            handler.removeCallbacks(progressTask);
            notifyListener(6, mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
        }
    }

    public static synchronized void seekTo(int position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }
    }

    public static synchronized void stop() {
        if (mediaPlayer == null) {
            return;
        }
        release();
        notifyListener(2, 0, 0);
    }

    private static void release() {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            try {
                // stop throws IllegalStateException in some player states; it is ignored so that
                // release still runs.
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        source = null;
        paused = false;
    }

    private static void notifyListener(int what, int arg1, int arg2) {
        // A local copy keeps a concurrent change of the listener from nulling it between the check
        // and the call.
        PlaybackListener l = listener;
        if (l != null) {
            l.onState(what, arg1, arg2);
        }
    }
}
