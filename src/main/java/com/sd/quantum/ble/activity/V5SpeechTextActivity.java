/*
 * Records speech through SpeechRecordServiceV3, shows live transcript items in a list, times the
 * session, and on stop saves the audio and transcript as a LocalSpeechText row. That row can then
 * be played, copied, shared, summarized or renamed. initViews wires the views and clicks, sends
 * earbud settings, starts recording after 300 ms and registers a phone-state receiver that pauses
 * on ringing and resumes on idle. Session state lives in isRecording, isPaused, pausedDuration and
 * durationMillis. A scheduled executor advances durationMillis every 100 ms and writes progress
 * into the temp record the service hands back, while playback events from AudioPlayer reach the UI
 * through uiHandler.
 */
package com.sd.quantum.ble.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sd.quantum.ble.service.SpeechRecordServiceV3;
import com.sd.quantum.ble.stt.model.QSTextItem;
import com.sd.quantum.ble.stt.model.QSpeechTextPool;
import com.sd.quantum.ble.stt.model.SpeechTxtJson;
import com.sd.quantum.ble.table.LocalSpeechTemp;
import com.sd.quantum.ble.table.LocalSpeechText;
import com.sd.quantum.ble.widget.V5WaveView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.AiAssistantGate;
import unnamed.TimeFormatter;
import unnamed.AppConfig;
import unnamed.RecordingNameUtils;
import unnamed.StoragePaths;
import unnamed.SpeechTextFiles;
import unnamed.EarbudController;
import unnamed.TextListener;
import unnamed.LogHelper;
import unnamed.TextItemListener;
import unnamed.AudioPlayer;
import unnamed.EventBus;
import unnamed.TranscriptWriter;
import unnamed.MessageIds;
import unnamed.SpeechRecorder;
import unnamed.ShareUtils;
import unnamed.ConfirmDialog;
import unnamed.BluetoothChecks;
import unnamed.TranscriptAdapter;
import unnamed.SpeechCallback;
import unnamed.SummaryHelper;
import unnamed.Scheduler;
import unnamed.FileUtils;
import unnamed.SpeechSummarizer;
import unnamed.RecordFlags;
import unnamed.SettingsHelper;
import unnamed.ClipboardUtil;

/**
 * V5录音转文字页面
 * <p>
 * 功能：
 * 1. 暂停/恢复时操作SpeechRecordServiceV3
 * 2. 监听来电状态，来电时自动暂停录音，挂断后自动恢复
 * 3. 暂停时WaveView动画停止，恢复时动画重启
 */
public class V5SpeechTextActivity extends BaseActivity {

    public ListView listView;
    public TextView callButton;
    public TextView summaryButton;
    public TextView copyButton;
    public View voiceIndicator;
    public V5WaveView waveView;

    // UI相关
    public View savePanel;
    public TextView titleText;
    public TextView timeText;
    public TextView recordButton;
    public TextView statusText;
    public View hintPanel;
    public View stopPanel;

    public String startLabel = "开始";
    public String finishLabel = "完成";

    // 录音计时
    public ScheduledExecutorService timerExecutor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Elapsed recording time in milliseconds, advanced by 100 on each timer tick from the executor
     * thread and seeded from pausedDuration by startTimer.
     */
    public int durationMillis = 0;
    public LocalSpeechText currentRecord = null;

    public boolean isRecording = false;
    public boolean isPaused = false;
    /**
     * Snapshot of durationMillis taken by pauseRecording; resumeRecording passes it to the service
     * and startTimer, and stop or restart resets it to 0.
     */
    public int pausedDuration = 0;

    // 标签
    public String recordingLabel = "录制中";
    public String dialLabel = "回拨";
    public String stopLabel = "停止";

    /**
     * Supplied by the service through tempListener; saveProgress overwrites it on every tick and
     * stopRecording deletes it once the final record is built.
     */
    public LocalSpeechTemp tempRecord = null;

    // 音量相关
    public boolean hasVolumeOverride = false;
    /**
     * Earbud limit to restore in stopRecording; it only holds a real value when hasVolumeOverride
     * was set by initVolume, because AppConfig.limit differed from 16.
     */
    public int savedVolume = 16;

    // 播放状态
    public boolean isBusy = false;
    /**
     * Path of the last saved recording, set in stopRecording and used for playback and sharing.
     */
    public String filePath = "";
    public String fileName = "";
    public String createTime = "";
    public String stateLabel = "";

    public boolean aiAssistantEnabled = false;
    public boolean hasSavedRecord = false;
    /**
     * Click debounce flag: onClick clears it and a scheduled task sets it again after 1000 ms.
     */
    public boolean clickEnabled = true;

    // 电话状态监听
    public CallStateReceiver callStateReceiver;

    public TranscriptAdapter adapter = null;

    /**
     * Playback events from messageSender land here on the main thread. Code 1 marks playback busy
     * and shows stopLabel, code 2 undoes that, code 3 treats arg2 as milliseconds for
     * updateTimeDisplay, code 5 shows obj as a toast, and other codes are ignored.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    isBusy = true;
                    callButton.setText(stopLabel);
                    waveView.startAnimation();
                    break;
                case 2:
                    isBusy = false;
                    callButton.setText(dialLabel);
                    waveView.restartAnimation();
                    break;
                case 3:
                    updateTimeDisplay(msg.arg2);
                    break;
                case 5:
                    showToast((String) msg.obj, false);
                    break;
            }
        }
    };

    public final SpeechCallback recordStateListener = new SpeechCallback() {
        @Override
        public void onStatus(boolean silent, int level, String text) {
            if (voiceIndicator != null) {
                // The indicator shows only when all three hold: a session is active, it is not
                // paused, and the service reports non-silent audio. The value is worked out on the
                // callback's thread and applied on the UI thread.
                int visibility = (V5SpeechTextActivity.this.isRecording
                        && !silent
                        && !V5SpeechTextActivity.this.isPaused) ? View.VISIBLE : View.GONE;
                runOnUiThread(() -> setIndicatorVisibility(visibility));
            }
        }

        private void setIndicatorVisibility(int visibility) {
            voiceIndicator.setVisibility(visibility);
        }
    };

    public TextItemListener speechTextListener = new TextItemListener() {
        @Override
        public void onTextItem(QSTextItem textItem) {
            // Items that arrive when isRecording is false are dropped, including those that come
            // after stop or before startRecording sets the flag.
            if (!isRecording) return;
            String txt = textItem.txt != null ? textItem.txt : "";
            if (TextUtils.isEmpty(txt.trim())) return;

            // QSpeechTextPool turns the single item into the rows to append, and it also keeps the
            // pool that stopRecording and saveProgress later read as JSON.
            List items = QSpeechTextPool.handleItemList(textItem);
            runOnUiThread(() -> appendItems(items));
        }

        private void appendItems(List items) {
            adapter.addItems(items);
            // Scrolling is posted so that it runs after the list has taken in the new rows, and
            // the last row is then selected.
            listView.post(() -> scrollToBottom());
        }

        private void scrollToBottom() {
            listView.setSelection(adapter.getCount() - 1);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing false still saves an active session, only without the discard path; when nothing
        // is recording, the call returns at once.
        stopRecording(false);
        if (callStateReceiver != null) {
            // Pairs with registerCallReceiver in initViews.
            unregisterReceiver(callStateReceiver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback does not continue once the screen leaves the foreground.
        AudioPlayer.stop();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored during a session and after a record exists. Leaving then goes through
        // handleBackPressed, the rename flow in speakText, or discarding, which clears
        // currentRecord before calling back.
        if (isRecording || currentRecord != null) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void initViews() {
        super.initViews();
        setContentView(2131558490);

        listView = (ListView) findViewById(2131362361);
        callButton = (TextView) findViewById(2131362904);
        summaryButton = (TextView) findViewById(2131362901);
        copyButton = (TextView) findViewById(2131362715);
        voiceIndicator = (View) findViewById(2131362995);
        waveView = (V5WaveView) findViewById(2131362591);
        // Keeps the display awake for as long as the wave view is shown.
        waveView.setKeepScreenOn(true);

        savePanel = (View) findViewById(2131362309);
        titleText = (TextView) findViewById(2131362866);
        timeText = (TextView) findViewById(2131362739);
        recordButton = (TextView) findViewById(2131362902);
        statusText = (TextView) findViewById(2131362903);
        hintPanel = (View) findViewById(2131362509);
        stopPanel = findViewById(2131362993);

        adapter = new TranscriptAdapter(this, new ArrayList<>());
        listView.setAdapter(adapter);

        // Each of these views routes to onClick, which dispatches on the view id.
        findViewById(2131362174).setOnClickListener(this);
        findViewById(2131362243).setOnClickListener(this);
        findViewById(2131362234).setOnClickListener(this);
        findViewById(2131362316).setOnClickListener(this);
        findViewById(2131362311).setOnClickListener(this);
        findViewById(2131362897).setOnClickListener(this);
        copyButton.setOnClickListener(this);

        // Resource strings replace the inline defaults before callButton gets its first text.
        recordingLabel = getString(2131756012);
        dialLabel = getString(2131756011);
        stopLabel = getString(2131756013);
        callButton.setText(dialLabel);

        callButton.setOnClickListener(this);
        statusText.setOnClickListener(this);
        summaryButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);

        loadLabels();

        initVolume();
        // Recording starts 300 ms after setup, and the start still goes through the permission
        // check.
        uiHandler.postDelayed(() -> startRecordingIfAllowed(), 300);

        // The gate reports asynchronously, and updateViews shows summaryButton only once this flag
        // is true.
        AiAssistantGate.check(this, "ai_assistant",
                value -> setAiAssistant(value));

        // 注册电话状态监听
        registerCallReceiver();

        // 请求电话权限
        requestPhonePermission();
    }

    private void setAiAssistant(boolean enabled) {
        aiAssistantEnabled = enabled;
    }

    public final void loadLabels() {
        // These two labels become the record button's text when idle and during a session.
        startLabel = getString(2131756214);
        finishLabel = getString(2131756209);
        getString(2131756213);
        getString(2131756212);
    }

    @Override
    public void onClick(View view) {
        // 防止短时间内重复点击
        if (!clickEnabled) return;
        clickEnabled = false;
        Scheduler.scheduleDelayed(1000, () -> enableClick());

        switch (view.getId()) {
            case 2131362174:
                handleBackPressed();
                break;
            case 2131362243:
                requestRecordPermission();
                break;
            case 2131362234:
                speakText();
                break;
            case 2131362316:
                shareText();
                break;
            case 2131362311:
                scheduleStart();
                break;
            case 2131362897:
                pauseService();
                break;
            case 2131362901:
                summarize();
                break;
            case 2131362902:
                // The same button ends and saves a session when recording, and starts a new one
                // otherwise.
                if (isRecording) {
                    stopRecording(true);
                } else {
                    startRecordingIfAllowed();
                }
                break;
            case 2131362903:
                // Toggles between pause and resume. The phone receiver also calls resume on idle,
                // so an idle broadcast resumes a pause made here too.
                if (isPaused) {
                    resumeRecording();
                } else {
                    pauseRecording();
                }
                break;
            case 2131362904:
                toggleCall();
                break;
            case 2131362715:
                copyText();
                break;
        }
    }

    private void handleBack() {
        onBackPressed();
    }

    private void enableClick() {
        clickEnabled = true;
    }

    public static void onPermissionResult(Boolean result) {
    }

    public final void pauseService() {
        SpeechRecordServiceV3.reconnect();
    }

    public final void shareText() {
        // Sharing works only after a record has been saved, since that is when filePath points at
        // the saved file.
        if (currentRecord != null && filePath != null) {
            ShareUtils.shareVoiceFile(this, filePath, "", null);
        }
    }

    /**
     * Uses SpeechSummarizer output to rename the saved recording. With no record or a blank
     * transcript it just closes after 500 ms. The file is renamed inside its own directory, for
     * example /dir/a.wav becomes /dir/<generated>, and the row is updated only when the rename
     * succeeds. In every case that reaches the summarizer, the page closes 300 ms after the
     * callback.
     */
    public final void speakText() {
        LocalSpeechText record = currentRecord;
        if (record == null) {
            uiHandler.postDelayed(this::finish, 500);
            return;
        }
        String text = record.getStt_text();
        text = text == null ? "" : text;
        if (TextUtils.isEmpty(text.trim())) {
            uiHandler.postDelayed(this::finish, 500);
            return;
        }
        showLoading(this, MessageIds.LOADING, false, false);
        SpeechSummarizer.summarize(this, text, new SpeechSummarizer.SummaryCallback() {
            @Override
            public void onResult(String speechResult) {
                if (!TextUtils.isEmpty(speechResult)) {
                    String generatedName = RecordingNameUtils.buildFileName(speechResult);
                    String path = currentRecord.getPath();
                    String newPath = FileUtils.rename(path, generatedName) ? new File(new File(path).getParentFile(), generatedName).getPath() : "";
                    if (!TextUtils.isEmpty(newPath)) {
                        currentRecord.setName(generatedName).setPath(newPath).save();
                    }
                }
                dismissLoading(true);
                Scheduler.scheduleDelayed(300, new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        });
    }

    public final void copyText() {
        // Exceptions are swallowed, so a copy that fails does nothing visible.
        try {
            if (currentRecord == null) return;
            String text = currentRecord.getStt_text().trim();
            if (TextUtils.isEmpty(text)) return;
            ClipboardUtil.copy(this, text);
        } catch (Exception e) {
        }
    }

    public final void requestRecordPermission() {
        // After confirmation the recording is deleted, a toast is shown and the page goes back
        // after 700 ms.
        ConfirmDialog.showConfirmDialog(this, MessageIds.CONFIRM_DISCARD, () -> discardAndStop());
    }

    private void discardAndStop() {
        discardRecording(true);
    }

    public final void pauseRecording() {
        // The flag is set first so that recordStateListener hides the indicator. The timer stops
        // before durationMillis is captured, so the saved offset matches what the screen last
        // showed.
        isPaused = true;
        stopTimer();
        SpeechRecordServiceV3.pauseRecording();
        pausedDuration = durationMillis;
        updateRecordViews();
    }

    public final void resumeRecording() {
        if (!isPaused) return;
        isPaused = false;
        // The service restarts with the captured offset. startTimer then seeds durationMillis from
        // it: paused at 12300 ms, the next tick reads 12400.
        SpeechRecordServiceV3.startEncrypted(this, SpeechRecorder.create(),
                tempListener, speechTextListener, recordStateListener, pausedDuration);
        startTimer();
        updateRecordViews();
    }

    public final void scheduleStart() {
        timeText.setText("00:00");
        // Waits 100 ms, or 500 ms when playback must be stopped first, before tearing down and
        // starting again.
        int delay = 100;
        if (isBusy) {
            AudioPlayer.stop();
            delay = 500;
        }
        new Handler().postDelayed(() -> restartRecording(), delay);
    }

    private void restartRecording() {
        // Unlike stopRecording, this ends an active session without building or saving a record,
        // and then discards any saved one without a toast.
        if (isRecording) {
            isRecording = false;
            isPaused = false;
            pausedDuration = 0;
            SpeechRecordServiceV3.stopRecording();
            stopTimer();
        }
        discardRecording(false);
        startRecordingIfAllowed();
    }

    public final void discardRecording(boolean showToast) {
        timeText.setText("00:00");
        if (isBusy) {
            AudioPlayer.stop();
        }
        // Removes both the file on disk and its database row.
        if (currentRecord != null) {
            FileUtils.deleteFile(currentRecord.getPath());
            currentRecord.delete();
        }
        hasSavedRecord = false;
        if (showToast) {
            showToast(MessageIds.DISCARDED, false);
        }
        currentRecord = null;
        refreshUi();
        if (showToast) {
            // handleBack goes through onBackPressed, which only leaves when isRecording is false
            // and, since currentRecord was just set to null, no record remains.
            uiHandler.postDelayed(() -> handleBack(), 700);
        }
    }

    public final void requestPhonePermission() {
        // A result of 0 means granted. When the system says a rationale should be shown, the
        // method returns without asking.
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") != 0) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_PHONE_STATE")) {
                return;
            }
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    result -> onPermissionResult(result)).launch("android.permission.READ_PHONE_STATE");
        }
    }

    public final void registerCallReceiver() {
        callStateReceiver = new CallStateReceiver();
        IntentFilter filter = new IntentFilter();
        // A ringing call pauses recording through this receiver, and the broadcast needs
        // READ_PHONE_STATE to carry its state.
        filter.addAction("android.intent.action.PHONE_STATE");
        registerReceiver(callStateReceiver, filter);
    }

    public final void handleBackPressed() {
        if (isRecording) {
            // During a session the page stays open and only shows recordingLabel.
            showToast(recordingLabel, false);
        } else {
            finish();
        }
    }

    public final void startRecordingIfAllowed() {
        // Without the record permission, a toast is shown and no session starts.
        boolean hasPermission = BluetoothChecks.hasRecordPermission(this);
        if (!hasPermission) {
            showToast(MessageIds.NO_PERMISSION, false);
        } else {
            startRecording();
        }
    }

    public class CallStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.intent.action.PHONE_STATE".equals(intent.getAction())) {
                String state = intent.getStringExtra("state");
                String incomingNumber = intent.getStringExtra("incoming_number");
                int phoneState = 0;
                // On IDLE, any pause, including a manual one, is resumed. On RINGING, a session is
                // paused if recording; it is also paused again if already paused, which simply
                // re-captures the unchanged duration.
                if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                    // 挂断后恢复录音
                    if (isPaused) {
                        resumeRecording();
                    }
                } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                    // 来电时暂停录音
                    if (isRecording) {
                        pauseRecording();
                    }
                    phoneState = 1;
                } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                    phoneState = 2;
                }

                if (phoneState == 1) {
                }
            }
        }
    }

    public final void toggleCall() {
        // Plays the saved recording, or stops it when playback is already running.
        if (!isBusy) {
            dialNumber();
        } else {
            AudioPlayer.stop();
        }
    }

    public final void dialNumber() {
        if (isBusy) return;
        // AudioPlayer reports progress through messageSender, which feeds uiHandler.
        AudioPlayer.play(this, filePath, messageSender);
    }

    public AudioPlayer.PlaybackListener messageSender = (messageType, param1, param2) -> {
        postMessage(messageType, param1, param2);
    };

    private void postMessage(int what, int arg1, int arg2) {
        // The message comes from the shared pool and carries only what, arg1 and arg2, with obj
        // left unset.
        Message.obtain(uiHandler, what, arg1, arg2).sendToTarget();
    }

    public TextListener tempListener = new TextListener() {
        @Override
        public void onSpeechTemp(LocalSpeechTemp record) {
            tempRecord = record;
        }
    };

    public final void startRecording() {
        // 设置录音标志
        SettingsHelper.putValue(this, RecordFlags.KEY, true);

        // Clears transcript text left from an earlier session so it is not saved into this one.
        QSpeechTextPool.reset();
        stateLabel = recordingLabel;
        // The generated base name becomes the title during recording and, with ".wav" appended,
        // the saved file name.
        String fileId = SpeechRecorder.newFileBase();
        fileName = fileId + ".wav";
        createTime = TimeFormatter.now();
        titleText.setText(fileId);
        savePanel.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.clear();
        }

        // A fresh start uses startPlain, while resuming after a pause uses startEncrypted with an
        // offset.
        SpeechRecordServiceV3.startPlain(this, SpeechRecorder.create(), tempListener, speechTextListener, recordStateListener);
        startTimer();
        isRecording = true;
        refreshUi();
    }

    public final synchronized void stopRecording(boolean showToast) {
        // A second call, such as from onDestroy after a manual stop or from the time limit,
        // returns here. synchronized keeps two callers from both passing the check.
        if (!isRecording) return;
        pausedDuration = 0;
        isPaused = false;
        // Flags are cleared before the folder check, so even when the folder cannot be made the
        // session ends and later calls return early; in that case no record is saved, but the
        // service and the timer are still stopped.
        isRecording = false;
        voiceIndicator.setVisibility(View.GONE);

        // 清除录音标志
        SettingsHelper.putValue(this, RecordFlags.KEY, false);

        String wavDir = StoragePaths.WAV_DIR;
        File dir = new File(wavDir);
        if (!dir.exists() && !dir.mkdirs()) {
            showToast(MessageIds.FOLDER_FAILED, false);
            LogHelper.logError("保存wav生成文件夹失败");
            SpeechRecordServiceV3.stopRecording();
            stopTimer();
            return;
        }
        String recordFilePath = wavDir + fileName;
        // The recorder's current path is read before the service stops, and it becomes the source
        // the transcript writer reads from.
        String wavPath = SpeechRecorder.currentPath();

        SpeechRecordServiceV3.stopRecording();
        stopTimer();
        if (tempRecord != null) {
            tempRecord.delete();
        }
        showLoading(this, MessageIds.LOADING, false, false);
        // The record is built 200 ms later from the pool snapshot. durationMillis is read before
        // it is reset, and the uuid is a random UUID with its dashes removed.
        Scheduler.scheduleDelayed(200, new Runnable() {
            @Override
            public void run() {
                SpeechTxtJson jsonData = QSpeechTextPool.getSpeechBlockJson();
                String jsonText = jsonData.getJson();
                String sttText = jsonData.getText();
                // Writes the output file at recordFilePath, using the recorder's file and the JSON
                // transcript.
                TranscriptWriter.write(wavPath, recordFilePath, jsonText);
                filePath = recordFilePath;
                LocalSpeechText localSpeechText = new LocalSpeechText();
                localSpeechText.setUuid(UUID.randomUUID().toString().replaceAll("-", ""));
                localSpeechText.setTime(createTime);
                localSpeechText.setPath(filePath);
                localSpeechText.setStt_text(sttText);
                localSpeechText.setJson_text(jsonText);
                localSpeechText.setDuration(durationMillis);
                localSpeechText.setName(fileName);
                localSpeechText.setCreate_time(createTime);
                localSpeechText.setUpdate_time(createTime);
                localSpeechText.save();
                SpeechTextFiles.needsRefresh = true;
                // Marks the saved list for reload and removes the PCM working folder now that the
                // output file exists.
                FileUtils.deleteDirectory(StoragePaths.PCM_DIR);
                currentRecord = localSpeechText;
                QSpeechTextPool.reset();
                // Shows the saved name without its extension, so "abc.wav" becomes "abc".
                stateLabel = fileName.replace(".wav", "");
                dismissLoading(true);
                hasSavedRecord = true;
                durationMillis = 0;
                showToast(MessageIds.SAVED, true);
                refreshUi();
            }
        });
        // The earbud limit is restored right away, without waiting for the delayed save.
        if (hasVolumeOverride) {
            try {
                setVolume(savedVolume);
                AppConfig.limit = savedVolume;
            } catch (Exception e) {
            }
        }
    }

    public final void refreshUi() {
        // Can be called from any thread, because the view updates are posted to the UI thread.
        runOnUiThread(this::updateViews);
    }

    private void updateViews() {
        recordButton.setText(isRecording ? finishLabel : startLabel);
        stopPanel.setVisibility(isRecording ? View.VISIBLE : View.GONE);
        statusText.setText(isPaused ? getString(2131756211) : getString(2131756210));
        titleText.setText(stateLabel);

        // Playback, summary and copy appear only for a saved record outside a session. The summary
        // button is touched only when the AI flag is on, so otherwise it keeps its layout
        // visibility.
        boolean showButtons = hasSavedRecord && !isRecording;
        int buttonVisible = showButtons ? View.VISIBLE : View.GONE;
        callButton.setVisibility(buttonVisible);
        if (aiAssistantEnabled) {
            summaryButton.setVisibility(buttonVisible);
        }
        copyButton.setVisibility(buttonVisible);
        hintPanel.setVisibility(showButtons ? View.GONE : View.VISIBLE);

        if (isRecording) {
            waveView.startAnimation();
        } else {
            waveView.restartAnimation();
        }

        // After a stop, the save panel is shown if a record exists; otherwise the clock reads
        // 00:00.
        if (!isRecording) {
            if (hasSavedRecord) {
                savePanel.setVisibility(View.VISIBLE);
            } else {
                timeText.setText("00:00");
            }
        }
    }

    public final void updateRecordViews() {
        // Used by pause and resume; the wave animation follows the paused state.
        String status = isPaused
                ? getString(2131756211)
                : getString(2131756210);
        statusText.setText(status);

        stateLabel = isPaused
                ? getString(2131756210)
                : getString(2131756012);
        titleText.setText(stateLabel);

        if (isPaused) {
            waveView.restartAnimation();
        } else {
            waveView.startAnimation();
        }
    }

    public final void updateTimeDisplay(int millis) {
        // Shows playback position: the adapter is given the position in milliseconds and the list
        // scrolls to the row it reports.
        if (timeText != null) {
            timeText.setText(TimeFormatter.formatDuration(millis));
        }
        if (adapter != null) {
            adapter.setProgress(millis);
            if (listView != null) {
                listView.smoothScrollToPosition(adapter.getPosition());
            }
        }
    }

    public final void startTimer() {
        // Restarts from the paused offset, which is 0 for a fresh session; the first tick comes
        // after 100 ms and then every 100 ms at a fixed rate.
        durationMillis = 0;
        durationMillis += pausedDuration;
        timerExecutor = Executors.newSingleThreadScheduledExecutor();
        timerExecutor.scheduleAtFixedRate(() -> tickTimer(), 100, 100, TimeUnit.MILLISECONDS);
    }

    public final void stopTimer() {
        if (timerExecutor != null) {
            // shutdownNow stops further ticks, and the null lets startTimer know to build a new
            // executor.
            timerExecutor.shutdownNow();
            timerExecutor = null;
        }
    }

    private void tickTimer() {
        // Runs on the executor thread: the text is formatted there, shown on the UI thread, and
        // progress is saved on this thread.
        durationMillis += 100;
        String timeText = TimeFormatter.formatDuration(durationMillis);
        runOnUiThread(() -> setTimeText(timeText));
        saveProgress();
    }

    private void setTimeText(String timeText) {
        this.timeText.setText(timeText);
        // 录音时长达到上限时自动停止
        if (durationMillis >= 180000000) {
            stopRecording(false);
        }
    }

    public final void saveProgress() {
        // Does nothing until the service has supplied a temp record. Each save replaces the stored
        // JSON with the whole pool snapshot and the current duration.
        if (tempRecord == null) return;
        SpeechTxtJson jsonData = QSpeechTextPool.getSpeechBlockJson();
        tempRecord.setTxt_json(jsonData.getJson())
                .setDuration(durationMillis)
                .save();
    }

    public final void setVolume(int volume) {
        EarbudController audioManager = EventBus.getQtilManager().getEarbudController();
        // Without an earbud controller, nothing is sent.
        if (audioManager != null) {
            audioManager.sendCommandPair(volume, 16);
        }
    }

    public final void initVolume() {
        try {
            EarbudController audioManager = EventBus.getQtilManager().getEarbudController();
            if (audioManager != null) {
                int currentVolume = AppConfig.limit;
                // Only a limit other than 16 is recorded and overridden. The LED mode is sent
                // whenever a controller exists, and any exception leaves the fields as they were
                // set up to that point.
                hasVolumeOverride = currentVolume != 16;
                if (hasVolumeOverride) {
                    savedVolume = currentVolume;
                    audioManager.sendCommand80(16, 16, 0);
                }
                audioManager.setLedMode(16);
            }
        } catch (Exception e) {
        }
    }

    public final void summarize() {
        // Summaries need a saved record and cannot run during a session; an empty transcript only
        // shows a toast.
        if (isRecording || currentRecord == null) return;
        String text = currentRecord.getStt_text();
        if (TextUtils.isEmpty(text)) {
            try {
                showToast(getString(2131756443), false);
            } catch (Exception e) {
            }
            return;
        }
        String existingSummary = currentRecord.getSummary_text();
        // The existing summary is passed along, and the result is stored as summary type 1 with a
        // new update time; save errors are logged, not shown.
        SummaryHelper.summarize(this, currentRecord.getCreate_time(), text, existingSummary,
                new SummaryHelper.Callback() {
                    @Override
                    public void onSummary(String result) {
                        try {
                            if (currentRecord != null) {
                                currentRecord.setSummary_type(1)
                                        .setSummary_text(result)
                                        .setUpdate_time(TimeFormatter.now())
                                        .save();
                            }
                        } catch (Exception e) {
                            LogHelper.logError("总结完成保存异常");
                            LogHelper.logError(e);
                        }
                    }
                });
    }
}
