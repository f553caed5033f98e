/*
 * Records audio from a connected earbud in one of two modes chosen by the "record_type" intent
 * extra, then lets the user play, rename, share or delete the result. In "gdv" mode byte frames
 * streamed by the earbud are collected in memory and written as one hex text file with a header
 * that may carry group-key and limit fields. In "wav" mode a recorder singleton writes a WAV file
 * and a callback stores it as a database record. A start passes through a chain of steps: device
 * checks, permission request, headset-occupied check, optional group-key fetch or WAV mode
 * command, then the actual start. Callbacks from the earbud, the timer and the players reach the
 * main thread as numbered messages on uiHandler. The flags recording, playing and shareRequested,
 * guarded in places by lock, decide which branch each button and event takes.
 */
package com.sd.quantum.ble.activity;

import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.model.AppendLimitRequest;
import com.sd.quantum.ble.model.AppendLimitRequestData;
import com.sd.quantum.ble.model.AppendLimitResponseData;
import com.sd.quantum.ble.model.GroupKeyGetResponseData;
import com.sd.quantum.ble.model.GroupKeyIdResponseData;
import com.sd.quantum.ble.model.IODeviceInfo;
import com.sd.quantum.ble.modelv.RenameResult;
import com.sd.quantum.ble.table.LocalCardAuth;
import com.sd.quantum.ble.table.LocalVoiceFile;
import com.sd.quantum.ble.table.LocalWavFile;
import com.sd.quantum.ble.widget.HandlerLottieView;
import com.sd.quantum.ble.widget.V5VoiceProgress;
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

import unnamed.AppConfig;
import unnamed.AppConstants;
import unnamed.AppMessage;
import unnamed.AudioFocusHelper;
import unnamed.AudioFrame;
import unnamed.BluetoothChecks;
import unnamed.CardHelper;
import unnamed.CardTexts;
import unnamed.AppendLimitClient;
import unnamed.BluetoothHeadsetManager;
import unnamed.CipherFileUtils;
import unnamed.ConfirmDialog;
import unnamed.DataListener;
import unnamed.DeviceImageMapper;
import unnamed.DeviceAddress;
import unnamed.DeviceMatchResult;
import unnamed.EmptyEarbudListener;
import unnamed.EarbudController;
import unnamed.EventBus;
import unnamed.FileUtils;
import unnamed.FinishListener;
import unnamed.GroupKeyCallback;
import unnamed.HeadsetDeviceListener;
import unnamed.InputDialogHelper;
import unnamed.LimitTime;
import unnamed.LimitTimeEn;
import unnamed.LocaleUtils;
import unnamed.LogHelper;
import unnamed.NetworkUtils;
import unnamed.PlayCallback;
import unnamed.RecordFileCallback;
import unnamed.ReportAction;
import unnamed.ReportData;
import unnamed.ResponseCallback;
import unnamed.SettingsHelper;
import unnamed.ShareUtils;
import unnamed.SinkListener;
import unnamed.SpannableTextBinder;
import unnamed.StringResolver;
import unnamed.TimeFormatter;
import unnamed.VoicePlayerController;
import unnamed.VoiceStatusListener;
import unnamed.WavPlayer;
import com.sd.quantum.ble.sm2.ByteUtil;
import unnamed.ByteUtils;

/**
 * Holds the recording and playback state in fields shared by the main thread and by callbacks from
 * the earbud controller, the timer and the players. Most cross-thread work is funnelled through
 * uiHandler message codes, so UI changes run on the main looper.
 */
public class V5RecordActivity extends BaseActivity {
            /**
             * While true, every playback event other than 6 also calls resetLastActivity(true);
             * startRecordingNow sets it back to true before a new recording.
             */
            public boolean callbackActive = true;
            public V5WaveView waveView;
            public HandlerLottieView lottieView;
            public TextView timeView;
            /**
             * Set true by startGdvRecording and startWavRecording and cleared by stopRecording and
             * updateRecordUi; frameListener, the focus listener and deviceEventListener all read
             * it from callback threads.
             */
            public boolean recording = false;
            public TextView limitView;
            public TextView tipView;
            public ImageView previewButton;
            public ImageView playButton;
            public ImageView shareButton;
            public TextView recordNameView;
            /**
             * The WAV record of the current session, assigned only in the file callback after a
             * successful save and cleared by deleteRecordFile.
             */
            public LocalWavFile wavFile;
            /**
             * The timer and its task are created together in startElapsedTimer and dropped
             * together in cancelElapsedTimer.
             */
            public Timer elapsedTimer = null;
            public TimerTask elapsedTimerTask = null;
            /**
             * The gdv record built by saveRecording; null until a save succeeds and again after
             * deleteRecordFile.
             */
            public LocalVoiceFile voiceFile;
            /**
             * Set only in applyCipher, from limitType being nonzero; in "wav" mode applyCipher is
             * never reached, so it keeps its last value.
             */
            public boolean encrypted = false;
            /**
             * From the "limit_type" extra, default 0. setupRecordMode shows 0 as no limit, 1 as a
             * count, 2 as a named duration and anything else as unknown; saveRecording writes
             * "0001" for 1 and "0002" for every other nonzero value.
             */
            public int limitType = 0;
            /**
             * From the "limit_count" extra, default -1. saveRecording writes its low 16 bits as
             * four hex digits: 5 becomes "0005" and -1 becomes "FFFF".
             */
            public int limitCount;
            public String limitTime;
            /**
             * Appended unchanged to the end of an encrypted gdv header.
             */
            public String limitNameHex;
            /**
             * Filled from the group-key-id response in applyCipher, then written into the gdv
             * header and sent with the append-limit request.
             */
            public String groupKeyId = "";
            /**
             * The difference between the stop and start times is stored as the record duration;
             * stopRecording sets the stop time before any save reads it.
             */
            public long recordStartMs = 0L;
            public long recordStopMs = 0L;
            /**
             * startRecording and stopRecording both synchronize on this object, so a start check
             * and a stop cannot interleave.
             */
            public final Object lock = new Object();
            /**
             * Updated from DeviceAddress at setup and by message 400; startRecording refuses to
             * begin when false.
             */
            public boolean deviceConnected = false;
            /**
             * Computed by onDeviceMatch and refreshDeviceStatus; startRecording refuses to begin
             * when false and shows bluetoothAbnormalText.
             */
            public boolean deviceMatched = false;
            /**
             * Passed to applyCipher; forwards the result to onGroupKeyFetched, which continues the
             * start only on success.
             */
            public final GroupKeyCallback cipherCallback = new GroupKeyCallback() {
                @Override
                public void onGroupKeyGet(boolean value, GroupKeyGetResponseData data) {
                    onGroupKeyFetched(value, data);
                }
            };


            /**
             * Only a permanent focus loss during recording matters; it posts message 300 so
             * stopRecording runs on the main thread. Transient losses are ignored.
             */
            private class MyAudioFocus implements AudioManager.OnAudioFocusChangeListener {

                @Override
                public void onAudioFocusChange(int focusChange) {
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        if (recording) {
                            Message.obtain(uiHandler, 300).sendToTarget();
                            LogHelper.logInfo("录制中：" + recording + "焦点被抢：");
                        }
                    }
                }
            }

            /**
             * From the "limit_name_mark" extra; parsed as a millisecond count by
             * getLimitNameByCode for display and for the record's limit_time.
             */
            public String limitNameMark = "";
            public View recordingPanel;
            public TextView stopButton;
            /**
             * Set from the "record_type" extra in setupRecordMode. Most branches test only for
             * "gdv" and treat any other value as the WAV path.
             */
            public String recordType = "";
            /**
             * Posts each match result as message 1000 so onDeviceMatch reads it on the main
             * thread.
             */
            public final HeadsetDeviceListener deviceStatusListener = (DeviceMatchResult deviceMatch) -> {
                postDeviceStatus(deviceMatch);
            };
            /**
             * Frames added by frameListener while recording; cleared when a gdv session starts and
             * concatenated by saveRecording.
             */
            public final List<AudioFrame> elapsedList = new ArrayList<>();
            /**
             * Shared recorder instance; configured once by initRecorder and started or stopped by
             * the recording methods.
             */
            public final com.sd.quantum.ble.recorder.AudioRecorder recorder = com.sd.quantum.ble.recorder.AudioRecorder.getInstance();

            /**
             * Starts at 1 and is reset to 1 on WAV delete; updateRecordUi uses it as the progress
             * maximum, and the timer caps it at 60000.
             */
            public long elapsedMs = (long) 1;
            public final AudioManager.OnAudioFocusChangeListener myAudioFocus = new MyAudioFocus();
            /**
             * Runs on the main looper. Codes: 200 shows elapsed time from arg1, 300 stops
             * recording, 400 applies a connection state, 1000 applies a device match, 1400 shows
             * the failure text, 1500 starts recording with an optional key, 1501 goes back after a
             * delay.
             */
            public final Handler uiHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 200:
                            String elapsedText = TimeFormatter.formatDuration(msg.arg1);
                            timeView.setText(elapsedText);
                            break;
                        case 300:
                            stopRecording();
                            break;
                        case 400:
                            // The Boolean comes from recordStateListener, TRUE on start and FALSE
                            // on stop.
                            boolean connected = (Boolean) msg.obj;
                            String s1 = "录制中：" + recording + "连接状态：" + connected;
                            deviceConnected = connected;
                            // A disconnect stops any recording; stopRecording returns at once when
                            // nothing is recording.
                            if (!connected) {
                                stopRecording();
                            }
                            LogHelper.logInfo(s1);
                            break;
                        case 1000:
                            DeviceMatchResult deviceMatchResult = (DeviceMatchResult) msg.obj;
                            onDeviceMatch(deviceMatchResult);
                            break;
                        case 1400:
                            showMessage(recordFailedText, false);
                            break;
                        case 1500:
                            GroupKeyGetResponseData groupKeyGetResponseData = (GroupKeyGetResponseData) msg.obj;
                            // obj is null when the message comes from deviceEventListener, which
                            // sends only the code; onGroupKeyReceived then continues on the WAV
                            // path.
                            onGroupKeyReceived(groupKeyGetResponseData);
                            break;
                        case 1501:
                            // Created inside handleMessage, which runs on the main looper, so the
                            // back press also runs there, 800 ms later.
                            new Handler().postDelayed(() -> {
                                onBackPressed();
                            }, 800);
                            break;


                    }
                }
            };
            /**
             * Default texts, replaced by resource strings in loadStrings during initViews.
             */
            public String ordinalSuffix = "次";
            public String recordingText = "录制中";
            public View playbackControls;
            public V5VoiceProgress voiceProgress;
            /**
             * False for the 1200 ms after stopRecording; resumeOrStartRecording waits out that
             * window before playing the new file.
             */
            public boolean stopSettled = true;
            /**
             * Receives earbud replies. In "wav" mode, channel 18 with action 16 while idle answers
             * the command sent by sendWavModeSwitch and triggers the start through message 1500.
             * Channel 16 during recording stops it through message 300.
             */
            public final SinkListener deviceEventListener = new SinkListener() {
                @Override
                public void onSinkValues(int channel, int action) {
                    // In "gdv" mode this reply is consumed without action, since gdv starts
                    // without waiting for it.
                    if (channel == 18 && action == 16 && !recording) {
                        if ("wav".equals(recordType)) {
                            Message.obtain(uiHandler, 1500).sendToTarget();
                            LogHelper.logInfo("已收到切换至WAV录音的命令:Handler处理：" + TimeFormatter.now());
                        }
                        return;
                    } else if (channel == 16 && recording) {
                        Message.obtain(uiHandler, 300).sendToTarget();
                        LogHelper.logInfo("已收到切换至正常模式的命令，且正在录音:Handler处理：停止录音" + TimeFormatter.now());
                        return;
                    }

                }
            };
            public String recordFailedText = "录制失败";
            public String recordTooShortText = "录音时间太短";
            public String bluetoothAbnormalText = "蓝牙耳机连接状态不正常";
            public String sharedText = "已分享，请去列表删除";
            /**
             * Duration of the record being played; used to turn the player's position into
             * milliseconds for the progress bar.
             */
            public long maxDurationMs = 0L;
            /**
             * Click guard: onOtherClick ignores clicks while false, and disableClicksTemporarily
             * restores it after 2000 ms.
             */
            public boolean clickEnabled3 = true;

            /**
             * True between onResume and onPause; a playback error message (event 5) is shown only
             * while true.
             */
            public boolean resumed = false;

            /**
             * A denied permission ends the start chain without a message; only a grant continues
             * to requestRecordPermission.
             */
            private void onRecordPermissionResult(boolean allGranted) {
                if (allGranted) {
                    requestRecordPermission();
                }
            }

            private void markStopSettled() {
                stopSettled = true;
            }

            /**
             * Switches between three layouts: recording (changeTips), playing (isPlay) and idle
             * review. changeTips wins when both are true. It touches views, so callers go through
             * updateRecordState, which runs it on the UI thread.
             */
            private void updateRecordUi(boolean changeTips, boolean isPlay) {
                try {
                    // Every call resets the bar to zero against the last elapsed time.
                    voiceProgress.setProgress(0L, elapsedMs);
                    if (changeTips) {
                        playing = false;
                        previewButton.setVisibility(View.GONE);
                        shareButton.setVisibility(View.GONE);
                        stopButton.setVisibility(View.GONE);
                        voiceProgress.setVisibility(View.GONE);
                        recordingPanel.setVisibility(View.VISIBLE);
                        playbackControls.setVisibility(View.VISIBLE);
                        // While recording, the play button shows the pause icon and acts as the
                        // stop control, because onRecordButtonClick stops when recording is true.
                        playButton.setImageResource(R.drawable.v5_ic_pause);
                        recordNameView.setText(recordFileBaseName);
                    } else if (isPlay) {
                        // The playing layout leaves the playing flag alone; playback events set
                        // it.
                        recording = false;
                        previewButton.setVisibility(View.VISIBLE);
                        shareButton.setVisibility(View.VISIBLE);
                        stopButton.setVisibility(View.VISIBLE);
                        voiceProgress.setVisibility(View.VISIBLE);
                        recordingPanel.setVisibility(View.GONE);
                        playbackControls.setVisibility(View.GONE);
                        playButton.setImageResource(R.drawable.v5_ic_play);
                    } else {
                        // Idle review: both flags cleared, animations reset and the record icon
                        // shown so the next press starts playback or a new recording.
                        playing = false;
                        recording = false;
                        previewButton.setVisibility(View.VISIBLE);
                        shareButton.setVisibility(View.VISIBLE);
                        stopButton.setVisibility(View.VISIBLE);
                        voiceProgress.setVisibility(View.VISIBLE);
                        recordingPanel.setVisibility(View.GONE);
                        playbackControls.setVisibility(View.GONE);
                        playButton.setImageResource(R.drawable.v5_ic_record);
                        waveView.restartAnimation();
                        lottieView.resetAnimation();
                    }
                } catch (Exception e) {
                    LogHelper.logError(e);
                }
            }

            /**
             * Only channel 1 is acted on; action 1 means the channel is occupied and shows a
             * confirmation first, any other action continues straight on.
             */
            private void onHeadsetEvent(int channel, int action) {
                if (channel == 1) {
                    showHeadsetOccupiedDialog(action == 1);
                }
            }

            private void postDeviceStatus(DeviceMatchResult deviceMatch) {
                Message.obtain(uiHandler, 1000, deviceMatch).sendToTarget();
            }

            /**
             * On failure nothing is posted, so the start chain ends here; applyCipher has already
             * shown the failure reason.
             */
            private void onGroupKeyFetched(boolean success, GroupKeyGetResponseData data) {
                if (success) {
                    Message.obtain(uiHandler, 1500, data).sendToTarget();
                }
            }

            /**
             * Runs 1200 ms after resumeOrStartRecording called startActivityWithRecord with
             * AppConstants.loading, so playback begins only after the stop window has passed.
             */
            private void resumePlayback() {
                resetLastActivity(false);
                playRecordedFile();
            }

            /**
             * First step of restarting while playing: onStopClick runs it after 100 ms and
             * startRecordingNow after 1200 ms.
             */
            private void stopPlaybackAndReset() {
                stopPlaybackService();
                startActivityWithRecord(V5RecordActivity.this, AppConstants.loading, false, false);
            }

            /**
             * togglePlayback(false) deletes an unshared previous record before the new start;
             * callbackActive is restored first.
             */
            private void startRecordingNow() {
                resetLastActivity(true);
                callbackActive = true;
                togglePlayback(false);
                startRecording();
            }

            private void enableClicks() {
                clickEnabled3 = true;
            }

            /**
             * The result message is shown either way; only a success updates the name view.
             */
            private void renameRecord(Object record, String type, String newName) {
                RenameResult result = CipherFileUtils.renameFile(this, record, newName, type);
                this.showMessage(result.message, false);
                if (result.success) {
                    recordNameView.setText(newName);
                    CipherFileUtils.verbose = true;
                }
            }


            /**
             * Gives the record's time field; fileNameFormatter below builds the "V" file names and
             * dateFormatter the date field.
             */
            public final DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            public final DateTimeFormatter fileNameFormatter = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");
            public final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");

            /**
             * Needs all-files access. The current name minus its last four characters pre-fills
             * the dialog, so "abc.gdv" (7 chars) shows "abc". Names of four characters or fewer,
             * and null, are used unchanged.
             */
            public void showRenameDialog(String type, Object record) {
                if (!this.hasAllFilesAccess()) {
                    this.showMessage(AppConstants.actionNotAllowed, false);
                } else {
                    String fileName;
                    if ("gdv".equals(type)) {
                        fileName = ((LocalVoiceFile) record).getName();
                    } else {
                        fileName = ((LocalWavFile) record).getName();
                    }

                    String newFileName = fileName;
                    if (fileName != null && fileName.length() > 4) {
                        newFileName = newFileName.substring(0, fileName.length() - 4);
                    }

                    // The entered text goes to renameRecord together with the record and its type.
                    InputDialogHelper.showInputDialog(V5RecordActivity.this, StringResolver.get(this, R.string.inputSetName, "输入名称"), "", newFileName, (dialogValue) -> {
                        this.renameRecord(record, type, dialogValue);
                    });
                }
            }

            /**
             * The key data matters only for gdv; WAV recording ignores it.
             */
            public final void startRecordingWithKey(GroupKeyGetResponseData data) {
                resetLastActivity(true);
                if ("gdv".equals(recordType)) {
                    startGdvRecording(data);
                } else {
                    startWavRecording();
                }
            }


            public String recordFileBaseName = "";


            /**
             * Event 6 marks playing and passes the title to startActivityWithRecord. Event 1
             * starts the animations, 2 returns to the idle layout, 7 moves the progress bar, and 5
             * returns to idle and shows the title as a message when resumed.
             */
            private void onPlaybackEvent(int event, int current, String title) {
                if (event == 6) {
                    playing = true;
                    startActivityWithRecord(V5RecordActivity.this, title, false, true);
                } else {
                    if (callbackActive) {
                        resetLastActivity(true);
                    }

                    if (event == 1) {
                        playing = true;
                        runOnUiThread(() -> {
                            waveView.startAnimation();
                            lottieView.playAnimation();
                        });
                    } else if (event == 2) {
                        playing = false;
                        updateRecordState(false, false);
                    } else if (event == 7) {
                        // current is in thousandths of the duration: with maxDurationMs 8000 and
                        // current 250, elapsed is 8000 × 250 / 1000 = 2000 ms.
                        long elapsed = (long) (maxDurationMs * current / 1000.0F);
                        runOnUiThread(() -> {
                            voiceProgress.setProgress(elapsed, maxDurationMs);
                        });
                    } else if (event == 5) {
                        playing = false;
                        updateRecordState(false, false);
                        if (resumed) {
                            showMessage(title, true);
                        }
                    }
                }
            }

            /**
             * Passed to both VoicePlayerController and WavPlayer in playRecordedFile, so both
             * players report through onPlaybackEvent.
             */
            public PlayCallback playbackListener = new PlayCallback() {
                @Override
                public void onPlayStatus(int event, int current, String title) {
                    onPlaybackEvent(event, current, title);
                }
            };
            public boolean playing = false;
            /**
             * Set by startWavRecording so a second start for the same request is rejected, and
             * checked by sendWavModeSwitch before sending; startRecording clears it for each new
             * attempt.
             */
            public boolean changeWavModeSend = false;

            /**
             * With limitType 0 it reports success with no key at once. Otherwise it needs network,
             * a card, a card auth for this device and account_bind "1". Then two chained requests
             * fetch the group key id and then the key; only code "2000" with non-null data counts
             * as success. Each failure reports false, and request failures also post 1501.
             */
            private void applyCipher(GroupKeyCallback callback) {
                encrypted = this.limitType != 0;
                if (!encrypted) {
                    callback.onGroupKeyGet(true, null);
                } else {
                    if (!NetworkUtils.isConnected(V5RecordActivity.this)) {
                        showMessage(AppConstants.noNetwork, false);
                        callback.onGroupKeyGet(false, null);
                    } else {
                        String account = SettingsHelper.getUserAccount(V5RecordActivity.this);
                        if (!CardHelper.hasCard(V5RecordActivity.this)) {
                            showTipMessage(CardTexts.noCard);
                            callback.onGroupKeyGet(false, null);
                        } else {
                            LocalCardAuth localCardAuth = CardHelper.getCardAuth(account, AppConfig.deviceId);
                            if (localCardAuth == null) {
                                showTipMessage(StringResolver.get(V5RecordActivity.this, R.string.earphoneNotAuth, "耳机未认证"));
                                callback.onGroupKeyGet(false, null);
                            } else if ("1".equals(localCardAuth.getAccount_bind())) {
                                // Shows the loading state while the two key requests run;
                                // resetLastActivity(true) on every outcome of the requests ends
                                // it.
                                startActivityWithRecord(V5RecordActivity.this, AppConstants.loading, false, true);

                                CardHelper.fetchGroupKeyId(account, AppConfig.deviceId, "", new ResponseCallback<GroupKeyIdResponseData>() {
                                    @Override
                                    public void onResult(String responseCode, String msg, GroupKeyIdResponseData data) {
                                        if ("2000".equals(responseCode) && data != null) {
                                            // Stored in the field because saveRecording later
                                            // writes it into the gdv header.
                                            groupKeyId = data.getGroup_key_id();
                                            CardHelper.fetchGroupKey(account, AppConfig.deviceId, groupKeyId, new ResponseCallback<GroupKeyGetResponseData>() {
                                                @Override
                                                public void onResult(String responseCode, String responseMessage, GroupKeyGetResponseData result) {
                                                    resetLastActivity(true);
                                                    if ("2000".equals(responseCode) && result != null) {
                                                        callback.onGroupKeyGet(true, result);
                                                    } else {
                                                        callback.onGroupKeyGet(false, null);

                                                        resetLastActivity(true);
                                                        V5RecordActivity.this.showMessage(AppConstants.requestFailedPrefix + responseCode, true);
                                                        // Message 1501 triggers a back press after 800 ms,
                                                        // which takes effect because nothing is recording
                                                        // yet.
                                                        Message.obtain(V5RecordActivity.this.uiHandler, 1501).sendToTarget();
                                                    }

                                                }
                                            });
                                        } else {
                                            callback.onGroupKeyGet(false, null);

                                            resetLastActivity(true);
                                            V5RecordActivity.this.showMessage(AppConstants.requestFailedPrefix + responseCode, true);
                                            Message.obtain(V5RecordActivity.this.uiHandler, 1501).sendToTarget();
                                        }
                                    }
                                });
                            } else {
                                showTipMessage(StringResolver.get(V5RecordActivity.this, R.string.earphoneNotAuth, "耳机未认证"));
                                callback.onGroupKeyGet(false, null);

                            }
                        }
                    }
                }
            }

            /**
             * Does nothing when no timer exists. Both fields are nulled because a cancelled
             * java.util.Timer cannot schedule again, so startElapsedTimer must make new ones.
             */
            public final void cancelElapsedTimer() {
                if (elapsedTimer != null) {
                    elapsedTimer.cancel();
                    elapsedTimer = null;
                }

                if (elapsedTimerTask != null) {
                    elapsedTimerTask.cancel();
                    elapsedTimerTask = null;
                }

            }


            /**
             * Attaches frameListener for incoming audio in both modes. For gdv it also sends
             * sendCommandPair(auxMode, 16); for WAV it sends setSettingPair(27, 1), and auxMode is
             * not used. Nothing is bound when the controller is null.
             */
            public final void bindRecordCallbacks(int auxMode) {
                EarbudController earbuds = EventBus.getQtilManager().getEarbudController();
                if (earbuds != null) {
                    earbuds.setDataListener(frameListener);
                    if ("gdv".equals(recordType)) {
                        earbuds.setPrimarySink(deviceEventListener);
                        earbuds.sendCommandPair(auxMode, 16);
                    } else if ("wav".equals(recordType)) {
                        earbuds.setPrimarySink(deviceEventListener);
                        earbuds.setSettingPair(27, 1);
                    }
                }
            }

            /**
             * Acts only when connected. Shows the loading state, then sends the (18, targetAux)
             * command unless a WAV start already happened; the start continues when
             * deviceEventListener receives channel 18 with action 16.
             */
            public final void sendWavModeSwitch(int targetAux) {
                if (deviceConnected) {
                    try {
                        startActivityWithRecord(V5RecordActivity.this, AppConstants.loading, false, true);
                        EarbudController earbuds = EventBus.getQtilManager().getEarbudController();
                        if (earbuds != null && !changeWavModeSend) {
                            statusFlag = AppConfig.limit;
                            earbuds.setPrimarySink(deviceEventListener);
                            earbuds.sendCommandPair(18, targetAux);
                            LogHelper.logInfo("已发送切换至WAV录音的命令:等待响应" + TimeFormatter.now());
                        }
                    } catch (Exception e) {
                    }
                }

            }

            /**
             * On Android 11 and later the chain needs all-files access and otherwise opens the
             * request. On older versions a true return from requestStoragePermission continues at
             * once, and a later grant continues through the listener. permissionCallback then
             * receives the headset state.
             */
            public final void requestRecordPermission() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (BluetoothChecks.hasAllFilesAccess()) {
                        stopCompatibleCommand(permissionCallback);
                    } else {
                        requestAllFilesAccess();
                    }
                } else {
                    if (requestStoragePermission(new FinishListener() {
                        @Override
                        public void onFinish(boolean allGranted) {
                            if (allGranted) {
                                stopCompatibleCommand(permissionCallback);
                            }
                        }
                    })
                    ) {
                        stopCompatibleCommand(permissionCallback);
                    }
                }
            }

            /**
             * The back icon stops an active recording and stays on the page; when idle the page
             * closes 500 ms later.
             */
            public final void finishOrStopRecording() {
                if (!recording) {
                    uiHandler.postDelayed(() -> {
                        finish();
                    }, 500);
                } else {
                    stopRecording();
                }
            }

            /**
             * With no record, or while recording, nothing is deleted. Interactive use (preview
             * button) shows the shared notice or a delete confirmation. Non-interactive use before
             * a new recording silently deletes an unshared record, so only shared records survive
             * a re-record.
             */
            public final void togglePlayback(boolean isInteractive) {
                if (recording) {
                    showMessage(recordingText, false);
                } else if (wavFile != null || voiceFile != null) {
                    if (isInteractive) {
                        if (shareRequested) {
                            showMessage(sharedText, false);
                        } else {
                            showExitConfirm();
                        }
                    } else if (!shareRequested) {
                        deleteRecordFile(false);
                    }

                }
            }

            /**
             * Under lock, a start is ignored if one is running. It needs a connected and matched
             * device, then continues through executeIfRecordGranted; the start itself happens
             * later on message 1500.
             */
            public final void startRecording() {
                synchronized (lock) {
                    if (!recording) {
                        if (!deviceConnected) {
                            showMessage(AppConstants.deviceNotConnected, false);
                            return;
                        }
                        if (!deviceMatched) {
                            showMessage(bluetoothAbnormalText, false);
                            return;
                        }

                        changeWavModeSend = false;
                        executeIfRecordGranted(granted -> onRecordPermissionResult(granted));
                    }
                }

            }

            /**
             * Switches to the recording layout and clears shareRequested before starting, so the
             * new record is not treated as shared.
             */
            public final void onGroupKeyReceived(GroupKeyGetResponseData groupKeyGetResponseData) {
                updateRecordState(true, false);
                shareRequested = false;
                startRecordingWithKey(groupKeyGetResponseData);
            }

            /**
             * Returns at once when idle, so repeated 300 messages from the timer or focus loss are
             * harmless. The flag is cleared first so frameListener stops adding frames; the stop
             * time is taken before saveRecording, which uses it for the duration.
             */
            public final void stopRecording() {
                synchronized (lock) {
                    if (!recording) {
                        return;
                    }
                    new StringBuilder().append("停止录音机").append(TimeFormatter.now());

                    // Opens the 1200 ms window during which resumeOrStartRecording delays
                    // playback.
                    stopSettled = false;
                    new Handler().postDelayed(() -> {
                        markStopSettled();
                    }, 1200);

                    recording = false;
                    onPlayOrRecordStop(myAudioFocus);
                    cancelElapsedTimer();
                    AudioFocusHelper.stopRecordAudio(this);
                    waveView.restartAnimation();
                    lottieView.resetAnimation();
                    recordStopMs = System.currentTimeMillis();

                    // For gdv the frames are saved here, and the recorder is stopped only when
                    // unencrypted because startGdvRecording starts it only then. For WAV the
                    // record is created in the file callback set by startWavRecording.
                    if ("gdv".equals(recordType)) {
                        saveRecording();
                        if (!encrypted) {
                            recorder.stop();
                        }
                    } else {
                        recorder.stop();
                    }

                    // Shows the current "V" or "W" base name, which is the name used for the saved
                    // file.
                    recordNameView.setText(recordFileBaseName);
                    updateRecordState(false, false);
                    CipherFileUtils.verbose = true;
                }
            }

            /**
             * When occupied, the user must confirm before continuing; cancelling ends the start
             * chain. Either way gdv continues with applyCipher and WAV with sendWavModeSwitch(16).
             */
            public final void showHeadsetOccupiedDialog(boolean isOccupied) {

                if (isOccupied) {
                    String content = StringResolver.get(this, R.string.audioChannelIsOccupied, "耳机录音通道被占用，继续录制可能会失败！");
                    String btnOk = StringResolver.get(this, R.string.go_on, "继续");
                    String btnCancel = StringResolver.get(this, R.string.common_cancel, "取消");
                    ConfirmDialog.show(this, content, StringResolver.get(this, R.string.common_tips, "提示"), btnOk, btnCancel, new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            if ("gdv".equals(recordType)) {
                                applyCipher((GroupKeyCallback) cipherCallback);
                            } else {
                                sendWavModeSwitch((16));
                            }
                        }
                    });
                } else {
                    if ("gdv".equals(recordType)) {
                        applyCipher((GroupKeyCallback) cipherCallback);
                    } else {
                        sendWavModeSwitch((16));
                    }
                }
            }


            /**
             * Removes the file and its database row for the current mode only. WAV also resets
             * elapsedMs and the progress bar. The message is shown when asked, even if there was
             * no record.
             */
            public final void deleteRecordFile(boolean showMessage) {
                if ("gdv".equals(recordType)) {
                    LocalVoiceFile record = voiceFile;
                    if (record != null) {
                        FileUtils.deleteFile(record.getPath());
                        voiceFile.delete();
                        voiceFile = null;
                        CipherFileUtils.verbose = false;
                    }

                    if (showMessage) {
                        showMessage(AppConstants.deleted, false);
                    }
                } else {
                    LocalWavFile record = wavFile;
                    if (record != null) {
                        FileUtils.deleteFile(record.getPath());
                        wavFile.delete();
                        wavFile = null;
                        CipherFileUtils.verbose = false;
                    }

                    if (showMessage) {
                        showMessage(AppConstants.deleted, false);
                    }

                    elapsedMs = 1L;
                    voiceProgress.setProgress(0L, 1L);
                }

            }

            /**
             * Starts a gdv session. Frames arrive through frameListener into elapsedList. For an
             * unencrypted session the WAV recorder also writes a plain copy under plain_msg_1, but
             * that copy's name is then replaced by the "V" name.
             */
            public final void startGdvRecording(GroupKeyGetResponseData groupKeyData) {
                // Marks recording before binding callbacks so the first incoming frames are kept;
                // clearing elapsedList drops frames from any earlier session.
                recording = true;
                statusFlag = AppConfig.limit;
                elapsedList.clear();
                bindRecordCallbacks(17);
                // The key goes to the earbuds only for an encrypted session with data present;
                // unencrypted sessions get null here.
                if (encrypted && groupKeyData != null) {
                    setGroupKey(groupKeyData);
                }

                boolean paused = AudioFocusHelper.setAudioFocus(this, myAudioFocus, true);
                AudioFocusHelper.startRecordAudio(this);

                try {
                    // Directory for the plain WAV copy; created on demand. Failures here are
                    // logged and the session keeps collecting frames.
                    String s = Environment.getExternalStorageDirectory().getPath() + "/" + getPackageName() + "/plain_msg_1/";
                    File file = new File(s);
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    recordFileBaseName = "W" + (new SimpleDateFormat("yyyyMMdd_HHmmss")).format(new Date());
                    String outputPath = s + recordFileBaseName + ".wav";
                    if (!encrypted) {
                        recorder.start(outputPath, false);
                    }
                } catch (Exception e) {

                    LogHelper.logError(e);
                }

                // Resets the visible clock before the timer's first tick, which comes 500 ms after
                // startElapsedTimer.
                timeView.setText("00:00");
                waveView.startAnimation();
                lottieView.playAnimation();
                recordFileBaseName = "V" + LocalDateTime.now().format(fileNameFormatter);
                recordNameView.setText(recordFileBaseName);
                // Taken after the recorder start so the stored duration matches the timer's count.
                recordStartMs = System.currentTimeMillis();
                startElapsedTimer();
            }

            /**
             * Guarded by changeWavModeSend so one switch reply cannot start two recordings; a
             * second attempt is logged and ignored.
             */
            public final void startWavRecording() {
                if (changeWavModeSend) {
                    LogHelper.logError("状态不对，已被拦截：changeWavModeSend = true，已经触发过录音状态");
                } else {
                    changeWavModeSend = true;
                    recording = true;
                    statusFlag = AppConfig.limit;
                    bindRecordCallbacks(18);
                    AudioFocusHelper.setAudioFocus(this, myAudioFocus, true);
                    AudioFocusHelper.startRecordAudio(this);
                    timeView.setText("00:00");
                    waveView.startAnimation();
                    lottieView.playAnimation();
                    // WAV mode is set on the shared recorder before start; frames still arrive
                    // through frameListener because bindRecordCallbacks attaches it.
                    recorder.setWavMode(true);
                    String s1 = Environment.getExternalStorageDirectory().getPath() + "/" + getPackageName() + "/plain_msg/";
                    File file1 = new File(s1);
                    if (!file1.exists()) {
                        file1.mkdirs();
                    }

                    // The "W" name becomes both the displayed name and the file name under
                    // plain_msg.
                    recordFileBaseName = "W" + (new SimpleDateFormat("yyyyMMdd_HHmmss")).format(new Date());
                    String outputPath = s1 + recordFileBaseName + ".wav";
                    recordNameView.setText(recordFileBaseName);
                    recorder.setFileCallback(new RecordFileCallback() {
                        @Override
                        public void onFileReady(File file) {
                            // Releases audio focus as soon as the file is reported, whether or not
                            // it is usable.
                            onPlayOrRecordStop(myAudioFocus);
                            if (file == null) {
                                Message.obtain(uiHandler, 1400).sendToTarget();
                            } else {
                                String s = file.getPath();
                                if (TextUtils.isEmpty(s)) {
                                    Message.obtain(uiHandler, 1400).sendToTarget();
                                } else {
                                    String audioLength = FileUtils.getFileInfo(s);
                                    // getFileInfo results "0" and "-1B" count as an empty file: it
                                    // is deleted and message 1400 shows the failure text.
                                    if (!"0".equals(audioLength) && !"-1B".equals(audioLength)) {
                                        // Uses recordStopMs, which stopRecording sets before
                                        // stopping the recorder.
                                        long recordMs = recordStopMs - recordStartMs;
                                        LocalWavFile record = new LocalWavFile();
                                        // A random UUID without dashes, 32 hex characters,
                                        // identifies the record.
                                        String uuid = UUID.randomUUID().toString().replaceAll("-", "");

                                        record.setPath(file.getPath());
                                        record.setName(FileUtils.getFileName(file.getPath()));


                                        String nowTime = LocalDateTime.now().format(dateTimeFormatter);
                                        String nowDate = LocalDateTime.now().format(dateFormatter);

                                        record.setUuid(uuid)
                                                .setDuration(recordMs)
                                                .setTime(nowTime)
                                                .setSend_to(-1)
                                                .setDate(nowDate);
                                        // Cipher metadata is copied from the shared AppMessage
                                        // state. Type "4" stores the meeting name, or
                                        // AppConstants.deviceGroupKey when that name is empty.
                                        record.setCipher_uuid(AppMessage.cipherUuid).setCipher_content(AppMessage.cipherContent);
                                        record.setCipher_type(AppMessage.cipherType);
                                        if (("4").equals(AppMessage.cipherType)) {
                                            record.setCipher_content(TextUtils.isEmpty(AppMessage.state.meetingName) ? AppConstants.deviceGroupKey : AppMessage.state.meetingName);
                                        }

                                        record.save();
                                        wavFile = record;
                                        // Same bookkeeping call as the gdv save, tagged "wav".
                                        CipherFileUtils.recordSeedUsage(AppMessage.cipherContent, "wav");

                                        return;
                                    } else {
                                        FileUtils.deleteFile(s);
                                        Message.obtain(uiHandler, 1400).sendToTarget();
                                    }
                                }
                            }
                        }
                    });

                    LogHelper.logInfo("启动录音机:执行录音:" + TimeFormatter.now());
                    recorder.start(outputPath, true);
                    recordStartMs = System.currentTimeMillis();
                    startElapsedTimer();
                }
            }

            /**
             * Matched only when connected and the result says matched. A null deviceInfo counts as
             * matched; otherwise both isDeviceOut and isDeviceIn must be true, so out true and in
             * false gives false.
             */
            public final void onDeviceMatch(DeviceMatchResult deviceMatchResult) {
                try {
                    if (deviceConnected && deviceMatchResult.matched) {

                        IODeviceInfo v = deviceMatchResult.deviceInfo;
                        if (v == null) {
                            deviceMatched = true;
                        } else {
                            boolean deviceOut = v.isDeviceOut;
                            boolean deviceIn = v.isDeviceIn;
                            deviceMatched = deviceOut && deviceIn;
                        }

                    } else {
                        deviceMatched = false;
                    }
                } catch (Exception e) {
                    LogHelper.logError(e);
                }
            }

            /**
             * Same matching rule as onDeviceMatch but read directly from the headset manager, and
             * deviceMatched does not depend on deviceConnected here.
             */
            public final void refreshDeviceStatus() {
                deviceConnected = DeviceAddress.isConnected();
                DeviceMatchResult result = BluetoothHeadsetManager.getInstance(this).getConnectedDevice();
                if (result != null && result.matched) {
                    IODeviceInfo v = result.deviceInfo;
                    if (v != null) {

                        boolean deviceOut = v.isDeviceOut;
                        boolean deviceIn = v.isDeviceIn;

                        if (!deviceOut || !deviceIn) {
                            deviceMatched = false;
                        } else {
                            deviceMatched = true;
                        }

                    } else {
                        deviceMatched = true;
                    }

                } else {
                    deviceMatched = false;
                }

            }


            /**
             * Configures the shared recorder once in initViews, before any start.
             */
            public final void initRecorder() {
                recorder.init(this, false);
                recorder.setFormat(com.sd.quantum.ble.recorder.RecorderConfig.AudioFormat.WAV);
            }


            /**
             * Stops whichever player the current mode uses, matching playRecordedFile.
             */
            public final void stopPlaybackService() {
                if ("gdv".equals(recordType)) {
                    VoicePlayerController.getInstance(this).stop();
                } else {
                    WavPlayer.getInstance(this).stop();
                }
            }

            /**
             * Parses the code as milliseconds; non-numeric input, including null, gives "". The
             * English or default table is searched for an entry whose getMilliseconds() equals it
             * exactly; no match gives "".
             */
            public final String getLimitNameByCode(String s) {
                long limitStatus = 0;

                try {
                    limitStatus = Long.parseLong(s);
                } catch (NumberFormatException exception) {
                    return "";
                }

                if (LocaleUtils.isEnglish(this)) {
                    LimitTimeEn[] values = LimitTimeEn.getValues();
                    int length = values.length;

                    for (int i = 0; i < length; ++i) {
                        LimitTimeEn type = values[i];
                        if (limitStatus == type.getMilliseconds()) {
                            return type.getName();
                        }
                    }
                } else {
                    LimitTime[] values = LimitTime.getValues();
                    int length = values.length;

                    for (int i = 0; i < length; ++i) {
                        LimitTime type = values[i];
                        if (limitStatus == type.getMilliseconds()) {
                            return type.getName();
                        }
                    }
                }

                return "";
            }

            /**
             * Sends the limit to the server with a random request id. Success is shown as code
             * "200" with an empty message, and errors are shown too, both as a tip on the UI
             * thread.
             */
            public final void appendLimitRecord(String groupKeyId, String limitCode, String limitName) {
                AppendLimitRequestData requestData = new AppendLimitRequestData(groupKeyId, limitCode, limitName);
                String account = SettingsHelper.getAccountToken(this);

                String reqId = UUID.randomUUID().toString().replaceAll("-", "");

                AppendLimitClient.requestAppendLimit(new AppendLimitRequest(reqId, account, requestData), new AppendLimitClient.AppendLimitCallback() {
                    @Override
                    public void onSuccess(AppendLimitResponseData result) {
                        onError("200", "");
                    }

                    @Override
                    public void onError(String responseCode, String responseMessage) {
                        try {
                            runOnUiThread(() -> {
                                String limitText = "AppendLimit:" + responseCode + "\nmsg:" + responseMessage + "\ninfo:" + DeviceImageMapper.getModelImage(responseCode);
                                showTipMessage(limitText);
                            });
                        } catch (Exception ex) {
                        }

                    }
                });


            }


            /**
             * Set by shareRecord and cleared when a new recording starts; while true,
             * togglePlayback keeps the record instead of deleting it.
             */
            public boolean shareRequested = false;

            /**
             * When idle it clears an unshared record and starts. While playing it stops the player
             * after 100 ms and starts after 1200 ms, leaving time for the player to stop.
             */
            public final void onStopClick() {
                if (!playing) {
                    togglePlayback(false);
                    startRecording();
                } else {
                    uiHandler.postDelayed(this::stopPlaybackAndReset, 100);
                    uiHandler.postDelayed(this::startRecordingNow, 1200);
                }

            }

            /**
             * Ignored while recording or playing; otherwise renames the record of the current
             * mode.
             */
            public final void onRenameClick() {
                if (recording || playing) {
                    return;
                }

                if (wavFile == null && voiceFile == null) {
                    showMessage(AppConstants.noRecord, false);
                    return;
                }

                if ("gdv".equals(recordType)) {
                    showRenameDialog("gdv", voiceFile);
                } else {
                    showRenameDialog("wav", wavFile);
                }
            }

            /**
             * Nothing is saved when no frames arrived or the session lasted under 1000 ms. The
             * header is a fixed prefix and a sign type, "0001" plain or "0002" encrypted;
             * encrypted files add groupKeyId, a limit type, four hex count digits and
             * limitNameHex. The audio follows as hex: frames of 3 and 2 bytes give 10 hex
             * characters.
             */
            public final synchronized void saveRecording() {

                if (elapsedList != null && elapsedList.size() != 0) {
                    long millis = recordStopMs - recordStartMs;
                    if (millis < 1000L) {
                        showMessage(recordTooShortText, false);

                    } else {
                        String signType = encrypted ? "0002" : "0001";
                        StringBuilder headerBuilder = new StringBuilder();
                        headerBuilder.append("2E676476").append(signType);
                        if (encrypted) {
                            headerBuilder.append(groupKeyId);
                            String limit = limitType == 1 ? "0001" : "0002";
                            headerBuilder.append(limit)
                                    .append(String.format("%04X", limitCount & 0xFFFF))
                                    .append(limitNameHex);
                        }

                        byte[] audioBytes = new byte[0];

                        // Frames are joined in arrival order; a frame whose concat throws is
                        // skipped and the rest are kept.
                        for (AudioFrame item : elapsedList) {
                            try {
                                audioBytes = ByteUtils.concat(audioBytes, item.data);
                            } catch (Exception ee) {

                            }
                        }


                        String content = headerBuilder.toString() + ByteUtil.bytes2HexString(audioBytes);

                        String containerPath = Environment.getExternalStorageDirectory().getPath() + "/" + getPackageName() + "/encrypt_msg/";
                        String fileName = recordFileBaseName + ".gdv";
                        String fullPath = containerPath + "/" + fileName;
                        String createTime = LocalDateTime.now().format(dateTimeFormatter);
                        String date = LocalDateTime.now().format(dateFormatter);
                        // The whole header and hex body are written as one text file named after
                        // the "V" base name.
                        boolean saved = FileUtils.writeFile(containerPath, fileName, content);
                        // The append-limit request is sent for every encrypted recording that
                        // reaches this point, whether or not the write succeeded.
                        if (encrypted) {
                            appendLimitRecord(groupKeyId, "" + limitCount, limitTime);
                        }

                        if (saved) {
                            LocalVoiceFile record = new LocalVoiceFile();
                            String uuid = UUID.randomUUID().toString().replaceAll("-", "");

                            record.setUuid(uuid)
                                    .setDuration(millis)
                                    .setTime(createTime)
                                    .setName(fileName)
                                    .setPath(fullPath)
                                    .setSend_to(-1)
                                    .setDate(date);
                            record.setCipher_uuid(AppMessage.cipherUuid).setCipher_content(AppMessage.cipherContent);
                            record.setCipher_type(AppMessage.cipherType);
                            if (("4").equals(AppMessage.cipherType)) {
                                record.setCipher_content(TextUtils.isEmpty(AppMessage.state.meetingName) ? AppConstants.deviceGroupKey : AppMessage.state.meetingName);
                            }


                            // limit_time holds a readable name only for duration limits; other
                            // types store "".
                            if (limitType == 2) {
                                record.setLimit_time(getLimitNameByCode(limitNameMark));
                            } else {
                                record.setLimit_time("");
                            }

                            record.setLimit_count("" + limitCount);
                            record.setLimit_type("" + limitType);
                            record.save();
                            voiceFile = record;
                            CipherFileUtils.recordSeedUsage(AppMessage.cipherContent, "gdv");
                            // The saved duration in milliseconds is reported with a success or
                            // failure status.
                            ReportAction.report(this, new ReportData("1002", "" + millis), "success");
                        } else {
                            showMessage(AppConstants.saveFailed, true);
                            ReportAction.report(this, new ReportData("1002", "" + millis), "failed");
                        }
                    }
                } else {
                    showMessage(recordFailedText, false);

                }

            }

            /**
             * Sends the key serial, the key cipher and the session key hash from the response to
             * the earbuds. Nothing is sent when no controller is present.
             */
            public final void setGroupKey(GroupKeyGetResponseData groupKeyGetResponseData) {
                EarbudController earbuds = EventBus.getQtilManager().getEarbudController();
                if (earbuds != null) {

                    earbuds.setOperationListener(null);
                    earbuds.sendPairingInfo(1,
                            groupKeyGetResponseData.getDec_key_sn(),
                            groupKeyGetResponseData.getGroup_key_cipher(),
                            groupKeyGetResponseData.getSession_key_hash());
                }

            }

            /**
             * Called after every accepted click and at the end of initViews, so clicks within the
             * next 2000 ms are ignored.
             */
            public final void disableClicksTemporarily() {
                clickEnabled3 = false;
                uiHandler.postDelayed(this::enableClicks, 2000);
            }

            /**
             * Replaces any running timer. The first tick comes after 500 ms, then one every 20 ms,
             * each posting message 200 with elapsed milliseconds. A tick 1500 ms after start shows
             * 1500; from 60000 on every tick also posts 300 until stopRecording cancels the timer.
             */
            public final void startElapsedTimer() {
                cancelElapsedTimer();
                elapsedTimer = new Timer();
                elapsedTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        long value = System.currentTimeMillis() - recordStartMs;
                        elapsedMs = Math.min(value, 60000L);
                        // The cast is lossless because the value was capped at 60000 just above.
                        Message.obtain(uiHandler, 200, (int) elapsedMs, (int) elapsedMs).sendToTarget();
                        // Recording is capped at one minute.
                        if (elapsedMs >= 60000L) {
                            Message.obtain(uiHandler, 300).sendToTarget();
                        }
                    }
                };

                Timer timer = elapsedTimer;
                TimerTask utTimerTask = elapsedTimerTask;
                timer.schedule(utTimerTask, 500L, 20L);
            }

            /**
             * Marks the record as sent (send_to 1, new records use -1) and saves it before opening
             * the share sheet; shareRequested protects it from the delete in togglePlayback.
             */
            public final void shareRecord() {

                if (wavFile == null && voiceFile == null) {
                    showMessage(AppConstants.noRecord, false);
                } else {
                    shareRequested = true;
                    if ("gdv".equals(recordType)) {
                        LocalVoiceFile record = voiceFile;
                        if (record != null) {
                            record.setSend_to(1).save();
                            ShareUtils.shareVoiceFile(this, voiceFile.getPath(), "", null);
                        }
                    } else {
                        LocalWavFile audioRecord = wavFile;
                        if (audioRecord != null) {
                            audioRecord.setSend_to(1).save();
                            ShareUtils.shareVoiceFile(this, wavFile.getPath(), "", null);
                        }
                    }

                }

            }

            /**
             * The order matters: views are found before setupRecordMode writes to limitView, the
             * recorder is configured before startRecording, and listeners are registered before
             * the start chain waits on them. A valid intent starts recording at once.
             */
            @Override
            public void initViews() {
                super.initViews();
                setStatusBarColor2(Color.WHITE);
                setContentView(R.layout.v5_activity_record);
                waveView = (V5WaveView) findViewById(R.id.waveView);
                lottieView = (HandlerLottieView) findViewById(R.id.lavRecord);
                timeView = (TextView) findViewById(R.id.tvTime);
                recordingPanel = (View) findViewById(R.id.recordingPanel);
                limitView = (TextView) findViewById(R.id.tvLimit);
                playbackControls = (View) findViewById(R.id.playbackControls);
                voiceProgress = (V5VoiceProgress) findViewById(R.id.progressBar);
                stopButton = (TextView) findViewById(R.id.tvStop);
                previewButton = (ImageView) findViewById(R.id.btnPreview);
                playButton = (ImageView) findViewById(R.id.btnPlay);
                shareButton = (ImageView) findViewById(R.id.btnShare);
                recordNameView = (TextView) findViewById(R.id.tvName);
                tipView = (TextView) findViewById(R.id.tvTip);
                System.currentTimeMillis();
                findViewById(R.id.btnRename).setOnClickListener(this);
                findViewById(R.id.ivBack).setOnClickListener(this);
                previewButton.setOnClickListener(this);
                shareButton.setOnClickListener(this);
                stopButton.setOnClickListener(this);
                playButton.setOnClickListener(this);
                lottieView.setLoop(true);
                lottieView.setAnimationDuration(2200);
                loadStrings();
                // Connection start and stop events arrive here as message 400; onDestroy
                // unsubscribes the same listener.
                EventBus.getPublicationManager().subscribe(recordStateListener);
                BluetoothHeadsetManager.getInstance(this).setConnectionListener(1, deviceStatusListener);
                boolean hasParams = setupRecordMode();
                initRecorder();

                if (hasParams) {
                    refreshDeviceStatus();
                    startRecording();
                } else {
                    showMessage(AppConstants.invalidParams, false);
                }

                disableClicksTemporarily();
            }

            /**
             * Returns false when the intent is missing or its type is empty or unknown. The
             * assignment inside the condition stores recordType even for an unknown value.
             */
            public final boolean setupRecordMode() {
                deviceConnected = DeviceAddress.isConnected();
                Intent intent = getIntent();
                if (intent != null && !TextUtils.isEmpty(recordType = intent.getStringExtra("record_type"))) {
                    if ("gdv".equals(recordType)) {
                        limitType = intent.getIntExtra("limit_type", 0);
                        limitCount = intent.getIntExtra("limit_count", -1);
                        limitTime = intent.getStringExtra("limit_time");
                        limitNameHex = intent.getStringExtra("limit_name_hex");
                        limitNameMark = intent.getStringExtra("limit_name_mark");
                        String firstLinePrefix = AppConstants.limitLabel + ": ";
                        String deviceModelText = TimeFormatter.getDeviceModelText();
                        String equipedKey = AppMessage.cipherName;
                        // Cipher type "1" also writes the default key name back to
                        // AppMessage.cipherName.
                        if (("1").equals(AppMessage.cipherType)) {
                            equipedKey = AppConstants.defaultKeyName;
                            AppMessage.cipherName = AppConstants.defaultKeyName;
                        } else if (("4").equals(AppMessage.cipherType)) {
                            equipedKey = AppConstants.deviceGroupKey;
                            if (!TextUtils.isEmpty(AppMessage.state.meetingName)) {
                                equipedKey = AppMessage.state.meetingName;
                            }
                        }

                        // When disconnected, the key name is replaced by the not-connected text.
                        equipedKey = deviceConnected ? equipedKey : AppConstants.deviceNotConnected;

                        equipedKey = StringResolver.get(this, R.string.noKeyWithParams, "使用的密码：") + equipedKey;
                        int restrictionType = limitType;
                        String limitText = "";
                        if (restrictionType == 0) {
                            limitText = firstLinePrefix + AppConstants.noLimit;
                        } else if (1 == restrictionType) {
                            limitText = firstLinePrefix + limitCount + ordinalSuffix;
                            limitView.setVisibility(View.VISIBLE);
                        } else if (2 == restrictionType) {
                            limitText = firstLinePrefix + getLimitNameByCode(limitNameMark);
                            limitView.setVisibility(View.VISIBLE);
                        } else {
                            limitView.setVisibility(View.GONE);
                            limitText = firstLinePrefix + AppConstants.unknownLimit;
                        }

                        String deviceNameAndKeyText = deviceModelText + "  |  " + equipedKey;
                        // With no limit the label is plain text; otherwise SpannableTextBinder
                        // shows the device and key part followed by the limit text.
                        if (limitType == 0) {
                            limitView.setText(deviceNameAndKeyText);
                        } else {

                            String firstLineSuffix = deviceModelText + "  |  " + equipedKey + "  |  ";
                            SpannableTextBinder.bind(this, limitView, true, new String[]{firstLineSuffix, limitText}, null);
                        }

                        return true;
                    } else if ("wav".equals(recordType)) {
                        String recordDateAndTime = TimeFormatter.now();
                        limitView.setText(recordDateAndTime);
                        return true;
                    }
                }
                return false;
            }


            /**
             * Safe to call from player and file callback threads, because the layout change is
             * posted to the UI thread.
             */
            public final void updateRecordState(final boolean changeTips, final boolean isPlay) {

                runOnUiThread(() -> {
                    updateRecordUi(changeTips, isPlay);
                });
            }

            /**
             * The back press is swallowed while recording, so leaving requires stopping first.
             */
            @Override
            public void onBackPressed() {
                if (!recording) {
                    super.onBackPressed();
                }
            }

            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
            }

            /**
             * Dispatches clicks from the views registered in initViews; the guard and the 2000 ms
             * lock apply to all of them.
             */
            @Override
            public void onOtherClick(View view, int id) {
                if (!clickEnabled3) {
                    return;
                }

                disableClicksTemporarily();
                if (id == R.id.ivBack) {
                    finishOrStopRecording();
                } else if (id == R.id.tvStop) {
                    onStopClick();
                } else if (id == R.id.btnRename) {
                    onRenameClick();
                } else if (id == R.id.btnPlay) {
                    onRecordButtonClick();
                } else if (id == R.id.btnPreview) {
                    togglePlayback(true);
                } else if (id == R.id.btnShare) {
                    shareRecord();
                }

            }

            /**
             * While recording it stops. With a saved record it toggles playback of that record;
             * with none it starts a new recording through onStopClick.
             */
            public final void onRecordButtonClick() {
                if (recording) {
                    stopRecording();
                } else {
                    boolean hasRecord = false;
                    if ("gdv".equals(recordType)) {
                        if (voiceFile != null) {
                            hasRecord = true;
                        }
                    } else if ("wav".equals(recordType)) {
                        if (wavFile != null) {
                            hasRecord = true;
                        }
                    }
                    if (hasRecord) {
                        if (playing) {
                            updateRecordState(false, false);
                            stopPlaybackService();
                        } else {
                            // Switches to the playing layout first; the playing flag itself is set
                            // when the player reports event 1 or 6.
                            updateRecordState(false, true);
                            resumeOrStartRecording();
                        }
                    } else {
                        onStopClick();
                    }


                }
            }

            /**
             * Plays the saved record; if stopRecording ran less than 1200 ms ago it shows the
             * loading state and retries after the window.
             */
            public final void resumeOrStartRecording() {
                if (playing) {
                    return;
                }

                if (stopSettled) {
                    playRecordedFile();
                } else {
                    startActivityWithRecord(this, AppConstants.loading, false, false);
                    uiHandler.postDelayed(this::resumePlayback, 1200);
                }
            }

            /**
             * Sets maxDurationMs before play so progress events can be scaled.
             */
            public final void playRecordedFile() {
                if ("gdv".equals(recordType)) {
                    LocalVoiceFile record = voiceFile;
                    if (record != null) {
                        maxDurationMs = record.getDuration();
                        VoicePlayerController.getInstance(this).play(voiceFile.getPath(), true, playbackListener);
                    }
                } else {
                    LocalWavFile record = wavFile;
                    if (record != null) {
                        maxDurationMs = record.getDuration();
                        WavPlayer.getInstance(this).play(wavFile.getPath(), true, playbackListener);
                    }
                }
            }

            /**
             * Replaces the default texts with localized resources; must run before any of those
             * texts are shown.
             */
            public final void loadStrings() {
                recordingText = getString(R.string.rec_state_recording);
                recordFailedText = getString(R.string.rec_state_save_fail);
                recordTooShortText = getString(R.string.rec_state_time_short);
                bluetoothAbnormalText = getString(R.string.rec_state_bt_bad);
                getString(R.string.rec_state_playing);
                ordinalSuffix = getString(R.string.common_times_for_number);
                sharedText = getString(R.string.share_complete_delete_from_list);
            }

            /**
             * After confirmation the record is deleted with a message and the page closes 500 ms
             * later.
             */
            public void showExitConfirm() {
                ConfirmDialog.showConfirmDialog(this, AppConstants.confirmDelete, new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        deleteRecordFile(true);
                        uiHandler.postDelayed(() -> finishActivity(), 500);
                    }

                    private void finishActivity() {
                        finish();
                    }
                });


            }

            /**
             * Shows the tip on the UI thread and hides it again after 3000 ms.
             */
            public final void showTipMessage(String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (tipView != null) {
                            tipView.setText(message);
                            tipView.setVisibility(View.VISIBLE);
                        }
                        try {
                            new Handler().postDelayed(() -> tipView.setVisibility(View.GONE), 3000L);
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onDestroy() {
                super.onDestroy();

                try {
                    EventBus.getPublicationManager().unsubscribe(recordStateListener);
                } catch (Exception e) {
                    LogHelper.logError(e);
                }

            }

            /**
             * Leaving the foreground stops recording, which saves a gdv session, and stops
             * playback.
             */
            @Override
            public void onPause() {
                super.onPause();
                stopRecording();
                if (playing) {
                    stopPlaybackService();
                }
                resumed = false;

            }

            @Override
            public void onResume() {
                super.onResume();
                resumed = true;
            }


            /**
             * Turns connection start and stop into message 400 so deviceConnected changes on the
             * main thread.
             */
            public EmptyEarbudListener recordStateListener = new EmptyEarbudListener() {
                @Override
                public void onStart() {
                    Message.obtain(uiHandler, 400, Boolean.TRUE).sendToTarget();
                }

                @Override
                public void onStop() {
                    Message.obtain(uiHandler, 400, Boolean.FALSE).sendToTarget();
                }
            };

            /**
             * Frames are kept only while recording, so bytes arriving after stopRecording do not
             * reach the saved file.
             */
            public DataListener frameListener = new DataListener() {
                @Override
                public void onBytes(byte[] data) {
                    if (recording) {
                        AudioFrame item = new AudioFrame();
                        item.data = data;
                        elapsedList.add(item);
                    }
                }
            };
            /**
             * Receives the headset channel state and passes it to onHeadsetEvent on the UI thread.
             */
            public final VoiceStatusListener permissionCallback = (channel, state) -> runOnUiThread(() -> onHeadsetEvent(channel, state));


        }
