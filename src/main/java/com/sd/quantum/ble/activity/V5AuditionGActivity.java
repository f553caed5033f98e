/*
 * Runs a two-step voice test with a connected earbud: it records a left clip (type 16), then a
 * right clip (type 17), shows each as a playable card with its length, and also plays three
 * bundled sample clips. A tap on the record button sets recording, waits briefly, runs the record
 * and storage permission checks, switches the UI to its recording look and sends the wanted type
 * to the earbud through playType. The earbud reports a type back through playStateListener as
 * message 14. If it matches tmpRecordType, startRecordingFile starts a WAV recorder, and its file
 * callback checks the result and posts message 1500 so updateRecordViews stores the clip in the
 * left or right slot. All UI work is funnelled through uiHandler on the main looper. Code paths
 * share the recording, playing, playingType, leftRecord, rightRecord, the static tmpRecordType and
 * MorphButtonStyler.enabled. The voice directory is emptied when the screen opens, on delete, and
 * on destroy.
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

import unnamed.RecordFileCallback;
import unnamed.OnIndexSelectedListener;
import unnamed.BluetoothChecks;
import unnamed.RecordingState;
import unnamed.DeviceInitializer;
import unnamed.MorphCallback;
import unnamed.EarbudController;
import unnamed.AudioFocusHelper;
import unnamed.LogHelper;
import unnamed.AppConfig;
import unnamed.EventBus;
import unnamed.AppConstants;
import unnamed.AudioPlayer;
import unnamed.AnimationHelper;
import unnamed.PositionListener;
import unnamed.FileUtils;
import unnamed.StringResolver;

/**
 * Screen state lives in public fields shared by the handler, listeners and callbacks. leftRecord
 * and rightRecord are filled in that order, so the record button label always follows the left,
 * then right, then "synthesis" sequence.
 */
@SuppressLint("ClickableViewAccessibility")
public class V5AuditionGActivity extends BaseActivity {

    // Current record type sent to the device
    public static int tmpRecordType = 16;

    // View references - Record area
    public ImageView waveIcon;
    /**
     * Morphs between a label style (idle) and a circle style (recording); its label is rewritten
     * by resetRecordState and updateRecordViews.
     */
    public MorphingButton recordButton;
    public RecordAnimateView2 recordAnimateView;
    public View rootView;
    public View hintView;
    public View recordingTip, stopButton;

    // View references - Left playback card
    public View leftPanel, leftRecordButton;
    public View resultGroup;
    public ImageView leftRecordIcon;

    // View references - Right playback card
    public View rightPanel, rightRecordButton;
    public ImageView rightRecordIcon;

    // View references - Duration text
    public TextView leftDurationText;
    public TextView rightDurationText;

    // View references - Playback buttons
    public View playMainButton, playLeftButton, playRightButton;
    public ImageView playMainIcon, playLeftIcon, playRightIcon;

    // State flags
    public VCVoiceRecord leftRecord, rightRecord;
    /**
     * Set to true as soon as a recording is requested, before permissions or device confirmation.
     * The message-14 branch and startRecordingFile both check it, so a stop in that window
     * prevents the file from starting.
     */
    public boolean recording = false;
    public boolean playing = false;
    /**
     * Holds the code of the clip last started (16, 17, 1001, 1002 or 1003); playDelayed compares
     * it to make a second tap on the same button act as stop.
     */
    public int playingType = 0;
    /**
     * Stamped just before the recorder start is scheduled, so the measured length includes the 10
     * or 200 ms start delay.
     */
    public long recordStartTime = 0;

    // Recorder instance
    public final AudioRecorder recorder = AudioRecorder.getInstance();

    // Handler for UI updates
    public final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Codes come from several sources: 14 from the earbud listener, 1400/1500/1350 from
            // the recorder file callback, 300 from audio focus loss, and 2 and 5 forwarded
            // unchanged from AudioPlayer through playListener.
            switch (msg.what) {
                case 14:
                    // Device confirmed the record type; start recording if it matches
                    if (msg.arg1 == tmpRecordType) {
                        // A report whose type differs from the one last sent is ignored, and a
                        // matching one is also ignored if the user already stopped, so a late
                        // device reply cannot start a file.
                        if (recording) {
                            startRecordingFile();
                        }
                    }
                    break;
                case 1400:
                    showMessage(StringResolver.resolve(V5AuditionGActivity.this, 2131756300, "录音失败"), false);
                    // Failure also restores the idle button and hides the recording UI, and stops
                    // the recorder if the flag is still set.
                    resetRecordState();
                    break;
                case 1500:
                    // obj carries the VCVoiceRecord built in the file callback; its type picks the
                    // left or right slot.
                    VCVoiceRecord record = (VCVoiceRecord) msg.obj;
                    updateRecordViews(record);
                    break;
                case 2:
                case 5:
                    // Both player codes are handled the same way: every play button returns to its
                    // default look and the playing flag is cleared.
                    updateViewStates(false, 0);
                    playing = false;
                    break;
                case 300:
                    resetRecordState();
                    break;
                case 1350:
                    // Only a message is shown; the short clip is not stored, so the left/right
                    // sequence stays on the same step.
                    showMessage(StringResolver.resolve(V5AuditionGActivity.this, 2131756601, "录音时间太短"), false);
                    break;
            }
        }
    };

    /**
     * Sound size listener - updates record animation based on audio level
     * Threshold: 10
     */
    public final OnIndexSelectedListener soundSizeListener = new OnIndexSelectedListener() {
        @Override
        public void onIndexSelected(final int index) {
            runOnUiThread(() -> {
                // Levels of 10 and above count as sound: a level of 12 keeps the animation active,
                // while 9 marks it silent. The update is moved to the UI thread because the
                // recorder calls this listener.
                recordAnimateView.setNotSilent(index >= 10);
            });
        }
    };

    /**
     * Device listener - forwards the reported record type to the handler
     */
    public final PositionListener playStateListener = index -> Message.obtain(uiHandler, 14, index, index).sendToTarget();

    /**
     * MorphButton callback
     */
    public final MorphCallback morphCallback = new MorphCallback() {
    };

    /**
     * Audio focus listener
     */
    public final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // -1 is AudioManager.AUDIOFOCUS_LOSS, so only a permanent loss stops an active
            // recording; transient losses are ignored. The reset is posted as code 300 so it runs
            // on the main thread.
            if (focusChange == -1) {
                if (recording) {
                    Message.obtain(uiHandler, 300).sendToTarget();
                    LogHelper.logInfo("录制中：" + recording + "焦点被抢：");
                }
            }
        }
    };

    // Playback listener
    public AudioPlayer.PlaybackListener playListener = (what, arg1, arg2) -> Message.obtain(uiHandler, what, arg1, arg2).sendToTarget();

    // ==================== Lifecycle ====================

    @Override
    public void onOtherClick(View v, int id) {
        // Card buttons map to 16 (left) and 17 (right), and sample buttons map to 1001–1003; all
        // of these go through playDelayed so that a running clip is stopped first.
        if (id == R.id.left_play_button) {
            // Play left recording
            playDelayed(16);

        } else if (id == R.id.right_play_button) {
            // Play right recording
            playDelayed(17);

        } else if (id == R.id.left_delete_button) {
            // Delete recording - reset to initial state
            resetRecordsAfterDelay();

        } else if (id == R.id.main_play_button) {
            // Play bundled sample audio
            playDelayed(1001);

        } else if (id == R.id.playLeftButton) {
            // Play bundled sample audio
            playDelayed(1002);

        } else if (id == R.id.playRightButton) {
            // Play bundled sample audio
            playDelayed(1003);

        } else if (id == R.id.stopButton) {
            // Stop recording
            MorphButtonStyler.enabled = false;

            // enabled is cleared before the recorder is stopped, so the file callback that follows
            // shows the cancel message instead of posting the clip as a result. Stopping through
            // the record button leaves enabled set and keeps the clip.
            resetRecordState();
        }
    }

    // ==================== View Initialization ====================

    @Override
    public void initViews() {
        // 1 is Window.FEATURE_NO_TITLE; window features must be requested before setContentView.
        supportRequestWindowFeature(1);

        Window window = getWindow();
        setContentView(R.layout.activity_v_c_touch_audition_g);
        // Set status bar
        window.setStatusBarColor(Color.TRANSPARENT);

        rootView = findViewById(R.id.rootView);
        waveIcon = findViewById(R.id.waveIcon);
        recordButton = findViewById(R.id.record_button);
        recordAnimateView = findViewById(R.id.record_animate_view);
        hintView = findViewById(R.id.recordTip);

        recordingTip = findViewById(R.id.recordingTip);
        stopButton = findViewById(R.id.stopButton);

        // Left record card
        leftPanel = findViewById(R.id.left_record_card);
        leftRecordButton = findViewById(R.id.left_play_button);
        leftRecordIcon = findViewById(R.id.left_play_icon);

        resultGroup = findViewById(R.id.result_group);

        // Right record card
        rightPanel = findViewById(R.id.right_record_card);
        rightRecordButton = findViewById(R.id.right_play_button);
        rightRecordIcon = findViewById(R.id.right_play_icon);

        // Duration texts
        leftDurationText = findViewById(R.id.left_duration);
        rightDurationText = findViewById(R.id.right_duration);

        // Play buttons
        playMainButton = findViewById(R.id.main_play_button);
        playMainIcon = findViewById(R.id.main_play_icon);
        playLeftButton = findViewById(R.id.playLeftButton);
        playLeftIcon = findViewById(R.id.playLeftIcon);
        playRightButton = findViewById(R.id.playRightButton);
        playRightIcon = findViewById(R.id.playRightIcon);

        // Set click listeners
        // Back button
        findViewById(R.id.backButton).setOnClickListener(this);
        // Delete button (reset)
        findViewById(R.id.left_delete_button).setOnClickListener(this);

        // The root view is registered with the same click dispatcher as the buttons.
        rootView.setOnClickListener(this);

        // Playback buttons
        leftRecordButton.setOnClickListener(this);
        rightRecordButton.setOnClickListener(this);
        playMainButton.setOnClickListener(this);
        playLeftButton.setOnClickListener(this);
        playRightButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);

        // Record button
        recordButton.setOnClickListener(this::onRecordButtonClick);

        // Initialize state
        resetRecordState();

        // Set record button style
        MorphButtonStyler.morphHelper = morphCallback;
        // Initialize UI
        updateViewStates(false, 0);
        // With both slots null, this hides both cards and the result group, shows the hint and
        // sets the left-channel label.
        updateRecordViews(null);

        // Configure recorder
        setupRecorder();

        // Despite its name, this call empties the voice directory, so clips left from an earlier
        // visit do not remain.
        createVoiceDir();
    }

    // ==================== Permission Handling ====================

    /**
     * Check audio recording permission
     */
    public final void checkRecordPermission() {
        // Permission chain: recording permission, then storage access, then prepareRecording. A
        // denial at either step ends the chain without showing the recording UI.
        executeIfRecordGranted(this::onRecordPermissionResult);
    }

    private void onRecordPermissionResult(boolean result) {
        if (result) {
            checkStoragePermission();
        }
    }

    /**
     * Check storage permission
     */
    public final void checkStoragePermission() {
        boolean hasPermission = false;

        // On Android 11 and later, storage means all-files access. When access is missing, this
        // path requests it and does not call prepareRecording itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            hasPermission = BluetoothChecks.hasAllFilesAccess();
            if (hasPermission) {
                prepareRecording();
            } else {
                requestAllFilesAccess();
            }
        } else {
            // The returned flag and onStoragePermissionResult are both routes into
            // prepareRecording on older versions.
            hasPermission = requestStoragePermission(this::onStoragePermissionResult);
            if (hasPermission) {
                prepareRecording();
            }
        }
    }

    /**
     * Storage permission callback
     */
    private void onStoragePermissionResult(boolean result) {
        if (result) {
            prepareRecording();
        }
    }

    // ==================== Recording Logic ====================

    /**
     * Show recording UI and send the record type to the device
     */
    public final void prepareRecording() {
        showRecordingState();
        // The type sent to the earbud decides which slot the result fills: 16 while no left clip
        // exists, and 17 once the left clip is stored.
        playType(this.leftRecord == null ? 16 : 17);
    }

    /**
     * Initialize recorder with default settings
     */
    public final void setupRecorder() {
        recorder.init(this, false);
        // WAV output matches the ".wav" extension given to each file in startRecordingFile.
        recorder.setFormat(RecorderConfig.AudioFormat.WAV);
    }

    /**
     * Reset records after delay
     * Deletes all recordings and returns to initial UI
     */
    public final void resetRecordsAfterDelay() {
        // A 10 ms delay is used normally. When a clip is playing, it is stopped and the reset
        // waits 200 ms so that the player can wind down first.
        int delay = 10;
        if (playing) {
            AudioPlayer.stop();
            delay = 200;
        }
        uiHandler.postDelayed(this::resetRecordsDelayed, delay);
    }

    /**
     * Reset records immediately
     */
    private void resetRecordsDelayed() {
        // This clears both slots, deletes their files from the voice directory and refreshes the
        // cards and label, returning the screen to the left-channel step.
        this.leftRecord = null;
        this.rightRecord = null;
        createVoiceDir();
        updateRecordViews(null);
    }

    /**
     * Handle record button click
     */
    private void onRecordButtonClick(View view) {
        toggleRecording();
    }

    /**
     * Toggle recording state
     * If recording -> stop and show result
     * If not recording -> check permission and start
     */
    public final void toggleRecording() {
        // If both records exist, leave the page
        if (this.leftRecord != null && this.rightRecord != null) {
            // With both clips stored, the button shows the synthesis label and acts as exit;
            // onBackPressed also sends type 0 to the earbud.
            onBackPressed();
            return;
        }

        if (recording) {
            // While recording, the same button stops the recorder. enabled stays true, so the clip
            // is kept if it passes the checks.
            resetRecordState();
        } else {
            // Wait for playback to stop if needed
            int delay = 10;
            if (playing) {
                delay = 200;
            }
            // The flag is set before the delay, so a second tap inside the 10 or 200 ms window
            // takes the stop branch above.
            recording = true;
            uiHandler.postDelayed(this::startRecordAfterDelay, delay);

        }
    }

    /**
     * Start recording after delay
     */
    private void startRecordAfterDelay() {
        checkRecordPermission();
    }

    /**
     * Start recording file
     */
    public final void startRecordingFile() {
        // This runs from the message-14 branch; the check keeps a late confirmation from starting
        // after a stop.
        if (!recording) {
            return;
        }

        // Marks that the coming file is a result to keep; the stop button clears it to turn the
        // result into a cancellation.
        MorphButtonStyler.enabled = true;

        recordAnimateView.setVisibility(View.VISIBLE);

        // statusFlag is assigned from AppConfig.limit at the start of each recording.
        statusFlag = AppConfig.limit;

        // Request audio focus
        AudioFocusHelper.setAudioFocus(this, audioFocusListener, true);
        // Focus is requested with audioFocusListener, so a permanent focus loss later ends this
        // recording through message 300.
        AudioFocusHelper.pauseOtherAudio(this);

        // Initialize recorder
        recorder.setSoundLevelEnabled(true);
        // Level reporting feeds soundSizeListener, which drives the silent/active state of the
        // animation.
        recorder.setSoundSizeListener(soundSizeListener);

        // Create the voice directory
        String audioDir = Environment.getExternalStorageDirectory().getPath() + "/" + getPackageName() + "/voice_type_msg/";
        File dir = new File(audioDir);
        // If the folder can be neither found nor created, the method returns before any callback
        // is set or the recorder is started.
        if (!dir.exists() && !dir.mkdirs()) {
            showMessage(StringResolver.resolve(this, 2131756299, "创建文件夹失败"), false);
            return;
        }
        // The name is "VC" followed by eight date digits, an underscore and six time digits, so
        // names are only unique to the second.
        String fileName = "VC" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String filePath = audioDir + fileName + ".wav";

        // Set result callback
        recorder.setFileCallback(new RecordFileCallback() {
            @Override
            public void onFileReady(File recordFile) {
                // The level listener is detached first, so the animation gets no updates after the
                // file is done.
                recorder.setSoundSizeListener(null);

                // Release audio focus after delay
                uiHandler.postDelayed(this::releaseFocus, 700);

                // Every failure path posts 1400 instead of touching views, because the handler
                // owns all UI changes.
                if (recordFile == null) {
                    Message.obtain(uiHandler, 1400).sendToTarget();

                    return;
                }

                String outputPath = recordFile.getPath();

                // Validate file
                if (TextUtils.isEmpty(outputPath)) {
                    Message.obtain(uiHandler, 1400).sendToTarget();

                    return;
                }

                String fileSize = FileUtils.getFileInfo(outputPath);
                // A size of "0" or "-1B" from FileUtils counts as a failed recording; the file is
                // deleted so that no empty WAV stays in the voice directory.
                if ("0".equals(fileSize) || "-1B".equals(fileSize)) {
                    FileUtils.deleteFile(outputPath);
                    Message.obtain(uiHandler, 1400).sendToTarget();
                    return;
                }

                // Calculate duration
                int duration = (int) ((System.currentTimeMillis() - recordStartTime) / 1000);

                // Check if too short
                if (duration <= 2) {
                    // Length is whole seconds truncated by integer division. For example, 2900 ms
                    // gives 2 and is rejected, while 3000 ms gives 3 and is kept.
                    Message.obtain(uiHandler, 1350).sendToTarget();
                    return;
                }

                // Create record object
                VCVoiceRecord record = new VCVoiceRecord(tmpRecordType, outputPath, duration);

                // false here means the stop button ended the recording, so the clip is announced
                // as cancelled and not stored.
                if (MorphButtonStyler.enabled) {
                    // The record goes through uiHandler so that updateRecordViews runs on the main
                    // looper.
                    Message.obtain(uiHandler, 1500, record).sendToTarget();

                } else {

                    showMessage(StringResolver.resolve(V5AuditionGActivity.this, 2131756599, "录音已取消"), true);
                }
            }

            // Runs 700 ms after the file is ready, giving up the focus that was taken when
            // recording started.
            private void releaseFocus() {
                // Abandon audio focus
                AudioFocusHelper.setAudioFocus(V5AuditionGActivity.this, audioFocusListener, false);
            }
        });

        // Start recording after delay
        recordStartTime = System.currentTimeMillis();
        // A running clip is stopped before recording starts, and the start waits 200 ms in that
        // case, otherwise 10 ms.
        int delay = 10;
        if (playing) {
            AudioPlayer.stop();
            delay = 200;
        }
        // filePath is captured here, so the delayed start writes to the name built above even if
        // this method runs again.
        uiHandler.postDelayed(() -> startRecordingTo(filePath), delay);
    }

    /**
     * Start recording to specified file
     */
    private void startRecordingTo(String filePath) {
        // The file callback set in startRecordingFile receives the result of this recording.
        recorder.start(filePath, true);
    }

    /**
     * Reset recording state and UI
     * Stops recording if active
     */
    public final void resetRecordState() {
        // The fallback label is replaced in every branch below; only the order of the checks
        // decides the text.
        String buttonText = StringResolver.resolve(this, 2131756298, "点击录音");
        int buttonType = 0;

        // Example: with only the left clip stored, the label is right-channel with an icon; with
        // both stored, the label is synthesis in the plain style (buttonType 1).
        if (this.leftRecord == null && this.rightRecord == null) {
            // No recordings yet
            buttonText = getString(R.string.VCRecordLeftChannel);
            buttonType = 0;
        } else if (this.rightRecord != null) {
            // Both recordings complete
            buttonText = getString(R.string.VCsoundSynthesis);
            buttonType = 1;
        } else {
            // Left recording complete, ready for right
            buttonText = getString(R.string.VCRecordRightChannel);
            buttonType = 0;
        }

        if (buttonType == 0) {
            MorphButtonStyler.applyLabelStyleWithIcon(this, recordButton, null, buttonText);
        } else {
            MorphButtonStyler.applyLabelStyle(this, recordButton, null, buttonText);
        }

        // The recording UI is hidden even when nothing was recording, so this also serves as the
        // idle-state setup during initViews.
        setRecordingUi(false);

        // Stop recording if active
        if (recording) {
            // The flag is cleared before stop, so the handler's check in case 14 and
            // startRecordingFile see the idle state afterwards.
            recording = false;
            recorder.stop();
        }
    }

    /**
     * Show recording state UI
     */
    public final void showRecordingState() {
        setRecordingUi(true);
        // The circle style is the recording look; resetRecordState replaces it with a label style.
        MorphButtonStyler.applyCircleStyle(this, recordButton, null);
    }

    // ==================== UI State Management ====================

    /**
     * Update UI based on playback state
     */
    public final void updateViewStates(boolean playing, int playType) {
        // Default state for all icons and buttons
        leftRecordIcon.setImageResource(R.drawable.icon_play);
        // Every control is first reset to its idle look, so at most one control is highlighted
        // afterwards.
        rightRecordIcon.setImageResource(R.drawable.icon_play);

        // Default state for all panel backgrounds
        leftRecordButton.setBackgroundResource(R.drawable.bg_radius10_gradient_ffffff_f6f6f6);
        rightRecordButton.setBackgroundResource(R.drawable.bg_radius10_gradient_ffffff_f6f6f6);

        playMainButton.setBackgroundResource(R.drawable.bg_radius10_gradient_ffffff_f6f6f6);
        playMainIcon.setImageResource(R.drawable.icon_play);

        playLeftButton.setBackgroundResource(R.drawable.bg_radius10_blue);
        playLeftIcon.setImageResource(R.drawable.int_play_w);
        playRightButton.setBackgroundResource(R.drawable.bg_radius10_blue);
        playRightIcon.setImageResource(R.drawable.int_play_w);

        // Apply selected state if playing
        if (playing) {
            // Codes below 1000 are recorded clips and codes from 1000 up are samples; the two
            // sample side buttons use an orange gradient instead of setSelectedStyle.
            if (playType < 1000) {
                // Left or right recording playback
                if (playType == 16) {
                    setSelectedStyle(leftRecordIcon, leftRecordButton);
                } else if (playType == 17) {
                    setSelectedStyle(rightRecordIcon, rightRecordButton);
                }
            } else {
                // Sample playback
                if (playType == 1001) {
                    setSelectedStyle(playMainIcon, playMainButton);
                } else if (playType == 1002) {
                    playLeftButton.setBackgroundResource(R.drawable.bg_radius10_gradient_f6b1a1_ef6656);
                    playLeftIcon.setImageResource(R.drawable.int_play);
                } else if (playType == 1003) {
                    playRightButton.setBackgroundResource(R.drawable.bg_radius10_gradient_f6b1a1_ef6656);
                    playRightIcon.setImageResource(R.drawable.int_play);
                }
            }
        }
    }

    /**
     * Update hint visibility
     */
    public final void updateHintVisibility(boolean isRecordingState) {
        if (hintView != null) {
            // The hint shows only when the argument is true and no clip exists. setRecordingUi
            // passes false while recording, so the hint is hidden during a recording.
            boolean shouldShow = isRecordingState && leftRecord == null && rightRecord == null;
            hintView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Update record list view
     * Shows/hides left and right cards accordingly
     */
    public final void updateRecordViews(VCVoiceRecord record) {
        // Only types 16 and 17 fill a slot, and a new clip of the same type replaces the older
        // one. null only refreshes the views.
        if (record != null) {
            // Set the record (left or right based on type)
            if (record.type == 16) {
                this.leftRecord = record;
            } else if (record.type == 17) {
                this.rightRecord = record;
            }
        }

        // Update button text based on current state
        String buttonText;

        if (this.leftRecord == null && this.rightRecord == null) {
            // No recordings - start with left
            buttonText = getString(R.string.VCRecordLeftChannel);
        } else if (this.rightRecord == null) {
            // Left recording complete - start right
            buttonText = getString(R.string.VCRecordRightChannel);
        } else {
            // Both recordings complete
            buttonText = getString(R.string.VCsoundSynthesis);
            // Only the both-done case restyles the button; the other cases change the text and
            // keep the current style.
            MorphButtonStyler.applyLabelStyle(this, recordButton, null, buttonText);
        }

        recordButton.setText(buttonText);

        // Update list visibility
        if (this.leftRecord == null && this.rightRecord == null) {
            leftPanel.setVisibility(View.GONE);
            rightPanel.setVisibility(View.GONE);
            updateHintVisibility(true);
            resultGroup.setVisibility(View.GONE);

        } else {
            // With at least one clip, the hint is hidden and each card shows only when its slot is
            // filled.
            hintView.setVisibility(View.GONE);
            resultGroup.setVisibility(View.VISIBLE);
            leftPanel.setVisibility(this.leftRecord != null ? View.VISIBLE : View.GONE);
            rightPanel.setVisibility(this.rightRecord != null ? View.VISIBLE : View.GONE);

            // Update durations
            leftDurationText.setText(this.leftRecord != null ? this.leftRecord.duration + "\"" : "");
            // Lengths are shown as seconds with a double-quote mark, for example 5 becomes 5".
            rightDurationText.setText(this.rightRecord != null ? this.rightRecord.duration + "\"" : "");
        }
    }

    /**
     * Set selected state for button and icon
     */
    public final void setSelectedStyle(ImageView icon, View button) {
        icon.setImageResource(R.drawable.int_play_s);
        button.setBackgroundResource(R.drawable.bg_radius10_gradient_03c5fb_08effc);
    }

    /**
     * Set recording UI state
     * Shows stop button and animates wave
     */
    public final void setRecordingUi(boolean isRecording) {
        // This returns if the views are not bound yet, so calls before findViewById do nothing.
        if (rootView == null || waveIcon == null) {
            return;
        }

        if (isRecording) {
            updateHintVisibility(false);
            // The controls are hidden while the rotation starts, and the branch ends with the
            // button, wave icon, tip and stop button all visible.
            recordButton.setVisibility(View.GONE);
            waveIcon.setVisibility(View.GONE);
            recordingTip.setVisibility(View.GONE);
            startWaveAnimation();
            recordButton.setVisibility(View.VISIBLE);
            waveIcon.setVisibility(View.VISIBLE);
            recordingTip.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.VISIBLE);
            recordAnimateView.startAnimation();

        } else {
            stopButton.setVisibility(View.GONE);
            // The animation is reset rather than paused, so the next recording starts it from the
            // beginning.
            recordAnimateView.resetAnimation();

            waveIcon.setVisibility(View.GONE);
            updateHintVisibility(true);
            recordingTip.setVisibility(View.GONE);
        }
    }

    /**
     * Start wave drawable animation
     */
    public final void startWaveAnimation() {
        AnimationHelper.startRotation(this, waveIcon);
    }

    // ==================== Playback Logic ====================

    /**
     * Play audio after delay
     */
    private void playAfterDelay(int playType) {
        // This runs after playDelayed's 10 or 200 ms wait.
        startPlayback(playType);
    }

    /**
     * Start playback of specified type
     */
    public final void startPlayback(int playType) {
        // Among recorded clips, 16 selects the left slot and any other code selects the right
        // slot. An empty slot shows a tip and changes no state.
        if (playType < 1000) {
            // Play left or right recording
            VCVoiceRecord recordToPlay = null;
            if (playType == 16) {
                recordToPlay = this.leftRecord;
            } else {
                recordToPlay = this.rightRecord;
            }

            if (recordToPlay == null) {
                showMessage(AppConstants.NO_RECORD_TIP, false);
                return;
            }

            playing = true;
            playingType = playType;
            AudioPlayer.play(this, recordToPlay.path, playListener);
            updateViewStates(true, playType);

        } else {
            // Play bundled sample audio
            int rawResourceId = R.raw.movie;
            // 1001, and any other code from 1000 up, plays the movie sample; 1002 and 1003 pick
            // the other two samples.
            if (playType == 1002) {
                rawResourceId = R.raw.sanity;
            } else if (playType == 1003) {
                rawResourceId = R.raw.music;
            }

            playing = true;
            playingType = playType;
            AudioPlayer.playRaw(this, rawResourceId, playListener);
            // playing and playingType are set before the views, so updateViewStates highlights the
            // button that was just started.
            updateViewStates(true, playType);
        }
    }

    /**
     * Play audio with validation
     * Stops current playback and calls playAfterDelay unless the same type is playing
     */
    public final void playDelayed(int playType) {
        // A tap on the clip that is playing only stops it. A tap on another clip stops the current
        // one and starts the new one after 200 ms.
        if (playing) {
            AudioPlayer.stop();
            if (playingType == playType) {
                return;
            }
            uiHandler.postDelayed(() -> playAfterDelay(playType), 200);
        } else {
            uiHandler.postDelayed(() -> playAfterDelay(playType), 10);
        }
    }

    /**
     * Send the record type to the connected device
     */
    public void playType(int type) {
        // The type is sent only while the earbud reports STARTED; otherwise tmpRecordType and the
        // listener stay unchanged and this call produces no message 14.
        EarbudController earbud = EventBus.getQtilManager().getEarbudController();
        if (earbud != null
                && earbud.getState() == RecordingState.STARTED) {

            // tmpRecordType is stored before the mode is set, so the reply checked in the handler
            // is compared against this value.
            tmpRecordType = type;
            earbud.setPositionListener(playStateListener);
            earbud.setVoiceMode(type);
        }
    }

    // ==================== Helper Methods ====================

    public final void createVoiceDir() {
        // This is the same folder that startRecordingFile writes to, so every recorded clip from
        // the session is deleted here.
        String dirPath = Environment.getExternalStorageDirectory().getPath() + "/" + getPackageName() + "/voice_type_msg/";
        DeviceInitializer.deleteFilesIn(dirPath);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Type 0 is sent after leaving; any exception is only logged, so the back navigation has
        // already completed.
        try {
            playType(0);
        } catch (Exception e) {
            LogHelper.logError(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pending delayed starts and queued messages are dropped, so no recording or playback
        // begins after destroy.
        uiHandler.removeCallbacksAndMessages(null);
        recorder.setSoundSizeListener(null);
        // The recorder comes from getInstance, so its listener and callback are cleared to stop
        // them from reaching this finished screen.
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

        recorder.setStateListener(null);
        // Recorded clips are deleted when the screen is destroyed, so they do not outlive it.
        createVoiceDir();
    }
}
