/*
 * Runs one recording session on a Bluetooth earbud device and saves the result as either an
 * encrypted-or-plain GDV file or a WAV file, chosen by the "record_type" intent extra. Start-up
 * goes from initViews through device, headset, call and permission checks to a device command
 * whose answer arrives in audioEventListener. For GDV, applyCipher may fetch a group key before
 * uiHandler message 1500 calls showRecordReady. For WAV, a switch command is sent and the device
 * sink's reply posts 1500. While recording, GDV audio arrives as byte frames buffered in frames,
 * and WAV audio goes through the shared AudioRecorder. Timer, focus loss, sink events,
 * disconnects, onPause and the stop button all end in stopRecording, which saves the file and
 * enables playback, sharing, renaming and deletion.
 */
package com.sd.quantum.ble.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sd.quantum.ble.R;
import com.sd.quantum.ble.model.AppendLimitRequest;
import com.sd.quantum.ble.model.AppendLimitRequestData;
import com.sd.quantum.ble.model.AppendLimitResponseData;
import com.sd.quantum.ble.model.GroupKeyGetResponseData;
import com.sd.quantum.ble.model.GroupKeyIdResponseData;
import com.sd.quantum.ble.model.IODeviceInfo;
import com.sd.quantum.ble.modelv.RenameResult;
import com.sd.quantum.ble.recorder.AudioRecorder;
import com.sd.quantum.ble.recorder.RecorderConfig;
import com.sd.quantum.ble.table.LocalCardAuth;
import com.sd.quantum.ble.table.LocalVoiceFile;
import com.sd.quantum.ble.table.LocalWavFile;
import com.sd.quantum.ble.widget.AudioTimeView;
import com.sd.quantum.ble.widget.V5WaveView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import com.sd.quantum.ble.sm2.ByteUtil;

import unnamed.AppConfig;
import unnamed.AppMessage;
import unnamed.AppendLimitClient;
import unnamed.AudioFocusHelper;
import unnamed.AudioFrame;
import unnamed.BluetoothChecks;
import unnamed.BluetoothHeadsetManager;
import unnamed.ByteUtils;
import unnamed.CardHelper;
import unnamed.CipherFileUtils;
import unnamed.ConfirmDialog;
import unnamed.DataListener;
import unnamed.DeviceAddress;
import unnamed.DeviceMatchResult;
import unnamed.EarbudController;
import unnamed.EmptyEarbudListener;
import unnamed.ErrorCodes;
import unnamed.EventBus;
import unnamed.GroupKeyCallback;
import unnamed.HeadsetDeviceListener;
import unnamed.LimitTime;
import unnamed.LimitTimeEn;
import unnamed.LocaleUtils;
import unnamed.LogHelper;
import unnamed.FileUtils;
import unnamed.FinishListener;
import unnamed.MessageIds;
import unnamed.NetworkUtils;
import unnamed.PlayCallback;
import unnamed.RecordFileCallback;
import unnamed.ReportAction;
import unnamed.ReportData;
import unnamed.ResponseCallback;
import unnamed.ScreenUtils;
import unnamed.ShareUtils;
import unnamed.SinkListener;
import unnamed.TimeFormatter;
import unnamed.SettingsHelper;
import unnamed.VoiceStatusListener;
import unnamed.VoicePlayerController;
import unnamed.WavPlayer;

/**
 * 录音页面
 *
 */
public class V3RecordActivity extends BaseActivity {

    /**
     * 录音状态监听
     */
    public EmptyEarbudListener recorderStateListener = new EmptyEarbudListener() {
        // Earbud start and stop events both post uiHandler message 400 carrying the new connected
        // state, so the handling runs on the main thread.
        @Override
        public void onStart() {
            Message.obtain(uiHandler, 400, Boolean.TRUE).sendToTarget();
        }

        @Override
        public void onStop() {
            // Message 400 with FALSE makes the handler clear deviceConnected and call
            // stopRecording.
            Message.obtain(uiHandler, 400, Boolean.FALSE).sendToTarget();
        }
    };

    public TextView titleText;
    public TextView statusText;
    /**
     * Filled by showErrorMessage and hidden again three seconds later.
     */
    public TextView errorText;

    //录音模块动态界面
    /**
     * 录音面板：仅管理“麦克风”图片的显示和隐藏
     */
    public LinearLayout recordPanel;

    /**
     * Started in showRecordReady, stopped in stopRecording, and fed the elapsed time by uiHandler
     * message 200.
     */
    public AudioTimeView audioTimeView;

    public V5WaveView waveView;

    public TextView timeText;

    public TextView limitText;

    /**
     * Visible only between beginRecording and stopRecording.
     */
    public View resultPanel;

    /**
     * 停止按钮
     */
    public View stopButton;

    /**
     * 播放按钮
     */
    public View playButton;

    //重命名对话框
    public BottomSheetDialog renameDialog;
    /**
     * Inflated afresh each time showRenameDialog runs; nameEdit is its text field and is read by
     * confirmRename.
     */
    public View renameView;
    public EditText nameEdit;

    /**
     * 删除文件
     *
     * @param showMessage true: toast false : no toast
     */
    public final void deleteRecordFile(boolean showMessage) {
        // Only the file of the current recordType is removed: first the file on disk, then its
        // stored row through delete(), and then the reference is cleared so later delete, share
        // and rename calls see no file. The toast is shown even when there was no file to delete.
        if ("gdv".equals(recordType)) {
            if (voiceFile != null) {
                FileUtils.deleteFile(voiceFile.getPath());
                voiceFile.delete();
                voiceFile = null;
                CipherFileUtils.verbose = false;
            }
            if (showMessage) {
                showToast(MessageIds.deleted, false);
            }
        } else {
            if (wavFile != null) {
                FileUtils.deleteFile(wavFile.getPath());
                wavFile.delete();
                wavFile = null;
                CipherFileUtils.verbose = false;
            }
            if (showMessage) {
                showToast(MessageIds.deleted, false);
            }
        }
    }


    /*
     * 播放监听器参数，控制播放分为多个阶段，每个阶段有不同的处理
     */
    public PlayCallback playbackListener = new PlayCallback() {

        // Status 6, 1, 2, 7 and 5 each take their own branch; other status values only pass
        // through the loading-dialog dismissal below.
        @Override
        public void onPlayStatus(int status, int progress, String message) {
            // Status 6 marks playback as running and shows a loading dialog with the player's
            // message, returning before the dismissal below so the dialog stays up until the next
            // status.
            if (status == 6) {
                playing = true;
                showLoadingDialog(V3RecordActivity.this, message, false, true);
                return;
            }
            // Every status other than 6 dismisses that loading dialog, as long as allowStart is
            // set.
            if (allowStart) {
                dismissLoadingDialog(true);
            }
            // 开始播放
            if (status == 1) {
                playing = true;
                // The view changes are posted with runOnUiThread because they touch waveView and
                // timeText.
                runOnUiThread(this::onPlayStart);
                return;
            }

            // 播放暂停
            if (status == 2) {
                playing = false;
                runOnUiThread(this::onPlayPause);
                return;
            }

            // 播放中，进行展示
            if (status == 7) {
                // Progress is in thousandths of the recording length, so the timer counts down: with
                // duration 8000 ms and progress 250, it shows 8000 - 2000 = 6000 ms remaining.
                long time = duration - (duration * progress / 1000);
                runOnUiThread(() -> onPlayProgress(time));
                return;
            }

            // 播放结束
            if (status == 5) {
                playing = false;
                runOnUiThread(this::onPlayEnd);
                // The end-of-playback message is only shown while the activity is in the
                // foreground; onPause clears resumed.
                if (resumed) {
                    showToast(message, true);
                }
            }
        }

        private void onPlayStart() {
            waveView.startAnimation();
        }

        // Pause and end both reset the wave animation and show a zero timer rather than the
        // remaining time.
        private void onPlayPause() {
            waveView.restartAnimation();
            timeText.setText("00:00");
        }

        private void onPlayProgress(long duration) {
            timeText.setText(TimeFormatter.formatDuration(duration));
        }

        private void onPlayEnd() {
            waveView.restartAnimation();
            timeText.setText("00:00");
        }
    };

    /**
     * Created by startTimer and released together by cancelTimers; at most one pair exists at a
     * time.
     */
    public Timer timer = null;
    public TimerTask timerTask = null;
    /**
     * Read from the "limit_count" extra, with -1 when it is missing; it goes into the GDV header,
     * the saved row and appendLimit.
     */
    public int limitCount;
    public String limitTime;
    /**
     * Appended as-is to the encrypted GDV header.
     */
    public String limitNameHex;
    /**
     * Set by switchToWav and cleared in stopRecording for WAV sessions.
     */
    public boolean switchSent = false;
    /**
     * Any limitType other than 0 makes the recording encrypted. Unencrypted recordings report
     * success with a null response at once, which later makes startGdvRecording skip
     * setDecryptKey. Encrypted ones need a network, a stored card record for the account and
     * device, and an account_bind value of "1", and each failure reports false to the callback.
     */
    private void applyCipher(GroupKeyCallback callback) {
        encrypted = limitType != 0;
        if (!encrypted) {
                callback.onGroupKeyGet(true, null);
                return;
            }
            // 判断是否联网
            if (!NetworkUtils.isConnected(this)) {
                showToast(MessageIds.noNetwork, false);
                callback.onGroupKeyGet(false, null);
                return;
            }
            // 判断卡片是否认证
            String phone = SettingsHelper.getUserAccount(this);
            // A missing card record and an unbound one both show the same not-bound message in
            // errorText.
            LocalCardAuth localCardAuth = CardHelper.getCardAuth(phone, AppConfig.deviceId);
            if (localCardAuth == null) {
                showErrorMessage(MessageIds.ACCOUNT_NOT_BOUND);
                callback.onGroupKeyGet(false, null);
                return;
            }
            boolean isAuth = "1".equals(localCardAuth.getAccount_bind());
            if (!isAuth) {
                showErrorMessage(MessageIds.ACCOUNT_NOT_BOUND);
                callback.onGroupKeyGet(false, null);
                return;
            }
            showLoadingDialog(V3RecordActivity.this, MessageIds.loading, false, true);
            // The key is fetched in two requests: first the group key id, then the key for that
            // id. Only response code "2000" with data counts as success. On failure message 1501
            // is posted, which goes back from the screen after 800 ms.
            CardHelper.fetchGroupKeyId(phone, AppConfig.deviceId, "", new ResponseCallback<GroupKeyIdResponseData>() {
                @Override
                public void onResult(String responseCode, String responseMsg, GroupKeyIdResponseData responseData) {
                    if (!"2000".equals(responseCode) || responseData == null) {
                        callback.onGroupKeyGet(false, null);
                        dismissLoadingDialog(true);
                        showToast(MessageIds.keyFetchFailed + responseCode, true);
                        Message.obtain(uiHandler, 1501).sendToTarget();
                        return;
                    }
                    // Kept in a field because saveGdvFile writes it into the file header and
                    // passes it to appendLimit.
                    groupKeyId = responseData.getGroup_key_id();
                    CardHelper.fetchGroupKey(phone, AppConfig.deviceId, groupKeyId,  new ResponseCallback<GroupKeyGetResponseData>() {
                        @Override
                        public void onResult(String responseCode, String responseMsg, GroupKeyGetResponseData responseData) {
                            dismissLoadingDialog(true);
                            if (!"2000".equals(responseCode) || responseData == null) {
                                callback.onGroupKeyGet(false, null);
                                dismissLoadingDialog(true);
                                showToast(MessageIds.keyFetchFailed + responseCode, true);
                                Message.obtain(uiHandler, 1501).sendToTarget();
                                return;
                            }
                            // Success hands the key data on through cipherCallback to
                            // onGroupKeyReceived.
                            callback.onGroupKeyGet(true, responseData);
                        }
                    });
                }
            });
        }

    /**
     * Failures need no handling here because applyCipher already showed a toast or an error
     * message. Success posts message 1500, so showRecordReady runs on the main thread with the key
     * data, which is null for unencrypted GDV.
     */
    private void onGroupKeyReceived(boolean success, GroupKeyGetResponseData response) {
        if (!success) return;
        Message.obtain(uiHandler, 1500, response).sendToTarget();
    }

    /**
     * Used by onPlayClick once the 1200 ms wait after stopping has passed.
     */
    private void playAfterStop() {
        dismissLoadingDialog(false);
        playRecording();
    }

    /**
     * 分享
     */
    public final void shareRecord() {
            // Once a file is shared, shared stays true until the next recording starts, and
            // requestDelete then refuses to delete it from this screen.
            if (wavFile == null && voiceFile == null) {
                showToast(MessageIds.noRecordFile, false);
                return;
            }
            shared = true;
            if ("gdv".equals(recordType)) {
                if (voiceFile != null) {
                    // send_to is set to 1 and saved before the share sheet opens; new recordings
                    // are saved with -1.
                    voiceFile.setSend_to(1).save();
                    ShareUtils.shareVoiceFile(V3RecordActivity.this, voiceFile.getPath(), "", null);
                }
            } else {
                if (wavFile != null) {
                    wavFile.setSend_to(1).save();
                    ShareUtils.shareVoiceFile(V3RecordActivity.this, wavFile.getPath(), "", null);
                }
            }
        }

    /**
     * Closes the rename sheet without changing anything.
     */
    private void dismissRenameDialog(View view) {
        if (renameDialog != null) {
            renameDialog.dismiss();
        }
    }

    /**
     * Renames using the trimmed text from nameEdit. The sheet is closed whether or not the rename
     * succeeded, and the result message is shown in either case.
     */
    private void confirmRename(Object file, String type, View view) {
        RenameResult res = CipherFileUtils.renameFile(V3RecordActivity.this, file, nameEdit.getText().toString().trim(), type);
        showToast(res.message, false);
        if (res.success) {
            CipherFileUtils.verbose = true;
        }
        if (renameDialog != null) {
            renameDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onDestroy() {
        // Removes the earbud state listener that initViews subscribed; errors are only logged so
        // the teardown can finish.
        super.onDestroy();
        try {
            //删除监听
            EventBus.getPublicationManager().unsubscribe(recorderStateListener);
        } catch (Exception e) {
            LogHelper.logError(e);
        }
    }

    @Override
    public void onViewClicked(View sender, int id) {
        // Clicks from every button registered in initViews arrive here by view id.
        switch (id) {
            case R.id.stopButton: {
                onStopOrBack();
                break;
            }
            case R.id.playButton: {
                onPlayClick();
                break;
            }
            case R.id.fileDeleteButton: {
                requestDelete(true);
                break;
            }
            case R.id.backButton: {
                // Back is delayed by 500 ms and ignored while recording.
                finishDelayed();
                break;
            }
            case R.id.fileShareButton: {
                shareRecord();
                break;
            }
            case R.id.recordButton: {
                onRecordClick();
                break;
            }
            case R.id.renameButton: {
                onRenameClick();
                break;
            }
        }
    }



    @Override
    public void initViews() {
        // Binds the views, registers listeners, reads the intent and then tries to start recording
        // straight away, so opening the screen starts a recording when the checks pass.
        super.initViews();
        ScreenUtils.setupWindow(this);
    setContentView(R.layout.v3_activity_record);

    waveView = findViewById(R.id.waveView);
    timeText = findViewById(R.id.timeText);
    statusText = findViewById(R.id.statusText);
    recordPanel = findViewById(R.id.recordPanel);
    limitText = findViewById(R.id.limitText);
    titleText = findViewById(R.id.titleText);
    stopButton = findViewById(R.id.stopButton);
    playButton = findViewById(R.id.playButton);
    errorText = findViewById(R.id.errorText);
    audioTimeView = findViewById(R.id.audioTimeView);
    resultPanel = findViewById(R.id.resultPanel);

    stopButton.setOnClickListener(this);
    playButton.setOnClickListener(this);
        // openTime lets onStopOrBack ignore stop taps during the first 1500 ms after opening.
        openTime = System.currentTimeMillis();
        findViewById(R.id.fileDeleteButton).setOnClickListener(this);
        findViewById(R.id.backButton).setOnClickListener(this);
        findViewById(R.id.fileShareButton).setOnClickListener(this);
        findViewById(R.id.recordButton).setOnClickListener(this);
        findViewById(R.id.renameButton).setOnClickListener(this);
        loadStrings();

    //添加录音状态监听
    EventBus.getPublicationManager().subscribe(recorderStateListener);
    // Headset match results come in through deviceInfoListener and are moved to the main thread as
    // message 1000.
    BluetoothHeadsetManager.getInstance(V3RecordActivity.this)
            .setConnectionListener(1, deviceInfoListener);

    //对界面展示做初始化
    boolean validParams = true;
    Intent intent = getIntent();
    // recordType is assigned inside the condition; a missing intent or an empty "record_type"
    // marks the parameters invalid.
    if (intent == null || TextUtils.isEmpty(recordType = intent.getStringExtra("record_type"))) {
        validParams = false;
    } else {
        if ("gdv".equals(recordType)) {
            // The limit extras are read only for GDV, and WAV recordings keep limitType 0 and are
            // never encrypted.
            limitType = intent.getIntExtra("limit_type", 0);
            limitCount = intent.getIntExtra("limit_count", -1);
            limitTime = intent.getStringExtra("limit_time");
            limitNameHex = intent.getStringExtra("limit_name_hex");
            limitNameMark = intent.getStringExtra("limit_name_mark");
            String limitStr = "" + MessageIds.limitLabel + ": ";
            // Type 0 shows "unlimited" without changing visibility, type 1 shows the count with
            // its unit, type 2 shows the named time limit from formatLimitTime, and any other type
            // sets the text but hides the view.
            if (limitType == 0) {
                limitText.setText(limitStr + MessageIds.unlimited);
            } else if (1 == limitType) {
                limitText.setText(limitStr + MessageIds.unlimited + ";" + limitCount + countUnit);
                limitText.setVisibility(View.VISIBLE);
            } else if (2 == limitType) {
                limitText.setText(limitStr + formatLimitTime(limitNameMark) + ";" + MessageIds.unlimited);
                limitText.setVisibility(View.VISIBLE);
            } else {
                limitText.setText(limitStr + MessageIds.otherLimit);
                limitText.setVisibility(View.GONE);
            }

        } else if ("wav".equals(recordType)) {
            limitText.setVisibility(View.GONE);
        } else {
            validParams = false;
        }
    }
    // The recorder is set up even for invalid parameters; only the device refresh and the
    // recording attempt depend on validParams.
    setupRecorder();
    if (validParams) {
        refreshDeviceStatus();
        tryStartRecording();//开始录音
    } else {
        showToast(MessageIds.invalidParams, false);
    }
}
    /**
     * Returns silently when already recording, and shows a toast and returns when the device is
     * not connected, the headset is not ready, or a phone call is active. Otherwise it asks for
     * the record permission and continues in requestRecordPermission. It holds the same lock as
     * stopRecording.
     */
    public final void tryStartRecording() {
        synchronized (lock) {
            if (recording) {
                return;
            }
            if (!deviceConnected) {
                showToast(MessageIds.deviceNotConnected, false);
                return;
            }
            if (!headsetReady) {
                showToast(headsetErrorText, false);
                return;
            }
            if (getSystemService(AudioManager.class).getMode() == AudioManager.MODE_IN_CALL) {
                showToast(callInProgressText, false);
                return;
            }

            executeIfRecordGranted(new FinishListener() {
                @Override
                public void onFinish(boolean granted) {
                    if (granted) {
                        requestRecordPermission();
                    }
                }
            });
        }
    }

    /**
     * On Android R and later the device command needs all-files access, and without it access is
     * requested instead. On older versions the command goes out at once when
     * requestStoragePermission returns true, and otherwise the listener sends it when the request
     * completes.
     */
    public final void requestRecordPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (BluetoothChecks.hasAllFilesAccess()) {
                // The device's answer comes back through audioEventListener, which leads to
                // handleSwitchConfirm.
                stopCompatibleCommand(audioEventListener);
            } else {
                requestAllFilesAccess();
            }
        } else {
            if (requestStoragePermission(new FinishListener() {
                @Override
                public void onFinish(boolean completed) {
                    if (completed) {
                        V3RecordActivity.this.stopCompatibleCommand(audioEventListener);
                    }
                }
            })) {
                stopCompatibleCommand(audioEventListener);
            }
        }
    }

    /**
     * When nothing is playing, any unshared previous file is deleted without a toast and a new
     * recording starts. During playback, playback is stopped after 100 ms with a loading dialog,
     * and at 1200 ms the dialog is dismissed and the same delete-and-start steps run.
     */
    public final void onRecordClick() {
            if (!playing) {
                requestDelete(false);
                tryStartRecording();
            } else {
                //如果正在播放
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopPlayback();
                        showLoadingDialog(V3RecordActivity.this, MessageIds.loading, false, false);
                    }
                }, 100);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog(true);
                        allowStart = true;
                        requestDelete(false);
                        tryStartRecording();
                    }
                }, 1200);
            }
        }

    /**
     * Nothing happens while recording or when no file exists. With showMessage a shared file only
     * gets a toast and an unshared one gets a confirmation dialog. Without it, only an unshared
     * file is deleted silently, so shared files survive the next recording.
     */
    public final void requestDelete(boolean showMessage) {
        if (recording) {
            showToast(recordingText, false);
            return;
        }
        if (voiceFile == null && wavFile == null) {
            return;
        }
        if (showMessage) {
            if (shared) {
                showToast(sharedText, false);
            } else {
                showDeleteConfirm();
            }
        } else {
            if (!shared) {
                deleteRecordFile(false);
            }
        }
    }

    public final void finishDelayed() {
        if (recording) {
            return;
        }
        // Finishing is delayed by 500 ms.
        new Handler().postDelayed(() -> {
            finish();
        }, 500);
    }

    public final void showRecordReady(GroupKeyGetResponseData response) {
        // Runs from message 1500 on the main thread: it swaps the mic panel and play button for
        // the stop button, starts the time view, and clears shared so the new file can be deleted
        // again.
        recordPanel.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.VISIBLE);
        audioTimeView.start();
        shared = false;
        beginRecording(response);
    }

    /**
     * Calls after the first one return at once because recording is already false, which makes the
     * repeated stop messages from the timer and listeners harmless.
     */
    public final void stopRecording() {
        synchronized (lock) {
            if (!recording) {
                return;
            }

            // Playback is blocked for 1200 ms after stopping, and onPlayClick waits out that
            // window with a loading dialog.
            playable = false;
            new Handler().postDelayed(this::markPlayable, 1200);

            recording = false;
            onPlayOrRecordStop(focusListener);
            cancelTimers();
            AudioFocusHelper.stopRecordAudio(this);
            waveView.restartAnimation();
            recordPanel.setVisibility(View.VISIBLE);
            // endTime must be set before saving because both GDV and WAV durations are endTime
            // minus startTime.
            endTime = System.currentTimeMillis();
            // Encrypted GDV never started the local recorder, so only unencrypted GDV stops it.
            // Both GDV kinds are saved from the buffered frames, while the WAV row is created in
            // the file callback set by startWavRecording.
            if ("gdv".equals(recordType)) {
                if (!encrypted) {
                    recorder.stop();
                }
                saveGdvFile();
            } else {
                recorder.stop();
                switchSent = false;
            }
            // For GDV this is the V-prefixed name used for the saved file.
            titleText.setText(recordName);
            resultPanel.setVisibility(View.GONE);
            stopButton.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            audioTimeView.stop();
            CipherFileUtils.verbose = true;
        }
    }

    /**
     * The rename sheet gets the file that matches recordType; when that one is null the other
     * type's file may exist.
     */
    public final void onRenameClick() {
        if (wavFile == null && voiceFile == null) {
            showToast(MessageIds.noRecordFile, false);
        } else {
            if ("gdv".equals(recordType)) {
                showRenameDialog("gdv", voiceFile);
            } else {
                showRenameDialog("wav", wavFile);
            }
        }
    }

    /**
     * Ignored while playing. Within the 1200 ms after a stop it shows a loading dialog and plays
     * after 1200 ms through playAfterStop.
     */
    public final void onPlayClick() {
        if (playing) {
            return;
        }
        if (playable) {
            playRecording();
        } else {
            showLoadingDialog(V3RecordActivity.this, MessageIds.loading, false, false);
            new Handler().postDelayed(() -> {
                playAfterStop();
            }, 1200);
        }
    }

    /**
     * 播放已录制的文件
     */
    public final void playRecording() {
        // duration is set here because the progress handler in playbackListener counts down from
        // it.
        if ("gdv".equals(recordType)) {
            if (voiceFile != null) {
                duration = voiceFile.getDuration();
                VoicePlayerController.getInstance(this).play(voiceFile.getPath(), true, playbackListener);
            }
        } else {
            if (wavFile != null) {
                duration = wavFile.getDuration();
                WavPlayer.getInstance(this).play(wavFile.getPath(), true, playbackListener);
            }
        }
    }

    private void markPlayable() {
        playable = true;
    }

    /**
     * Parses the value as milliseconds and returns the name of the first LimitTime, or LimitTimeEn
     * for English locales, with exactly that length. A non-numeric or null value makes
     * Long.parseLong throw NumberFormatException and returns "", and so does a number that matches
     * no option.
     */
    public final String formatLimitTime(String limitTime) {
        long time;
        try {
            time = Long.parseLong(limitTime);
        } catch (NumberFormatException e) {
            return "";
        }
        if (!LocaleUtils.isEnglish(this)) {
            for (LimitTime option : LimitTime.getValues()) {
                if (time == option.getMilliseconds()) {
                    return option.getName();
                }
            }
        } else {
            for (LimitTimeEn option : LimitTimeEn.getValues()) {
                if (time == option.getMilliseconds()) {
                    return option.getName();
                }
            }
        }
        return "";
    }

    /**
     * 停止录音和播放
     */
    public final void onStopOrBack() {
        // Taps within 1500 ms of openTime are ignored. After that, the button stops an active
        // recording and otherwise closes the screen.
        if (System.currentTimeMillis() - openTime < 1500) {
            return;
        }
        if (recording) {
            stopRecording();
        } else {
            finish();
        }
    }

    public final void stopPlayback() {
        if ("gdv".equals(recordType)) {
            VoicePlayerController.getInstance(V3RecordActivity.this).stop();
        } else {
            WavPlayer.getInstance(V3RecordActivity.this).stop();
        }
    }

    /**
     * Called once from initViews; the recorder is a shared singleton and each WAV session still
     * sets WAV mode itself.
     */
    public final void setupRecorder() {
        recorder.init(V3RecordActivity.this, false);
        recorder.setFormat(RecorderConfig.AudioFormat.WAV);
    }

    /**
     * Replaces the built-in Chinese defaults of the text fields with localized resources.
     */
    public final void loadStrings() {
        recordingText = getString(R.string.recording);
        recordFailText = getString(R.string.record_failed);
        tooShortText = getString(R.string.audio_too_short);
        headsetErrorText = getString(R.string.headset_state_abnormal);
        callInProgressText = getString(R.string.calling_now);
        countUnit = getString(R.string.times);
        sharedText = getString(R.string.has_been_shared_please_delete);
    }


    /**
     * 开始录音
     */
        public final void beginRecording(GroupKeyGetResponseData response) {
            // Runs only after showRecordReady and picks the GDV or WAV path by recordType.
            titleText.setText(recordingText);
            resultPanel.setVisibility(View.VISIBLE);
            if ("gdv".equals(recordType)) {
                startGdvRecording(response);
            } else {
                startWavRecording();
            }
        }


        /**
         * 录制WAV文件，录制完成后保存结果
         */
        public final void startWavRecording() {
            // recording is set before the device command so frames and sink events from this point
            // onward count as part of the recording.
            recording = true;
            statusFlag = AppConfig.limit;
            startRecording(18);
            AudioFocusHelper.setAudioFocus(this, focusListener, true);
            AudioFocusHelper.startRecordAudio(this);

            timeText.setText("00:00");
            waveView.startAnimation();
            recorder.setWavMode(true);
            // WAV files go to plain_msg under the external storage path named after the package;
            // the directory is created if it is missing.
            String recordDir = Environment.getExternalStorageDirectory().getPath() + "/" + getPackageName() + "/plain_msg/";
            File dir = new File(recordDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The file name is "W" plus a timestamp in the yyyyMMdd_HHmmss pattern, so two
            // recordings in the same second get the same path.
            recordName = "W" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String recordFilePath = recordDir + recordName + ".wav";

            recorder.setFileCallback(new RecordFileCallback() {
                @Override
                public void onFileReady(File file) {
                    // A null file, an empty path, or a size reported as "0" or "-1B" posts message
                    // 1400 for the failure toast, and a zero-size file is deleted first.
                    onPlayOrRecordStop(focusListener);
                    if (file == null) {
                        Message.obtain(uiHandler, 1400).sendToTarget();
                    } else {
                        String path = file.getPath();
                        if (TextUtils.isEmpty(path)) {
                            Message.obtain(uiHandler, 1400).sendToTarget();
                            return;
                        }
                        String size = FileUtils.getFileInfo(path);
                        if ("0".equals(size) || "-1B".equals(size)) {
                            FileUtils.deleteFile(path);
                            Message.obtain(uiHandler, 1400).sendToTarget();
                            return;
                        }
                        // Uses the endTime from stopRecording. For example, a start at 10000 ms
                        // and a stop at 25500 ms give a stored duration of 15500 ms.
                        long duration = endTime - startTime;
                        LocalWavFile localWavFile = new LocalWavFile();
                        // Removing the dashes leaves a 32-character hex identifier.
                        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
                        localWavFile.setPath(file.getPath());
                        localWavFile.setName(FileUtils.getFileName(file.getPath()));
                        String time = LocalDateTime.now().format(dateTimeFormat);
                        String date = LocalDateTime.now().format(dateFormat);
                        localWavFile.setUuid(uuid).setDuration(duration).setTime(time).setSend_to(-1).setDate(date);
                        localWavFile.setCipher_uuid(AppMessage.cipherUuid).setCipher_content(AppMessage.cipherContent);
                        localWavFile.setCipher_type(AppMessage.cipherType);
                        // For cipher type "4" the cipher content is replaced by the meeting name,
                        // or by the custom cipher name when that is empty; the same rule is used
                        // for GDV files and the status text.
                        if ("4".equals(AppMessage.cipherType)) {
                            localWavFile.setCipher_content(
                                    TextUtils.isEmpty(AppMessage.state.meetingName)
                                            ? MessageIds.customCipherName : AppMessage.state.meetingName);
                        }
                        localWavFile.save();
                        // Setting wavFile makes the recording available to play, share, rename and
                        // delete.
                        wavFile = localWavFile;

                        CipherFileUtils.recordSeedUsage(AppMessage.cipherContent, "wav");
                    }
                }
            });
            recorder.start(recordFilePath, true);
            startTime = System.currentTimeMillis();
            startTimer();
        }

    /**
     * 录制GDV文件
     */
    public final void startGdvRecording(GroupKeyGetResponseData response) {
        recording = true;
        statusFlag = AppConfig.limit;
        // Clearing the buffer makes frames hold only this session's audio.
        frames.clear();

        startRecording(17);

        // The key is sent to the device right after the start command and only when the recording
        // is encrypted and key data arrived.
        if (encrypted && response != null) {
            setDecryptKey(response);
        }

        boolean res = AudioFocusHelper.setAudioFocus(this, focusListener, true);
        AudioFocusHelper.startRecordAudio(this);

        // A failure while preparing the local capture is only logged, and the frame buffer and
        // timer still start.
        try {
            String path = Environment.getExternalStorageDirectory().getPath() + "/" + getPackageName() + "/plain_msg_1/";
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // For an unencrypted recording, the WAV-named capture file uses the W prefix. recordName
            // is then replaced with a V-prefixed name, which becomes the saved .gdv file name.
            recordName = "W" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String recordFilePath = path + recordName + ".wav";

            // Encrypted GDV skips the local recorder entirely, so its content comes only from the
            // frames.
            if (!encrypted) {
                recorder.start(recordFilePath, false);
            }
        } catch (Exception e) {
            LogHelper.logError(e);
        }

        timeText.setText("00:00");
        waveView.startAnimation();
        recordName = "V" + LocalDateTime.now().format(fileNameFormat);
        // startTime is used by the timer and by saveGdvFile's duration and length check.
        startTime = System.currentTimeMillis();
        startTimer();
    }

    /**
     * 录制结束，保存GDV文件
     * 文件头中写入加密属性和限制信息
     */
    public final synchronized void saveGdvFile() {
        if (frames == null || frames.size() == 0) {
            showToast(recordFailText, false);
            return;
        }
        long duration = endTime - startTime;
        if (duration < 1000) {
            showToast(tooShortText, false);
            return;
        }
        // The header is a fixed hex prefix, then "0002" for encrypted or "0001" for plain.
        // Encrypted files add the group key id, "0001" for limit type 1 or "0002" otherwise, the
        // count as four hex digits, and limitNameHex. A count of 5 becomes "0005", and the default
        // -1 becomes "FFFF" after the mask.
        String encryptHead = "2E676476" + (encrypted ? "0002" : "0001");
        if (encrypted) {
            encryptHead += groupKeyId;
            encryptHead += (limitType == 1 ? "0001" : "0002");
            encryptHead += String.format("%04X", limitCount & 0xFFFF);
            encryptHead += limitNameHex;
        }

        // Frames are joined in arrival order; a frame whose concatenation throws is left out and
        // the rest are kept.
        byte[] bytes = new byte[0];
        for (AudioFrame frame : frames) {
            try {
                bytes = ByteUtils.concat(bytes, frame.data);
            } catch (Exception e) {
            }
        }
        String encryptData = encryptHead + ByteUtil.bytes2HexString(bytes);

        String dirPath = Environment.getExternalStorageDirectory().getPath() + "/" + getPackageName() + "/encrypt_msg/";
        String fileName = recordName + ".gdv";
        // dirPath already ends in a slash, and this path is only stored in the database row; the
        // write itself uses dirPath and fileName.
        String filePath = dirPath + "/" + fileName;
        String createTime = LocalDateTime.now().format(dateTimeFormat);
        String day = LocalDateTime.now().format(dateFormat);
        boolean saved = FileUtils.writeFile(dirPath, fileName, encryptData);
        // The limit is registered with the server for every encrypted recording, whether or not
        // the file write succeeded.
        if (encrypted) {
            appendLimit(groupKeyId, "" + limitCount, limitTime);
        }
        if (saved) {
            LocalVoiceFile voiceModel = new LocalVoiceFile();
            voiceModel.setUuid(UUID.randomUUID().toString().replaceAll("-", ""))
                    .setDuration(duration).setTime(createTime).setName(fileName)
                    .setPath(filePath).setSend_to(-1).setDate(day);
            voiceModel.setCipher_uuid(AppMessage.cipherUuid).setCipher_content(AppMessage.cipherContent);
            voiceModel.setCipher_type(AppMessage.cipherType);

            if ("4".equals(AppMessage.cipherType)) {
                voiceModel.setCipher_content(
                        TextUtils.isEmpty(AppMessage.state.meetingName)
                                ? MessageIds.customCipherName : AppMessage.state.meetingName);
            }

            // Only time limits store a readable limit_time; the count and type are stored as
            // strings for every GDV file.
            if (limitType == 2) {
                voiceModel.setLimit_time(formatLimitTime(limitNameMark));
            } else {
                voiceModel.setLimit_time("");
            }
            voiceModel.setLimit_count("" + limitCount);
            voiceModel.setLimit_type("" + limitType);
            voiceModel.save();
            voiceFile = voiceModel;
            CipherFileUtils.recordSeedUsage(AppMessage.cipherContent, "gdv");
            // Both outcomes are reported with action "1002" and the duration, marked "success" or
            // "failed".
            ReportAction.report(V3RecordActivity.this, new ReportData("1002", "" + duration), "success");
        } else {
            showToast(MessageIds.saveFailed, true);
            ReportAction.report(V3RecordActivity.this, new ReportData("1002", "" + duration), "failed");
        }
    }

    /**
     * Clears the device's operation listener and sends the decryption key serial, encrypted group
     * key and session key hash as pairing info with index 1.
     */
    public final void setDecryptKey(GroupKeyGetResponseData response) {
        EarbudController device = EventBus.getQtilManager().getEarbudController();
        if (device != null) {
            device.setOperationListener(null);
            device.sendPairingInfo(1,
                    response.getDec_key_sn(),
                    response.getGroup_key_cipher(),
                    response.getSession_key_hash());
        }
    }

    public final void startRecording(int mediaType) {
        // Connects frameListener to the device so incoming audio is buffered, registers
        // deviceEventListener as the sink, and sends the start command with the given media type:
        // 17 for GDV and 18 for WAV. WAV additionally sets setting 27 to 1.
        EarbudController device = EventBus.getQtilManager().getEarbudController();
        if (device != null) {
            device.setDataListener(frameListener);
            // Both set the event listener; WAV also sets parameter 27 to 1.
            if ("gdv".equals(recordType)) {
                device.setPrimarySink(deviceEventListener);
            } else if ("wav".equals(recordType)) {
                device.setPrimarySink(deviceEventListener);
                device.setSettingPair(27, 1);
            }
            device.sendCommandPair(mediaType, 16);
        }
    }

    /**
     * Cancels any earlier timer first so only one task ticks. After 500 ms it runs every 20 ms,
     * posting the elapsed time capped at 60000 as message 200. From 60000 ms on, each tick also
     * posts message 300, so a recording that reaches 61000 ms shows 60000 and stops.
     */
    public final void startTimer() {
        cancelTimers();

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                final long elapsed = Math.min(System.currentTimeMillis() - startTime, 60000);
                Message.obtain(uiHandler, 200, (int) elapsed, (int) elapsed).sendToTarget();
                if (elapsed >= 60000) {
                    Message.obtain(uiHandler, 300).sendToTarget();
                }
            }
        };
        timer.schedule(timerTask, 500, 20);
    }

    public final void cancelTimers() {
        // Both the timer and its task are cancelled and cleared, so calling this twice or before
        // any timer exists does nothing.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Moves headset results from the listener thread to the main thread as message 1000.
     */
    private void dispatchDeviceInfo(DeviceMatchResult result) {
        Message.obtain(uiHandler, 1000, result).sendToTarget();
    }

    /**
     * code 1 from the device means a confirmation dialog about the busy audio channel is shown
     * first, and the session continues only on "go on"; any other code continues at once.
     * Continuing means applyCipher for GDV or the WAV switch command for WAV.
     */
    public final void handleSwitchConfirm(boolean confirmed) {
        if (confirmed) {
            ConfirmDialog.show(this, getString(R.string.audioChannelIsOccupied), getString(R.string.common_tips),
                    getString(R.string.go_on), getString(R.string.common_cancel), () -> {
                        if ("gdv".equals(recordType)) {
                            applyCipher(cipherCallback);
                        } else {
                            switchToWav(16);
                        }
            });
        } else {
            if ("gdv".equals(recordType)) {
                applyCipher(cipherCallback);
            } else {
                switchToWav(16);
            }
        }
    }

    /**
     * Returns when the device is not connected, and sends nothing when the controller is missing.
     * The WAV recording itself starts only when the sink reports type 18 with state 16.
     */
    public final void switchToWav(int mediaType) {
        if (!deviceConnected) {
            return;
        }

        try {
            EarbudController device = EventBus.getQtilManager().getEarbudController();
            // switchSent makes the WAV switch command go out only once per recording. The flag is
            // cleared in stopRecording, so the next recording sends it again.
            if (device != null && !switchSent) {
                switchSent = true;
                statusFlag = AppConfig.limit;
                device.setPrimarySink(deviceEventListener);
                device.sendCommandPair(18, mediaType);
                LogHelper.logInfo("已发送切换至WAV录音的命令:等待响应");
            }
        } catch (Exception e) {
        }
    }

    public void showDeleteConfirm() {
        // After the user confirms, the file is deleted with a toast and the screen closes 500 ms
        // later.
        ConfirmDialog.showConfirmDialog(this, MessageIds.deleteConfirm, new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                deleteRecordFile(true);
                new Handler().postDelayed(() -> {
                    finishScreen();
                }, 500);
            }

            private void finishScreen() {
                V3RecordActivity.this.finish();
            }
        });
    }

    /**
     * Reads the connection state and shows the cipher name, with cipher type "1" forced to the
     * default name and type "4" shown as the meeting name or the custom name. It then decides
     * whether the headset is usable.
     */
    public final void refreshDeviceStatus() {
        deviceConnected = DeviceAddress.isConnected();

        if ("1".equals(AppMessage.cipherType)) {
            AppMessage.cipherName = MessageIds.defaultCipherName;
        }

        statusText.setText(deviceConnected ? AppMessage.cipherName : MessageIds.deviceNotConnected);

        if ("4".equals(AppMessage.cipherType)) {
            statusText.setText(MessageIds.customCipherName);
            if (!TextUtils.isEmpty(AppMessage.state.meetingName)) {
                statusText.setText(AppMessage.state.meetingName);
            }
        }

        // The headset is ready only when a matched device is connected and either reports no
        // in/out info or reports both directions present.
        DeviceMatchResult result = BluetoothHeadsetManager.getInstance(V3RecordActivity.this).getConnectedDevice();
        if (result != null && result.matched) {
            IODeviceInfo info = result.deviceInfo;
            headsetReady = info == null || info.isDeviceOut && info.isDeviceIn;
        } else {
            headsetReady = false;
        }

    }

    /**
     * Uses the same readiness rule as refreshDeviceStatus but also requires deviceConnected. A
     * null result throws when read, and that exception is logged.
     */
    public final void onDeviceInfo(DeviceMatchResult info) {
        try {
            if (deviceConnected && info.matched) {
                IODeviceInfo ioDeviceInfo = info.deviceInfo;
                headsetReady = ioDeviceInfo == null || (ioDeviceInfo.isDeviceOut && ioDeviceInfo.isDeviceIn);
            } else {
                headsetReady = false;
            }
        } catch (Exception e) {
            LogHelper.logError(e);
        }
    }

    /**
     * Registers the recording's count and time limit for the group key under a fresh 32-character
     * trace id. Success is shown through the same path as errors, with code "200", so either way
     * errorText briefly shows the code, the message and the ErrorCodes text.
     */
    public final void appendLimit(String groupKeyId, String limitCount, String limitTime) {
        AppendLimitRequestData requestData = new AppendLimitRequestData(groupKeyId, limitCount, limitTime);
        String phone = SettingsHelper.getAccountToken(this);
        String traceId = UUID.randomUUID().toString().replaceAll("-", "");
        AppendLimitClient.requestAppendLimit(new AppendLimitRequest(traceId, phone, requestData), new AppendLimitClient.AppendLimitCallback() {
            @Override
            public void onSuccess(AppendLimitResponseData result) {
                onError("200", "");
            }

            @Override
            public void onError(String code, String msg) {
                try {
                    runOnUiThread(() -> report(code, msg));
                } catch (Exception ignored) {
                }
            }

            private void report(String code, String msg) {
                String info = "AppendLimit:" + code + "\nmsg:" + msg + "\ninfo:" + ErrorCodes.getMessage(code);
                showErrorMessage(info);
            }
        });
    }

    /**
     * Posts to the UI thread; the text stays for 3000 ms and is then hidden, and a newer message
     * does not cancel an earlier hide timer.
     */
    public final void showErrorMessage(String msg) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (errorText != null) {
                    errorText.setText(msg);
                    errorText.setVisibility(View.VISIBLE);
                }
                try {
                    new Handler().postDelayed(() -> {
                        hideError();
                    }, 3000);
                } catch (Exception ignored) {
                }
            }

            private void hideError() {
                errorText.setVisibility(View.GONE);
            }
        });
    }

    public final HeadsetDeviceListener deviceInfoListener = result -> dispatchDeviceInfo(result);

    /**
     * Receives the applyCipher result and forwards only successes as message 1500.
     */
    public final GroupKeyCallback cipherCallback = (success, response) -> onGroupKeyReceived(success, response);

    /*
     * 设备信息回调，收到耳机信息后决定是否先弹框确认再开始录音
     */
    public final VoiceStatusListener audioEventListener = (eventType, code) -> runOnUiThread(() -> onAudioEvent(eventType, code));

    /**
     * Type 18 with state 16 while idle is the reply to switchToWav and starts a WAV recording
     * through message 1500 with no key data. Type 16 while recording stops the recording through
     * message 300. Other combinations are ignored.
     */
    public final SinkListener deviceEventListener = new SinkListener() {
        @Override
        public void onSinkValues(int type, int state) {
            if (type == 18 && state == 16 && !recording) {
                if ("wav".equals(recordType)) {
                    Message.obtain(uiHandler, 1500).sendToTarget();
                    LogHelper.logInfo("已收到切换至WAV录音的命令：执行录音");
                }
            } else if (type == 16 && recording) {
                Message.obtain(uiHandler, 300).sendToTarget();
                LogHelper.logInfo("录制中：" + recording + "耳机状态切换为正常：" + type);
            }
        }
    };

    /**
     * 录音数据帧监听，录制中时缓存收到的数据
     */
    public DataListener frameListener = new DataListener() {
        @Override
        public void onBytes(byte[] data) {
            // Frames that arrive while not recording are dropped, so only data between the start
            // and stopRecording is saved.
            if (recording) {
                AudioFrame frame = new AudioFrame();
                frame.data = data;
                frames.add(frame);
            }
        }
    };

    /**
     * Only event type 1 is acted on; its code decides whether the confirmation dialog is shown.
     */
    private void onAudioEvent(int eventType, int code) {
        if (eventType == 1) {
            handleSwitchConfirm(code == 1);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while recording, so the user must stop first.
        if (!recording) {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops and saves any active recording and stops playback, and resumed
        // set to false suppresses the end-of-playback toast.
        stopRecording();
        if (playing) {
            stopPlayback();
        }
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    public void showRenameDialog(String recordType, Object record) {
        // Renaming is refused without all-files access.
        if (!hasAllFilesAccess()) {
            showToast(MessageIds.operationNotAllowed, false);
            return;
        }

        String originName = "";
        if ("gdv".equals(recordType)) {
            originName = ((LocalVoiceFile) record).getName();
        } else {
            originName = ((LocalWavFile) record).getName();
        }
        renameDialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);

        renameView = LayoutInflater.from(this).inflate(R.layout.v2_dialog_rename, null);
        nameEdit = renameView.findViewById(R.id.nameEdit);

        // Drops the last four characters as the extension, so "abc.wav" becomes "abc"; names of
        // four characters or fewer are shown whole.
        String noExtName = originName != null ? originName.length() > 4 ? originName.substring(0, originName.length() - 4) : originName : originName;

        nameEdit.setText(noExtName);

        renameView.findViewById(R.id.cancelButton).setOnClickListener(v -> dismissRenameDialog(v));

        renameView.findViewById(R.id.confirmButton).setOnClickListener(v -> confirmRename(record, recordType, v));

        renameDialog.setContentView(renameView);
        renameDialog.show();
    }

    public String recordType = ""; // 记录录制的格式 用于判断录制完成后保存的文件格式

    public final DateTimeFormatter dateTimeFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    public final DateTimeFormatter fileNameFormat = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");
    public final DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /**
     * Guards tryStartRecording and stopRecording so a start and a stop cannot interleave.
     */
    public final Object lock = new Object();

    public boolean recording = false; //是否正在录音
    public String recordingText = "录制中";
    public String recordFailText = "录制失败";
    public String tooShortText = "录音时间太短";
    public String headsetErrorText = "蓝牙耳机连接状态不正常";
    public String callInProgressText = "通话过程中不能录音";
    public String sharedText = "已分享，请去列表删除";
    public boolean deviceConnected = false; // 设备是否已连接
    public boolean headsetReady = false; // 耳机是否正常
    public boolean encrypted = false; // 是否加密录制

    /**
     * 0 means unencrypted, 1 a count limit and 2 a time limit; other values still count as
     * encrypted.
     */
    public int limitType = 0; // 加密录制时有限制类型配置
    public String groupKeyId = "";
    public long startTime = 0;  // 录制开始时间
    public long endTime = 0;  // 结束时间

    /**
     * Read from "limit_name_mark" and parsed by formatLimitTime as milliseconds.
     */
    public String limitNameMark = "";

    public boolean playable = true; // 是否可播放 录音停止后1200ms之后可播放

    public boolean shared = false; // 是否已分享

    /**
     * Filled from the device data thread by frameListener and read by saveGdvFile after
     * stopRecording.
     */
    public final List<AudioFrame> frames = new ArrayList<>();

    public final AudioRecorder recorder = AudioRecorder.getInstance();

    public String recordName = ""; // 录制的文件名
    public LocalVoiceFile voiceFile; // 录制完成的GDV文件
    public LocalWavFile wavFile; // 录制完成的WAV文件


    /*-- 播放部分 --*/

    public long duration = 0;

    /**
     * True between onResume and onPause.
     */
    public boolean resumed = false;
    public String countUnit = "次";

    public boolean playing = false; // 是否正在播放

    /**
     * Controls whether playback status callbacks dismiss the loading dialog.
     */
    public boolean allowStart = true;

    public long openTime = 0; // UI开始初始化时间


    /**
     * Runs on the main looper so the timer, device listeners and network callbacks can drive the
     * UI by message code: 200 timer tick, 300 stop, 400 connection change, 1000 headset info, 1400
     * save failure, 1500 start recording, and 1501 key failure.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1400: {//录制失败
                    showToast(recordFailText, false);
                    break;
                }
                // After a key fetch failure the screen goes back after 800 ms, through
                // onBackPressed, which does nothing while recording.
                case 1501:
                    // 获取密钥失败，返回
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            goBack();
                        }
                    }, 800);
                    break;
                case 1500: {
                    // 开始录音
                    V3RecordActivity.this.showRecordReady((GroupKeyGetResponseData) msg.obj);
                    break;
                }
                case 1000: {
                    // 设备状态改变
                    V3RecordActivity.this.onDeviceInfo((DeviceMatchResult) msg.obj);
                    break;
                }
                case 400: {
                    // A lost connection stops the recording at once so the buffered data is saved.
                    boolean connected = (Boolean) msg.obj;
                    String log = "录制中：" + recording + "连接状态：" + connected;
                    V3RecordActivity.this.deviceConnected = connected;
                    if (!connected) {
                        stopRecording();
                    }
                    LogHelper.logInfo(log);
                    break;
                }
                case 300: { // 录制结束
                    V3RecordActivity.this.stopRecording();

                    break;
                }
                case 200: {
                    // arg1 already holds the elapsed milliseconds capped at 60000 by the timer, so
                    // the int cast cannot overflow.
                    long elapsed = msg.arg1;
                    String timeString = TimeFormatter.formatDuration(elapsed);
                    audioTimeView.setDuration(elapsed);
                    timeText.setText(timeString);
                    break;
                }
            }
        }

        private void goBack() {
            V3RecordActivity.this.onBackPressed();
        }

    };

    /**
     * 音频焦点监听器
     */
    public final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Only a permanent focus loss during recording stops it; transient losses are ignored.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS && recording) {
                Message.obtain(uiHandler, 300).sendToTarget();
                LogHelper.logInfo("录制中：" + recording + "焦点被抢：");
            }
        }
    };
}
