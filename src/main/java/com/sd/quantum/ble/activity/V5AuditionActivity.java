/*
 * Records up to two voice clips, type 16 first and then type 17, with the shared AudioRecorder,
 * and plays them back or one of three bundled clips, types 1001 to 1003. The flow for one take is:
 * tapping record calls toggleRecording, which runs the record and storage permission chain and
 * then playPendingRecord. That sets the earbud voice mode and installs progressCallback. Each
 * controller value is posted as message 14, and a value equal to currentRecordType starts
 * startRecording while recording is set. The recorder's file callback posts 1400, 1350 or 1500
 * back to uiHandler, and 1500 stores the clip through applyRecord. The fields recording, playing,
 * playingType, the static currentRecordType and the static MorphButtonStyler.enabled are shared
 * between the UI thread and the recorder and player callbacks. The voice folder is emptied on
 * start, on clear and on destroy.
 */
package com.sd.quantum.ble.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.modelv5.vc.VCVoiceRecord;
import com.sd.quantum.ble.mpbutton.MorphButtonStyler;
import com.sd.quantum.ble.mpbutton.MorphingButton;
import com.sd.quantum.ble.recorder.AudioRecorder;
import com.sd.quantum.ble.recorder.RecorderConfig;
import com.sd.quantum.ble.widget.RecordAnimateView2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.AppConfig;
import unnamed.AppConstants;
import unnamed.AnimationHelper;
import unnamed.AudioFocusHelper;
import unnamed.BluetoothChecks;
import unnamed.RecordingState;
import unnamed.DeviceInitializer;
import unnamed.EarbudController;
import unnamed.EventBus;
import unnamed.FileUtils;
import unnamed.LogHelper;
import unnamed.MorphCallback;
import unnamed.OnIndexSelectedListener;
import unnamed.PositionListener;
import unnamed.RecordFileCallback;
import unnamed.StringResolver;
import unnamed.AudioPlayer;

@SuppressLint("ClickableViewAccessibility")
public class V5AuditionActivity extends BaseActivity {

    /**
     * Holds the type of the last clip started, which lets playAfterDelay tell a tap on the playing
     * clip apart from a tap on another one.
     */
    public int playingType = 0;
    public boolean playing = false;
    public boolean recording = false;

    public long recordStartTime = 0;
    public MorphingButton recordButton;
    public View recordContainer;
    public ImageView waveImage;
    public RecordAnimateView2 recordAnimateView;

    /**
     * Only applyRecord and resetRecords write these two fields. When both are set, the record
     * button leaves the screen instead of recording.
     */
    public VCVoiceRecord firstRecord;
    public VCVoiceRecord secondRecord;

    public View hintContainer;
    public View recordHint;
    public View cancelButton;

    public View firstRecordPanel;
    public View firstRecordButton;
    public View resultPanel;
    public ImageView firstRecordIcon;
    public View secondRecordPanel;
    public View secondRecordButton;
    public ImageView secondRecordIcon;
    public TextView firstDurationText;
    public TextView secondDurationText;

    public View firstPlayButton;
    public ImageView firstPlayIcon;
    public View secondPlayButton;
    public ImageView secondPlayIcon;
    public View thirdPlayButton;
    public ImageView thirdPlayIcon;

    public final AudioRecorder recorder = AudioRecorder.getInstance();

    /**
     * Every message is handled on the main looper, so recorder, player and focus callbacks from
     * any thread reach the views safely through it.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 300:
                    refreshRecordingState(V5AuditionActivity.this);
                    break;
                case 14:
                    // arg1 carries the controller value from postSoundSize. Recording starts only
                    // when that value matches the requested voice mode and the take has not been
                    // cancelled in the meantime.
                    if (message.arg1 == getCurrentRecordType() && isRecording(V5AuditionActivity.this)) {
                        triggerStartRecording(V5AuditionActivity.this);
                    }
                    break;
                // For playback messages, what is the first value AudioPlayer reports. Values 2 and
                // 5 clear the highlight and the playing flag.
                case 2:
                case 5:
                    applyPlaybackUi(V5AuditionActivity.this, false, 0);
                    setPlaying(V5AuditionActivity.this, false);
                    break;
                case 1350:
                    showMessage(StringResolver.resolve(V5AuditionActivity.this, R.string.record_too_short, "录音时间太短"), false);
                    break;
                case 1400:
                    showMessage(StringResolver.resolve(V5AuditionActivity.this, R.string.record_failed, "录音失败"), false);
                    // A failed take also resets the button and stops the recorder; a take that is
                    // too short only shows a message.
                    refreshRecordingState(V5AuditionActivity.this);
                    break;
                case 1500:
                    applyRecordStatic(V5AuditionActivity.this, (VCVoiceRecord) message.obj);
                    break;
            }
        }
    };

    public final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            StringBuilder builder = new StringBuilder();
            builder.append("c focusChange = ").append(focusChange);
            // Only a permanent focus loss during recording ends the take, and the reset goes
            // through message 300 so it runs on the main thread.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS && isRecording(V5AuditionActivity.this)) {
                Message message = Message.obtain(getUiHandler(V5AuditionActivity.this), 300);
                message.sendToTarget();

                builder = new StringBuilder();
                builder.append("录制中：").append(isRecording(V5AuditionActivity.this)).append("焦点被抢：");

                LogHelper.logWarn(builder.toString());
            }
        }
    };

    public final OnIndexSelectedListener soundSizeListener = new OnIndexSelectedListener() {

        private void updateSilentState(int size) {
            RecordAnimateView2 view = getRecordAnimateView(V5AuditionActivity.this);
            // A level of 10 or more counts as sound, for example 9 is silent and 10 is not.
            boolean confirm = size >= 10;
            view.setNotSilent(confirm);
        }

        @Override
        public void onIndexSelected(int size) {

            StringBuilder builder = new StringBuilder();
            builder.append("onSoundSize:").append(size);

            final int volume = size;

            // Level callbacks may arrive off the main thread, so the view update is posted to it.
            runOnUiThread(() -> {
                updateSilentState(volume);
            });

        }
    };

    public final PositionListener progressCallback = i -> V5AuditionActivity.this.postSoundSize(i);

    public final MorphCallback morphListener = new MorphCallback() {
    };

    public AudioPlayer.PlaybackListener playbackCallback = new AudioPlayer.PlaybackListener() {
        @Override
        public void onState(int recordType, int totalDuration, int position) {
            // The values are forwarded as message what, arg1 and arg2, so uiHandler's switch
            // decides what each reported state means.
            V5AuditionActivity.this.postMessage(recordType, totalDuration, position);
        }

    };

    private void postSoundSize(int size) {
        // The value goes into both arg1 and arg2; only arg1 is checked in the handler.
        Message message = Message.obtain(uiHandler, 14, size, size);
        message.sendToTarget();
    }

    private void postMessage(int what, int total, int position) {
        Message message = Message.obtain(uiHandler, what, total, position);
        message.sendToTarget();
    }

    /**
     * This field is static, so the last requested mode is kept across instances of this screen.
     * The file callback stamps new clips with it.
     */
    public static int currentRecordType = 16;

    public static int getCurrentRecordType() {
        return currentRecordType;
    }

    private void checkRecordPermission() {
        requestRecordPermission();
    }

    private void startPlayback(int type) {
        playRecord(type);
    }

    /**
     * Storage is checked only after recording permission is granted; a refusal stops the chain
     * here.
     */
    private void onRecordPermissionResult(boolean granted) {
        if (granted) {
            ensureStoragePermission();
        }
    }

    private void onStoragePermissionResult(boolean granted) {
        if (granted) {
            playPendingRecord();
        }
    }

    /**
     * Both clips are dropped, their files are cleared from the voice folder, and applyRecord(null)
     * restores the empty layout and label.
     */
    private void resetRecords() {
        firstRecord = null;
        secondRecord = null;
        ensureVoiceDirectory();
        applyRecord(null);
    }

    private void startRecordingFile(String filename) {
        recorder.start(filename, true);
    }

    private void onRecordButtonClick(View view) {
        toggleRecording();
    }

    @Override
    public void onOtherClick(View view, int id) {
        if (id == R.id.item_play_1) {
            playAfterDelay(16);
        } else if (id == R.id.item_play_2) {
            playAfterDelay(17);
        } else if (id == R.id.clear) {
            resetRecordsDelayed();
        } else if (id == R.id.play1) {
            // Types from 1000 up are the built-in sample clips
            playAfterDelay(1001);
        } else if (id == R.id.play3) {
            playAfterDelay(1003);
        } else if (id == R.id.play2) {
            playAfterDelay(1002);
        } else if (id == R.id.cancel) {
            // Clearing the flag before the reset makes the pending file callback treat the take as
            // cancelled and show the cancel message instead of storing it.
            MorphButtonStyler.enabled = false;
            resetRecordingState();
        }
    }

    public final void updatePlaybackUi(boolean active, int activeType) {

        // Every button first returns to its idle look, so at most one button is highlighted after
        // each call. The first bundled clip shares the user clips' idle and playing drawables,
        // while clips 1002 and 1003 use a second set.
        firstRecordIcon.setImageResource(R.drawable.ve_2_);
        secondRecordIcon.setImageResource(R.drawable.ve_2_);

        firstRecordButton.setBackgroundResource(R.drawable.v5_audition_bg_2);
        secondRecordButton.setBackgroundResource(R.drawable.v5_audition_bg_2);

        firstPlayButton.setBackgroundResource(R.drawable.v5_audition_bg_2);
        firstPlayIcon.setImageResource(R.drawable.ve_2_);

        secondPlayButton.setBackgroundResource(R.drawable.v5_audition_bg_1);
        secondPlayIcon.setImageResource(R.drawable.ve1);

        thirdPlayButton.setBackgroundResource(R.drawable.v5_audition_bg_1);
        thirdPlayIcon.setImageResource(R.drawable.ve1);

        if (active) {
            if (activeType < 1000) {
                if (activeType == 16) {
                    highlightPlayButton(firstRecordIcon, firstRecordButton);
                } else if (activeType == 17) {
                    highlightPlayButton(secondRecordIcon, secondRecordButton);
                }
            } else {
                if (activeType == 1001) {
                    highlightPlayButton(firstPlayIcon, firstPlayButton);
                } else if (activeType == 1002) {
                    secondPlayButton.setBackgroundResource(R.drawable.v5_audition_bg_playing_1);
                    secondPlayIcon.setImageResource(R.drawable.ve_3_);
                } else if (activeType == 1003) {
                    thirdPlayButton.setBackgroundResource(R.drawable.v5_audition_bg_playing_1);
                    thirdPlayIcon.setImageResource(R.drawable.ve_3_);
                }
            }
        }
    }

    public final void playPendingRecord() {
        beginRecordingUi();
        // The next take fills the first free slot: type 16 while the first clip is missing,
        // otherwise 17.
        setPlaybackType(firstRecord == null ? 16 : 17);
    }

    public final void toggleRecording() {
        // Once both clips exist the button no longer records, and a tap leaves the screen.
        if (firstRecord != null && secondRecord != null) {
            onBackPressed();
            return;
        }
        if (recording) {
            resetRecordingState();
        } else {
            int delay = playing ? 200 : 10;
            // The flag is set before the permission chain so the message 14 check and
            // startRecording's guard pass. The wait is 200 ms instead of 10 ms while something is
            // playing.
            recording = true;
            uiHandler.postDelayed(() -> checkRecordPermission(), delay);
        }
    }

    public final void playAfterDelay(int type) {
        int delay = 10;
        // Tapping the clip that is already playing only stops it. Tapping another one stops the
        // current clip and starts the new one 200 ms later.
        if (playing) {
            AudioPlayer.stop();
            delay = 200;
            if (playingType == type) {
                return;
            }
        }
        uiHandler.postDelayed(() -> startPlayback(type), delay);
    }

    public void setPlaybackType(int mode) {
        EarbudController controller = EventBus.getQtilManager().getEarbudController();
        // The mode is sent only while the earbud controller exists and reports STARTED; otherwise
        // currentRecordType keeps its old value and no recording is triggered.
        if (controller != null && controller.getState() == RecordingState.STARTED) {
            currentRecordType = mode;
            controller.setPositionListener(this.progressCallback);
            controller.setVoiceMode(mode);
        }
    }

    public final void updateHintVisibility(boolean show) {
        if (hintContainer != null) {
            // The hint shows only before any clip exists, whatever the caller asks for.
            boolean shouldShow = show && firstRecord == null && secondRecord == null;
            hintContainer.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        }
    }

    public final void applyRecord(VCVoiceRecord record) {
        if (record != null) {
            // Only types 16 and 17 are stored, and any other type is ignored. A null argument just
            // refreshes the UI from the current fields.
            if (record.type == 16) {
                this.firstRecord = record;
            } else if (record.type == 17) {
                this.secondRecord = record;
            }
        }

        String label;
        if (firstRecord == null && secondRecord == null) {
            label = getString(R.string.IDS_TR_BD_START_RECORD);
        } else if (secondRecord == null) {
            label = getString(R.string.IDS_TR_BD_TAIL_RECORDING);
        } else {
            label = getString(R.string.IDS_TR_BD_NOTES_LISTEN);
            MorphButtonStyler.applyLabelStyle(this, recordButton, null, label);
        }
        recordButton.setText(label);

        if (firstRecord != null || secondRecord != null) {
            boolean showFirst;
            hintContainer.setVisibility(8);
            resultPanel.setVisibility(View.VISIBLE);

            showFirst = firstRecord != null;
            firstRecordPanel.setVisibility(showFirst ? View.VISIBLE : View.GONE);

            showFirst = secondRecord != null;
            secondRecordPanel.setVisibility(showFirst ? View.VISIBLE : View.GONE);

            showFirst = firstRecord != null;
            // The duration is in whole seconds followed by a double quote mark, for example 5 is
            // shown as 5".
            firstDurationText.setText(showFirst ? firstRecord.duration + "\"" : "");

            showFirst = secondRecord != null;
            secondDurationText.setText(showFirst ? secondRecord.duration + "\"" : "");
        } else {
            firstRecordPanel.setVisibility(View.GONE);
            secondRecordPanel.setVisibility(View.GONE);
            updateHintVisibility(true);

            resultPanel.setVisibility(View.GONE);
        }
    }

    public final void setRecordingUi(boolean recordingNow) {
        // Called from initViews before all views are guaranteed, so a missing container or wave
        // image skips the update.
        if (recordContainer == null || waveImage == null) {
            return;
        }
        if (recordingNow) {
            // The button, wave and hint are hidden and then shown again, with the rotation started
            // in between.
            updateHintVisibility(false);
            recordButton.setVisibility(View.GONE);
            waveImage.setVisibility(View.GONE);
            recordHint.setVisibility(View.GONE);

            startWaveAnimation();
            recordButton.setVisibility(0);
            waveImage.setVisibility(0);
            recordHint.setVisibility(0);

            cancelButton.setVisibility(View.VISIBLE);
            recordAnimateView.startAnimation();
        } else {
            cancelButton.setVisibility(8);
            recordAnimateView.resetAnimation();
            waveImage.setVisibility(View.GONE);

            // After a take the hint reappears only if no clip exists, following
            // updateHintVisibility's rule.
            updateHintVisibility(true);
            recordHint.setVisibility(View.GONE);
        }
    }

    public final void highlightPlayButton(ImageView icon, View button) {
        icon.setImageResource(R.drawable.ve_4_);
        button.setBackgroundResource(R.drawable.v5_audition_bg_playing_2);
    }

    public final void startWaveAnimation() {
        AnimationHelper.startRotation(this, waveImage);
    }

    @Override
    public void initViews() {

        supportRequestWindowFeature(1);
        Window window = getWindow();
        setContentView(R.layout.v5_audition_activity);
        window.setStatusBarColor(Color.TRANSPARENT);

        recordContainer = findViewById(R.id.record_container);
        waveImage = findViewById(R.id.wave_image);
        recordButton = findViewById(R.id.record_button);
        recordAnimateView = findViewById(R.id.record_animate_view);
        hintContainer = findViewById(R.id.hint_container);
        recordHint = findViewById(R.id.record_hint);
        cancelButton = findViewById(R.id.cancel);

        firstRecordPanel = findViewById(R.id.item_record_1);
        firstRecordButton = findViewById(R.id.item_play_1);
        resultPanel = findViewById(R.id.result_panel);
        firstRecordIcon = findViewById(R.id.icon_1);

        secondRecordPanel = findViewById(R.id.item_record_2);
        secondRecordButton = findViewById(R.id.item_play_2);
        secondRecordIcon = findViewById(R.id.icon_2);

        firstDurationText = findViewById(R.id.duration_1);
        secondDurationText = findViewById(R.id.duration_2);

        firstPlayButton = findViewById(R.id.play1);
        firstPlayIcon = findViewById(R.id.play1_icon);

        secondPlayButton = findViewById(R.id.play2);
        secondPlayIcon = findViewById(R.id.play2_icon);

        thirdPlayButton = findViewById(R.id.play3);
        thirdPlayIcon = findViewById(R.id.play3_icon);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.clear).setOnClickListener(this);

        recordContainer.setOnClickListener(this);
        firstRecordButton.setOnClickListener(this);
        secondRecordButton.setOnClickListener(this);
        firstPlayButton.setOnClickListener(this);
        secondPlayButton.setOnClickListener(this);
        thirdPlayButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        recordButton.setOnClickListener(view -> V5AuditionActivity.this.onRecordButtonClick(view));

        // The reset runs before applyRecord and configureRecorder. recording is false at this
        // point, so it only sets the label and the idle layout.
        resetRecordingState();
        // A static hook, so it points at this instance until something else replaces it.
        MorphButtonStyler.morphHelper = morphListener;
        updatePlaybackUi(false, 0);
        applyRecord(null);
        configureRecorder();
        // Empties the voice folder so clips from an earlier session are not reused.
        ensureVoiceDirectory();
    }

    public final void resetRecordingState() {
        StringResolver.resolve(this, R.string.click_to_record, "点击录音");
        String label;
        boolean listenStyle;
        // Same label rule as applyRecord, but the icon style is used for the start and second-take
        // labels and the plain style for the listen label.
        if (firstRecord == null && secondRecord == null) {
            label = getString(R.string.IDS_TR_BD_START_RECORD);
            listenStyle = false;
        } else if (secondRecord != null) {
            label = getString(R.string.IDS_TR_BD_NOTES_LISTEN);
            listenStyle = true;
        } else {
            label = getString(R.string.IDS_TR_BD_TAIL_RECORDING);
            listenStyle = false;
        }
        if (!listenStyle) {
            MorphButtonStyler.applyLabelStyleWithIcon(this, recordButton, null, label);
        } else {
            MorphButtonStyler.applyLabelStyle(this, recordButton, null, label);
        }
        setRecordingUi(false);
        // The flag is cleared before stopping, so the recorder is stopped only once, even when
        // this runs again from a focus loss or a 1400 message.
        if (recording) {
            recording = false;
            recorder.stop();
        }
    }

    public final void beginRecordingUi() {
        setRecordingUi(true);
        MorphButtonStyler.applyCircleStyle(this, recordButton, null);
    }

    public final void requestRecordPermission() {
        final V5AuditionActivity activity = this;
        executeIfRecordGranted(z -> activity.onRecordPermissionResult(z));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            // Resets the earbud voice mode to 0 on leaving. Any exception is logged so it cannot
            // break navigation.
            setPlaybackType(0);
        } catch (Exception error) {
            LogHelper.logError(error);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The recorder is shared through getInstance, so its listeners are detached to stop
        // callbacks into this destroyed screen.
        recorder.setStateListener(null);
        recorder.setSoundSizeListener(null);
        recorder.setFileCallback(null);
        if (recording) {
            recording = false;
            recorder.stop();
        }
        if (playing) {
            playing = false;
            AudioPlayer.stop();
        }
        AudioFocusHelper.setAudioFocus(this, audioFocusListener, false);
        // Dropping all pending messages and runnables keeps delayed starts, plays and focus
        // releases from running after destroy.
        uiHandler.removeCallbacksAndMessages(null);
        ensureVoiceDirectory();
    }


    public final void ensureStoragePermission() {
        // On API 30 and up the all-files access check replaces the runtime storage permission.
        // Without that access, the user is sent to grant it and the take is not started here.
        if (Build.VERSION.SDK_INT >= 30) {
            if (BluetoothChecks.hasAllFilesAccess()) {
                playPendingRecord();
            } else {
                requestAllFilesAccess();
            }
        } else if (requestStoragePermission(z -> onStoragePermissionResult(z))) {
            playPendingRecord();
        }
    }

    public final void ensureVoiceDirectory() {
        String voicePath = Environment.getExternalStorageDirectory().getPath() + "/" + getPackageName() + "/voice_type_msg/";
        // The same folder path is built in startRecording, where new takes are written.
        DeviceInitializer.deleteFilesIn(voicePath);
    }

    public final void resetRecordsDelayed() {
        int delay = 10;
        if (playing) {
            AudioPlayer.stop();
            delay = 200;
        }
        // Like playAfterDelay, clearing waits 200 ms only when playback had to be stopped first.
        uiHandler.postDelayed(() -> resetRecords(), delay);
    }

    public final void playRecord(int type) {
        if (type < 1000) {
            // Any user type other than 16 maps to the second clip.
            VCVoiceRecord record = type == 16 ? firstRecord : secondRecord;
            if (record == null) {
                showMessage(AppConstants.FILE_NOT_FOUND_TEXT, false);
            } else {
                playing = true;
                playingType = type;
                AudioPlayer.play(this, record.path, playbackCallback);
                updatePlaybackUi(true, type);
            }
        } else {
            // 1001 and any unlisted type of 1000 or more play goodby, 1002 plays ok and 1003 plays
            // welcome.
            int presetRes = R.raw.goodby;
            if (type == 1002) {
                presetRes = R.raw.ok;
            } else if (type == 1003) {
                presetRes = R.raw.welcome;
            }
            // playing and playingType are set before playback starts, so a state callback from
            // AudioPlayer finds them already current.
            playing = true;
            playingType = type;
            AudioPlayer.playRaw(this, presetRes, playbackCallback);
            updatePlaybackUi(true, type);
        }
    }

    public final void startRecording() {
        // A cancel or reset between the request and the controller's message clears recording, and
        // the take is then skipped.
        if (!recording)
            return;
        // Marks this take as wanted; the cancel button sets it back to false before the file
        // arrives.
        MorphButtonStyler.enabled = true;
        recordAnimateView.setVisibility(View.VISIBLE);
        statusFlag = AppConfig.limit;

        // Focus is taken before recording and released 700 ms after the file callback, or on
        // destroy.
        AudioFocusHelper.setAudioFocus(this, audioFocusListener, true);
        AudioFocusHelper.pauseOtherAudio(this);

        recorder.setSoundLevelEnabled(true);
        recorder.setSoundSizeListener(soundSizeListener);

        String voicePath = Environment.getExternalStorageDirectory().getPath() + "/" + getPackageName() + "/voice_type_msg/";
        File directory = new File(voicePath);
        if (!directory.exists() && !directory.mkdirs()) {
            showMessage(StringResolver.resolve(this, R.string.CANT_CREATE_FOLDER, "创建文件夹失败"), false);
            return;
        }
        // Files are named VC plus a yyyyMMdd_HHmmss timestamp with a .wav extension, matching the
        // WAV format set in configureRecorder, so two takes started in the same second get the
        // same name.
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String filePath = voicePath + "VC" + timestamp + ".wav";

        recorder.setFileCallback(new RecordFileCallback() {
            private void releaseAudioFocus() {
                AudioFocusHelper.setAudioFocus(V5AuditionActivity.this, getAudioFocusListener(V5AuditionActivity.this), false);
            }

            @Override
            public void onFileReady(File voiceFile) {

                recorder.setSoundSizeListener(null);

                getUiHandler(V5AuditionActivity.this).postDelayed(() -> releaseAudioFocus(), 700);


                // A null file, an empty path or a file reported as 0 or -1B counts as a failure.
                // The empty file is deleted and message 1400 resets the UI.
                if (voiceFile == null) {
                    Message message = Message.obtain(getUiHandler(V5AuditionActivity.this), 1400);
                    message.sendToTarget();
                    return;
                }

                String path = voiceFile.getPath();
                if (TextUtils.isEmpty(path)) {
                    Message.obtain(getUiHandler(V5AuditionActivity.this), 1400).sendToTarget();
                    return;
                }

                String sizeText = FileUtils.getFileInfo(path);
                if ("0".equals(sizeText) || "-1B".equals(sizeText)) {
                    FileUtils.deleteFile(path);
                    Message.obtain(getUiHandler(V5AuditionActivity.this), 1400).sendToTarget();
                    return;
                }

                // Whole seconds since recordStartTime, truncated. For example, 2.9 s gives 2 and
                // is rejected as too short, while 3.0 s gives 3 and is kept.
                int duration = (int) ((System.currentTimeMillis() - getRecordStartTime(V5AuditionActivity.this)) / 1000L);
                if (duration <= 2) {
                    Message.obtain(getUiHandler(V5AuditionActivity.this), 1350).sendToTarget();
                    return;
                }
                // The clip takes its type from currentRecordType at the moment the file arrives,
                // which sends it to the first or second slot in applyRecord.
                VCVoiceRecord record = new VCVoiceRecord(getCurrentRecordType(), path, duration);
                if (MorphButtonStyler.enabled) {
                    // The record travels as message obj so applyRecord runs on the main thread.
                    Message message = Message.obtain(getUiHandler(V5AuditionActivity.this), 1500, record);
                    message.sendToTarget();
                } else {
                    showMessage(StringResolver.resolve(V5AuditionActivity.this, R.string.RECORD_CANCELED, "录音已取消"), true);
                }
            }
        });
        // The start time is taken before the 10 or 200 ms wait, so the measured duration includes
        // it.
        recordStartTime = System.currentTimeMillis();

        int delay = 10;
        if (playing) {
            AudioPlayer.stop();
            delay = 200;
        }
        uiHandler.postDelayed(() -> startRecordingFile(filePath), delay);
    }

    public final void configureRecorder() {
        // Called once from initViews, before any take, to set up the shared recorder with WAV
        // output.
        recorder.init(this, false);
        recorder.setFormat(RecorderConfig.AudioFormat.WAV);
    }


    /**
     * These static accessors let the anonymous handler, listeners and callbacks above read and
     * drive this instance's state.
     */
    public static boolean isRecording(V5AuditionActivity activity) {
        return activity.recording;
    }

    public static AudioManager.OnAudioFocusChangeListener getAudioFocusListener(V5AuditionActivity activity) {
        return activity.audioFocusListener;
    }

    public static Handler getUiHandler(V5AuditionActivity activity) {
        return activity.uiHandler;
    }

    public static RecordAnimateView2 getRecordAnimateView(V5AuditionActivity activity) {
        return activity.recordAnimateView;
    }

    public static void refreshRecordingState(V5AuditionActivity activity) {
        activity.resetRecordingState();
    }

    public static void triggerStartRecording(V5AuditionActivity activity) {
        activity.startRecording();
    }

    public static void applyPlaybackUi(V5AuditionActivity activity, boolean active, int type) {
        activity.updatePlaybackUi(active, type);
    }

    public static long getRecordStartTime(V5AuditionActivity activity) {
        return activity.recordStartTime;
    }

    public static void setPlaying(V5AuditionActivity activity, boolean state) {
        activity.playing = state;
    }

    public static void applyRecordStatic(V5AuditionActivity activity, VCVoiceRecord record) {
        activity.applyRecord(record);
    }

}
