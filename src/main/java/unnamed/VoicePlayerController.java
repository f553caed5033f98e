/*
 * Plays a voice file by parsing it into a queue of packets and feeding them to the earbud
 * controller. Meanwhile a looping local sound plays and a timer reports progress through
 * PlayCallback status codes. play validates the request and parses the file. handleVoiceData then
 * either starts at once for version "0001" or first fetches a group key over the network, and
 * playVoiceQueue takes audio focus and schedules the start commands. playbackListener reacts to
 * the controller: onState starts the effect, and onError streams up to the requested number of
 * packets. stop resets the session. lock guards the play and stop state, monitorLock the queue
 * draining, and playerLock the MediaPlayer release.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.model.GdvVoiceData;
import com.sd.quantum.ble.model.GroupKeyGetResponseData;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VoicePlayerController {

    public VoicePlayerController(Context context) {
        appContext = context;
    }

    /**
     * Only the first call constructs the instance; later calls return it whatever context they
     * pass.
     */
    public static VoicePlayerController getInstance(Context context) {
        synchronized (VoicePlayerController.class) {
            if (instance == null) {
                instance = new VoicePlayerController(context);
            }
        }
        return instance;
    }
    public static VoicePlayerController instance;
    /**
     * Milliseconds to wait on monitorLock before each packet is sent in onError.
     */
    public static int waitTimeout = 3;
    public static Context appContext;
    /**
     * Guards playEffect, play and stop, which share the playing, loading and stopped flags.
     */
    public final Object lock = new Object();
    public PlayCallback callback;

    public enum PlayState {
        PLAY,
        STOP,
        NULL
    }

    public GroupKeyGetResponseData groupKeyResponse;
    public String version = "0001";
    public boolean enabled = true;

    /**
     * Permanent or transient focus loss stops playback; ducking and regained focus are ignored.
     */
    public final AudioManager.OnAudioFocusChangeListener audioFocusListener = focusChange -> {

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                stop();
                break;
        }
    };


    public final void playEffect() {
        synchronized (lock) {
            if (stopped) {
                return;
            }
            // Other audio is paused on every call, even when the effect is already running.
            AudioFocusHelper.pauseOtherAudio(appContext);

            if (playing) {
                return;
            }

            // Set before the player is created, so a second call returns at the guard above
            // instead of creating another looping player.
            playing = true;

            try {
                mediaPlayer = MediaPlayer.create(appContext, R.raw.step);
            } catch (Exception e) {
                LogHelper.logError(e);
                return;
            }

            mediaPlayer.setLooping(true);
            mediaPlayer.start();
            startProgressTimer();
        }
    }
    public void play(String audioFilePath, boolean censorAllowed, PlayCallback callback) {
        synchronized (lock) {
            // A new request clears the stopped flag, so playVoiceQueue and playEffect accept it.
            stopped = false;
            this.callback = callback;
            if (!censorAllowed) {
                notifyCallback(2, 0, "");
                return;
            }

            if (!enabled) {
                notifyCallback(2, 0, "");
                return;
            }

            // A request made while playing acts as a toggle: it stops the current playback and
            // starts nothing new.
            if (this.playing) {
                this.stop();
                return;
            }

            // A request that arrives while a file is still being parsed is dropped without a
            // callback.
            if (this.loading) {
                return;
            }

            this.loading = true;
            File audioFile = new File(audioFilePath);
            if (!audioFile.exists()) {
                loading = false;
                notifyCallback(5, 0, AppConstants.MSG_FILE_NOT_FOUND);
                return;
            }

            // 解析音频文件
            GdvVoiceData gdvVoiceData = VoiceFileUtils.buildGdvVoiceData(appContext, audioFile);
            handleVoiceData(gdvVoiceData);
            loading = false;
        }
    }

    public void handleVoiceData(GdvVoiceData gdvVoiceData) {

        this.voiceQueue = gdvVoiceData.getVoiceData();
        // A missing or empty queue ends the request with status 2.
        if (voiceQueue == null || voiceQueue.size() == 0){
            notifyCallback(2, 0, AppConstants.MSG_NO_VOICE_DATA);
            return;
        }
        this.voiceQueue = gdvVoiceData.getVoiceData();
        this.groupKeyId = gdvVoiceData.getGroupKeyId();

        this.total = this.voiceQueue.size();
        // Clamped to at least 1 because the progress timer divides by total.
        if (this.total <= 0) {
            this.total = 1;
        }

        this.version = gdvVoiceData.getVersion();

        // Version "0001" plays at once. Any other version needs a network connection and a group
        // key, and a failed fetch reports status 5 with the code and then stops.
        if ("0001".equals(this.version)) {
            playVoiceQueue();
        } else {
            notifyCallback(6, 0, "准备播放中");
            if (!NetworkUtils.isConnected(appContext)) {
                notifyCallback(5, 0, AppConstants.MSG_NO_NETWORK);
                stop();
                return;
            }

            CardHelper.fetchGroupKey(SettingsHelper.getUserAccount(appContext), AppConfig.deviceId, groupKeyId, new ResponseCallback<GroupKeyGetResponseData>() {
                @Override
                public void onResult(String code, String message, GroupKeyGetResponseData data) {
                    if ("2000".equals(code) && data != null) {
                        groupKeyResponse = data;
                        playVoiceQueue();
                    } else {
                        LogHelper.logError("GDVPlayer:"+code+"   msg:"+message);
                        VoicePlayerController.this.notifyCallback(5, 0, code+":"+DeviceImageMapper.getModelImage(code));
                        stop();
                    }
                }
            });
        }
    }

    public final Object monitorLock = new Object();
    public MediaPlayer mediaPlayer;
    public boolean playing;

    public final void playVoiceQueue() {
        if (stopped) {
            notifyCallback(2, 0, "已取消");
            return;
        }
        // Called directly rather than through notifyCallback, so play must already have set the
        // callback.
        callback.onPlayStatus(1, 0, "播放中");
        EarbudController earbudController = EventBus.getQtilManager().getEarbudController();

        // Playback starts only when a controller exists and reports STARTED; otherwise status 5
        // and then status 2 are sent with the same message.
        if (earbudController == null || earbudController.getState() != RecordingState.STARTED) {
            notifyCallback(5, 0, AppConstants.MSG_NOT_CONNECTED);
            notifyCallback(2, 0, AppConstants.MSG_NOT_CONNECTED);
            return;
        }

        earbudController.setStateListener(playbackListener);
        this.player = earbudController;

        int delayMs = 20;
        // When another app holds audio focus, the start is pushed back from 20 to 1500, and the
        // 16/17 command pair goes out after a delay of 750. If focus is refused, the start is
        // never scheduled.
        if (AudioFocusHelper.isFocusHeldElsewhere(appContext)) {
            delayMs = 1500;
            boolean hasFocus = AudioFocusHelper.setAudioFocus(appContext, audioFocusListener, true);
            Scheduler.scheduleDelayed(750, new Runnable() {
                @Override
                public void run() {
                    VoicePlayerController.this.state = PlayState.NULL;
                    earbudController.sendCommandPair(16, 17);
                }
            });
            if (!hasFocus) {
                return;
            }
        } else {
            AudioFocusHelper.setAudioFocus(appContext, audioFocusListener, true);
        }

        // played is reset here rather than in play, so progress restarts only when the start
        // command is actually sent.
        Scheduler.scheduleDelayed(delayMs, new Runnable() {
            @Override
            public void run() {
                VoicePlayerController.this.played = 0;
                VoicePlayerController.this.state = PlayState.PLAY;
                earbudController.sendCommandPair(17, 17);

                if ("0002".equals(VoicePlayerController.this.version) && VoicePlayerController.this.groupKeyResponse != null) {
                    VoicePlayerController.this.applyGroupKey(groupKeyResponse);
                }

                // Watchdog: if, after a delay of 3500, the state is still PLAY and the effect has
                // not started, playback is stopped. The state is reset to NULL either way.
                Scheduler.scheduleDelayed(3500, new Runnable() {
                    public void run() {
                        if (VoicePlayerController.this.state == PlayState.PLAY && !VoicePlayerController.this.playing) {
                            VoicePlayerController.this.stop();
                        }

                        VoicePlayerController.this.state = PlayState.NULL;
                    }
                });
            }
        });
        // 上报播放事件
        ReportAction.report(appContext, new ReportData("1003", "0"), "success");
    }

    public final void applyGroupKey(GroupKeyGetResponseData response) {
        EarbudController controller = EventBus.getQtilManager().getEarbudController();
        if (controller == null) {
            return;
        }

        // Does nothing when no controller exists. The pairing info carries the key serial, the
        // cipher and the hash from the response.
        controller.setOperationListener(null);
        controller.sendPairingInfo(1, response.getDec_key_sn(), response.getGroup_key_cipher(), response.getSession_key_hash());
    }

    public int progress;
    public Timer progressTimer;
    public TimerTask progressTask;
    public boolean stopped;

    public final void startProgressTimer() {
        // Any previous timer is cancelled first, so only one progress task runs at a time.
        cancelTimers();
        progressTimer = new Timer();
        progressTask = new TimerTask() {
            @Override
            public void run() {
                if(mediaPlayer != null){
                    int delay = 200;
                    // Progress runs 200 ahead of played, is capped at total, and is scaled to
                    // 0..1000. Example: total 500 and played 100 give 300/500 × 1000 = 600.
                    int nextPlayed = played + delay;
                    int progressPlayed = nextPlayed > total ? total : nextPlayed;
                    int currentPlayed = Math.round((float) progressPlayed / (float) total * 1000.0f);
                    // The callback fires only when the scaled value changes.
                    if (currentPlayed != progress) {
                        progress = currentPlayed;
                        VoicePlayerController.this.notifyCallback(7, progress, "");
                    }
                }
            }
        };
        // The first tick comes after 40 ms, then one every second.
        progressTimer.schedule(progressTask, 40, 1000);
    }
    public final void releasePlayer() {
        cancelTimers();

        synchronized (playerLock) {
            if (mediaPlayer != null) {
                // Stop and release are tried separately, so a failing stop does not prevent
                // release.
                try {
                    mediaPlayer.stop();
                } catch (IllegalStateException exception) {
                    LogHelper.logError(exception);
                }
                try {
                    mediaPlayer.release();
                } catch (Exception e) {
                    LogHelper.logError(e);
                }
                // The start command is sent and audio focus is given back after a delay of 700
                // following the release.
                scheduleReset();
            }
        }
    }

    public EarbudController player = null;
    public String groupKeyId = "";
    public PlayState state = PlayState.NULL;

    public int total = 1;
    public int played = 0;
    public boolean loading = false;
    public Object playerLock = new Object();
    public Queue<VoicePacket> voiceQueue = new LinkedList<>();

    public StateListener playbackListener = new PlaybackListenerAdapter() {
        @Override
        public void onState(int state) {
            if (VoicePlayerController.this.state == PlayState.PLAY) {
                VoicePlayerController.this.state = PlayState.NULL;
                playEffect();
            }
        }

        @Override
        public void onError(final int count) {
            if (player == null) {
                return;
            }

            // A fresh single-thread executor is made per call; shutting it down after submitting
            // lets its thread end once the task is done.
            ExecutorService executorService = Executors.newSingleThreadExecutor();

            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (monitorLock){
                        // count is how many packets to send. It is capped by the queue size and
                        // raised to 1 when zero, so an empty queue still polls once, gets null and
                        // stops.
                        int size = Math.min(voiceQueue.size(), count);
                        if (size == 0) {
                            size += 1;
                        }

                        for(int i = 0; i < size; ++i) {
                            VoicePacket voiceItem = (VoicePacket)voiceQueue.poll();

                            try {
                                // Each packet waits up to waitTimeout ms on monitorLock. An
                                // interrupt restores the thread's interrupted flag and sending
                                // continues.
                                monitorLock.wait((long)waitTimeout);
                            } catch (Exception e) {
                                Thread.currentThread().interrupt();
                            }

                            if (voiceItem != null) {
                                player.sendDataBlock(voiceItem.index, voiceItem.payload);
                                ++played;
                            } else {
                                VoicePlayerController.this.stop();
                            }

                            // Draining the last packet stops playback.
                            if (voiceQueue.isEmpty()) {
                                VoicePlayerController.this.stop();
                            }
                        }
                    }
                }
            });
            executorService.shutdown();
        }
    };

    public void stop() {
        synchronized (lock){
            // The end status is sent once per request; later stop calls skip it until play clears
            // stopped.
            if (!stopped) {
                stopped = true;
                notifyCallback(2, 0, "结束播放");
            }
            // The full reset and release run only while the effect is playing.
            if (playing) {
                playing = false;
                total = 1;
                played = 0;
                loading = false;
                voiceQueue.clear();
                state = PlayState.STOP;

                Scheduler.scheduleDelayed(10, new Runnable() {
                    @Override
                    public void run() {
                        VoicePlayerController.this.state = PlayState.NULL;
                    }
                });
                releasePlayer();

                // play refuses requests with status 2 until a delay of 2000 after each stop has
                // passed.
                enabled = false;
                Scheduler.scheduleDelayed(2000, new Runnable() {
                    @Override
                    public void run() {
                        VoicePlayerController.this.enabled = true;
                    }
                });
            }
        }
    }

    public void scheduleReset() {
        Scheduler.scheduleDelayed(700, () -> {
            stopAndReleaseFocus();
        });
    }

    private void stopAndReleaseFocus() {
            sendStartCommand();
            AudioFocusHelper.setAudioFocus(appContext, audioFocusListener, false);
    }

    public final void cancelTimers() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }


    public final void notifyCallback(int status, int progress, String message) {
        if (callback != null) {
            callback.onPlayStatus(status, progress, message);
        }
    }
    public void sendStartCommand() {
        EarbudController controller = EventBus.getQtilManager().getEarbudController();
        if (controller != null) {
            int feature = AppConfig.limit;
            // Uses 18 when AppConfig.limit is 18 and 16 for any other value; for example, a limit
            // of 5 sends 16.
            int startCommand = feature != 18 ? 16 : feature;
            controller.sendCommand80(startCommand, 17, 0);
        }
    }

}
