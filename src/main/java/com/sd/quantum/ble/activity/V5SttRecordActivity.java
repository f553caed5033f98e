/*
 * Runs a live speech-to-text recording screen. It checks the network, starts a recording service,
 * appends transcribed text items to a list as they arrive, and counts elapsed time on a 100 ms
 * timer. On stop it writes the audio with its transcript into a new record, asks for a summary and
 * opens a detail screen. The timer, click handler, phone-state receiver and service callbacks all
 * read and change the same recording, paused and saved flags and the duration and baseDuration
 * counters. A normal run is startRecordingWithCheck, configureRecorder, beginRecording, then timer
 * ticks, then stopRecording(true), the delayed save, recognizeAndSave and openDetail.
 */
package com.sd.quantum.ble.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.service.SpeechRecordServiceV3;
import com.sd.quantum.ble.stt.model.QSTextItem;
import com.sd.quantum.ble.stt.model.QSpeechTextPool;
import com.sd.quantum.ble.stt.model.SpeechTxtJson;
import com.sd.quantum.ble.table.LocalSpeechTemp;
import com.sd.quantum.ble.table.LocalSpeechText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.AppConfig;
import unnamed.AppConstants;
import unnamed.DialogHelper;
import unnamed.EarbudController;
import unnamed.EventBus;
import unnamed.TextItemListener;
import unnamed.FileUtils;
import unnamed.LogHelper;
import unnamed.RecordFlags;
import unnamed.RecordingNameUtils;
import unnamed.Scheduler;
import unnamed.SettingsHelper;
import unnamed.SpeechTextFiles;
import unnamed.StoragePaths;
import unnamed.SpeechCallback;
import unnamed.SpeechRecorder;
import unnamed.SpeechSummarizer;
import unnamed.TextListener;
import unnamed.TimeFormatter;
import unnamed.TranscriptAdapter;
import unnamed.TranscriptWriter;
import unnamed.NetworkUtils;

public class V5SttRecordActivity extends BaseActivity {

    // %% 保存后的录音文件路径
    public String filePath = "";
    // %% 当前是否正在录音
    public boolean recording = false;
    // %% 是否暂停录音
    public boolean paused = false;
    // %% 暂停录音, 音频文件时长叠加变量
    public int baseDuration = 0;
    // %% 录音时长,毫秒
    public int duration = 0;
    // %% 实时录音文件名
    public String fileName = "";
    // %% 当前时间
    public String createTime = "";
    // %% 保存事件变量
    public boolean saved = false;
    /**
     * Debounce gate for onClick: each accepted click clears it, and enableClick3 sets it back one
     * second later.
     */
    public boolean clickable = true;
    /**
     * startTimer replaces this with a fresh executor each time, and stopTimer shuts it down and
     * sets it to null, so a second stopTimer call does nothing.
     */
    public ScheduledExecutorService timerExecutor = Executors.newSingleThreadScheduledExecutor();
    // %% 保存后结果
    public LocalSpeechText currentText = null;
    // %% 弹窗文本:录制中
    public String recordingLabel = "录制中";
    // %% 标题文本
    public String title = "";
    /**
     * Temporary row handed over by the service through tempCallback. saveTxtJson updates it on
     * every tick, and stopRecording or deleteRecording delete it.
     */
    public LocalSpeechTemp tempRecord = null;
    // %% 录音前的增益是否被修改
    public boolean gainChanged = false;
    /**
     * Value AppConfig.limit held before configureRecorder forced 16; stopRecording writes it back
     * only when gainChanged is true.
     */
    public int savedGain = 16;
    // %% 来电广播
    public CallStateReceiver callStateReceiver;
    // %% 文本列表Adapter
    public TranscriptAdapter adapter = null;
    // %% 主线程Handler
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // Only two message codes act: 3 updates the time and list progress from arg2, and 5
            // shows obj as a String message; every other code is ignored.
            int what = message.what;
            if (what != 3) {
                if (what == 5) {
                    showMessage((String) message.obj, false);
                }
            } else {
                updateDuration(message.arg2);
            }
        }
    };
    // %% 录音状态回调
    public final SpeechCallback serviceCallback = new SpeechCallback() {
        @Override
        public void onStatus(boolean stopped, int errorCode, String desc) {
            if (stopView != null) {
                // The stop area shows only while a recording runs, is not paused and the service
                // does not report stopped; the view change is posted to the UI thread.
                int visibility = recording && !stopped && !paused ? View.VISIBLE : View.GONE;
                runOnUiThread(() -> applyVisibility(visibility));
            }
        }

        private void applyVisibility(int visibility) {
            stopView.setVisibility(visibility);
        }
    };
    // %% 显示转写文本
    public TextItemListener textCallback = new TextItemListener() {
        @Override
        public void onTextItem(QSTextItem item) {
            // Items arriving after a stop are dropped, and blank or whitespace-only text is
            // skipped, so the list only grows with real text.
            if (recording) {
                String txt = item.txt;
                if (!TextUtils.isEmpty(txt == null ? "" : txt.trim())) {
                    // The pool turns the item into the rows to append; the list is built on the
                    // calling thread and only the adapter update runs on the UI thread.
                    List itemList = QSpeechTextPool.handleItemList(item);
                    runOnUiThread(() -> appendItems(itemList));
                }
            }
        }

        private void appendItems(List itemList) {
            adapter.addItems(itemList);
            // Scrolling is posted after the adapter change so the list already has the new count
            // when the last row is selected.
            listView.post(() -> scrollToEnd());
        }

        private void scrollToEnd() {
            listView.setSelection(adapter.getCount() - 1);
        }
    };
    // %% 临时录音记录回调
    public TextListener tempCallback = this::setTempRecord;
    // %% 录音中显示的停止区域
    public View stopView;
    // %% 控制按钮区域
    public View ll_controls;
    // %% 顶部标题
    public TextView tv_title;
    // %% 暂停/继续按钮
    public ImageView iv_record;
    // %% 时间显示
    public TextView tv_time;
    // %% 文字列表
    public ListView listView;

    // %% 刷新录音界面状态
    private void updateRecordViews() {
        ll_controls.setVisibility(recording ? View.VISIBLE : View.GONE);
        tv_title.setVisibility(recording ? View.VISIBLE : View.GONE);
        // Only the idle, unsaved state resets the clock to 00:00; after a save the final time
        // stays on screen.
        if (!recording && !saved) {
            iv_record.setImageResource(paused ? R.drawable.wg_voice_continue_icon : R.drawable.wg_voice_pause_icon);
            tv_title.setText(title);
            tv_time.setText("00:00");
        } else {
            iv_record.setImageResource(paused ? R.drawable.wg_voice_continue_icon : R.drawable.wg_voice_pause_icon);
            tv_title.setText(title);
        }
    }

    // %% 临时录音记录回调
    private void setTempRecord(LocalSpeechTemp temp) {
        tempRecord = temp;
    }

    // %% 防止连按
    private void enableClick3() {
        clickable = true;
    }

    private void setTimeText(String time) {
        tv_time.setText(time);
        // Hard limit: at 180,000,000 ms (50 hours) the recording is stopped and saved. The check
        // runs on the UI thread after each tick's text update.
        if (duration >= 180000000) {
            stopRecording(true);
        }
    }

    // %% 当前录音时长, 定时+100ms
    private void tickTimer() {
        // Runs on the timer thread every 100 ms, so duration counts ticks rather than reading a
        // clock. Each tick also writes the transcript JSON into the temporary record.
        duration += 100;
        String timeStr = TimeFormatter.formatDuration(duration);
        runOnUiThread(() -> setTimeText(timeStr));
        saveTxtJson();
    }

    private void discardRecord() {
        // Action of the discard confirm dialog: deletes with a message and then leaves the screen.
        deleteRecording(true);
    }

    // %% 语音文本总结
    public final void recognizeAndSave() {
        LocalSpeechText localSpeechText = currentText;
        // Without a saved record the screen just closes after 500 ms.
        if (localSpeechText == null) {
            handler.postDelayed(this::finish, 500L);
            return;
        }
        String text = localSpeechText.getStt_text();
        String safeText = text;
        // A blank transcript skips the summary and opens the detail screen directly; otherwise the
        // loading screen shows while the summary is fetched.
        if (TextUtils.isEmpty(safeText == null ? "" : safeText.trim())) {
            handler.postDelayed(this::openDetail, 500L);
        } else {
            startActivityWithRecord(this, AppConstants.LOADING, false, false);
            SpeechSummarizer.summarize(
                    this,
                    text,
                    new SpeechSummarizer.SummaryCallback() {

                        @Override
                        public void onResult(String s) {
                            if (!TextUtils.isEmpty(s)) {
                                // A non-empty summary becomes the new file name, renamed inside
                                // the same folder. For a base of /d/r.wav and a built name n, the
                                // new path is /d/n. Name and path are saved only when the rename
                                // succeeds.
                                String sanitized = RecordingNameUtils.buildFileName(s);
                                String base = currentText.getPath();
                                String newName = FileUtils.rename(base, sanitized) ? new File(new File(base).getParentFile(), sanitized).getPath() : "";
                                if (!TextUtils.isEmpty(newName)) {
                                    currentText
                                            .setName(sanitized)
                                            .setPath(newName)
                                            .save();
                                }
                            }
                            // Whatever the summary result, resetLastActivity runs and the detail
                            // screen opens 500 ms later, switched back to the UI thread.
                            resetLastActivity(true);
                            Scheduler.scheduleDelayed(500, this::openDetailOnUi);
                        }

                        private void openDetailOnUi() {
                            runOnUiThread(() -> openDetail());
                        }
                    }
            );
        }
    }

    /**
     * Stops without saving, then removes files and rows: the saved record and its file if one
     * exists, otherwise the temporary row and its PCM file.
     */
    public final void deleteRecording(boolean showMessageFlag) {
        tv_time.setText("00:00");
        // stopRecording returns at once when nothing is recording, so this also works after a save
        // has already finished.
        stopRecording(false);
        LocalSpeechText localSpeechText = currentText;
        if (localSpeechText != null) {
            FileUtils.deleteFile(localSpeechText.getPath());
            currentText.delete();
        } else if (tempRecord != null) {
            tempRecord.delete();
            FileUtils.deleteFile(tempRecord.getPcm_path());
        }
        saved = false;
        if (showMessageFlag) {
            showMessage(AppConstants.MSG_RECORD_CLEARED, false);
        }
        currentText = null;
        refreshUi();
        // Backing out works here because currentText was just set to null and recording is false,
        // which is what onBackPressed requires.
        if (showMessageFlag) {
            handler.postDelayed(this::onBackPressed, 700L);
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        int webviewBg = Color.WHITE;
        setStatusBarColor2(webviewBg);

        // %% 基础布局
        setContentView(R.layout.activity_stt_record);
        listView = (ListView) findViewById(R.id.staticListView);
        stopView = findViewById(R.id.fl_stop);
        ll_controls = findViewById(R.id.ll_controls);
        tv_title = findViewById(R.id.tv_title);
        tv_time = findViewById(R.id.tv_time);
        iv_record = findViewById(R.id.iv_record);

        this.adapter = new TranscriptAdapter(this, new ArrayList());
        listView.setAdapter(adapter);
        listView.setKeepScreenOn(true);

        // %% 点击事件
        findViewById(R.id.ll_discard).setOnClickListener(this);
        findViewById(R.id.ll_stop).setOnClickListener(this);
        findViewById(R.id.ll_pause).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        recordingLabel = getString(R.string.sb);
        iv_record.setOnClickListener(this);
        // Recording starts as soon as the screen opens; then the phone-state receiver is
        // registered and the phone permission is requested.
        startRecordingWithCheck();
        registerCallReceiver();
        checkPhonePermission();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while recording or while a saved record is pending, so leaving goes
        // through stop, discard or the detail screen.
        if (!recording && currentText == null) {
            super.onBackPressed();
        }
    }

    // %% 点击监听
    @Override
    public void onClick(View view) {
        final int viewId;
        // Clicks within one second of an accepted click are dropped; Scheduler resets the flag
        // after that delay.
        if (!clickable) {
            return;
        }
        clickable = false;
        Scheduler.scheduleDelayed(1000, this::enableClick3);
        viewId = view.getId();
        // Dispatch: close tries to finish, iv_record toggles pause and resume, discard asks for
        // confirmation, ll_pause calls pauseRecording, and ll_stop stops and saves when recording
        // or starts a new recording otherwise. Any other id does nothing.
        if (viewId != R.id.iv_close) {
            if (viewId != R.id.iv_record) {
                if (viewId != R.id.ll_discard) {
                    if (viewId != R.id.ll_pause) {
                        if (viewId != R.id.ll_stop) {
                            return;
                        }
                        if (recording) {
                            stopRecording(true);
                            return;
                        } else {
                            startRecordingWithCheck();
                            return;
                        }
                    }
                    pauseRecording();
                    return;
                }
                showDiscardConfirm();
                return;
            }
            // When not paused, startRecording sets the paused state; resumeRecording restarts the
            // service from baseDuration.
            if (paused) {
                resumeRecording();
                return;
            } else {
                startRecording();

                return;
            }
        }
        onCloseClick();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is registered in initViews, and the null check covers a destroy that
        // happens before that.
        if (callStateReceiver != null) {
            unregisterReceiver(callStateReceiver);
        }
        LogHelper.logInfo("onDestroy：是否在录制" + recording);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the recording flag in settings whenever the screen leaves the foreground;
        // beginRecording sets it to true.
        SettingsHelper.putValue(this, RecordFlags.KEY, false);
    }

    public final void checkPhonePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // If a rationale should be shown, nothing is requested; otherwise the system
            // permission prompt is launched.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                return;
            }
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> onPhonePermissionResult(granted)
            ).launch(Manifest.permission.READ_PHONE_STATE);
        }
    }

    public final void saveTxtJson() {
        // There is nothing to update until the service has reported its temporary record.
        if (tempRecord == null) {
            return;
        }
        // Writes the current snapshot of all text blocks and the current duration, keeping the
        // temporary row up to date on each tick.
        SpeechTxtJson speechTxtJson = QSpeechTextPool.getSpeechBlockJson();
        tempRecord
                .setTxt_json(speechTxtJson.getJson())
                .setDuration(duration)
                .save();
    }

    // %% 来电广播
    public class CallStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

                int ringing = 0;
                // When a call ends, a paused recording resumes. Ringing during a recording calls
                // startRecording, which pauses it and stores the elapsed time. Off-hook changes no
                // recording state.
                if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                    // 通话结束
                    if (paused) {
                        resumeRecording();
                    }
                } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                    // 来电话
                    ringing = 1;
                    if (recording) {
                        startRecording();
                    }
                } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                    // 通话中
                    ringing = 2;
                }
                if (ringing == 1) {
                    (new StringBuilder()).append("来电：").append(phoneNumber);
                }
            }
        }
    }

    public final void startTimer() {
        // Elapsed time restarts from baseDuration. For example, after a pause at 12,300 ms,
        // baseDuration is 12,300 and the first tick after resume shows 12,400.
        duration = 0;
        duration += baseDuration;
        timerExecutor = Executors.newSingleThreadScheduledExecutor();
        // The first tick comes 100 ms after start, then one every 100 ms at a fixed rate on the
        // single timer thread.
        timerExecutor.scheduleAtFixedRate(this::tickTimer, 100L, 100L, TimeUnit.MILLISECONDS);
    }

    public final void showDiscardConfirm() {
        DialogHelper.showMessageDialog(this, AppConstants.CONFIRM_DISCARD, this::discardRecord);
    }

    public final void beginRecording() {
        // Resets the shared text pool and the list, then picks a new .wav name and creation time.
        // It starts the service through startPlain with the three callbacks, then the timer;
        // recording becomes true only after both calls.
        SettingsHelper.putValue(this, RecordFlags.KEY, true);
        QSpeechTextPool.reset();
        title = recordingLabel;
        fileName = SpeechRecorder.newFileBase()+".wav";
        createTime = TimeFormatter.now();
        tv_title.setText("");
        if (adapter != null) {
            adapter.clear();
        }
        SpeechRecordServiceV3.startPlain(this, SpeechRecorder.create(), tempCallback, textCallback, serviceCallback);
        startTimer();
        recording = true;
        refreshUi();
    }

    // %% 检查网络后开始录音
    public final void startRecordingWithCheck() {
        // Without a network connection nothing starts and a message is shown.
        if (!NetworkUtils.isConnected(this)) {
            showMessage(AppConstants.MSG_NETWORK_UNAVAILABLE, false);
            return;
        }
        configureRecorder();
        // The recorder is configured first, and recording begins 300 ms later on the main handler.
        handler.postDelayed(this::beginRecording, 300L);
        return;
    }

    public final void resumeRecording() {
        // Only a paused recording can resume. The service restarts through startEncrypted with
        // baseDuration, and the timer continues from the same value.
        if (!paused) {
            return;
        }
        paused = false;
        configureRecorder();
        SpeechRecordServiceV3.startEncrypted(this, SpeechRecorder.create(), tempCallback, textCallback, serviceCallback, baseDuration);
        startTimer();
        updateRecordButton();
    }

    public final void pauseRecording() {
        SpeechRecordServiceV3.reconnect();
    }

    public final synchronized void stopRecording(boolean saveToServer) {
        // The recording flag makes every call after the first return at once.
        if (!recording) {
            return;
        }
        // State is reset before any file work, so later callbacks see a stopped recording and the
        // service callback also keeps the stop area hidden.
        baseDuration = 0;
        paused = false;
        recording = false;
        stopView.setVisibility(View.GONE);
        SettingsHelper.putValue(this, RecordFlags.KEY, false);
        String recordDir = StoragePaths.WAV_DIR;
        File dir = new File(recordDir);
        // If the folder can't be created, the method returns. No record is saved, but the service
        // and timer are still stopped.
        if (!dir.exists() && !dir.mkdirs()) {
            showMessage(AppConstants.MSG_SAVE_FAILED, false);
            LogHelper.logError("保存wav生成文件夹失败");
            SpeechRecordServiceV3.stopRecording();
            stopTimer();
            return;
        }
        // The name from beginRecording is appended directly to the folder string.
        String path = recordDir + fileName;

        // The recorder's current path is read before the service is stopped.
        String recordPath = SpeechRecorder.currentPath();
        SpeechRecordServiceV3.stopRecording();
        stopTimer();
        // The temporary row is deleted on every stop that reaches here, whether or not the
        // recording is saved.
        if (tempRecord != null) {
            tempRecord.delete();
        }
        // Without saveToServer the method ends here, which also skips the gain restore below.
        if (!saveToServer) {
            return;
        }
        startActivityWithRecord(this, AppConstants.LOADING, false, false);
        // The save runs 200 ms later through Scheduler. It writes the wav with the transcript JSON
        // and stores a new record, then clears the PCM folder and the text pool. Last it marks the
        // state saved and hands off to recognizeAndSave on the UI thread.
        Scheduler.scheduleDelayed(200, new Runnable() {

            @Override
            public void run() {
                SpeechTxtJson speechTxtJson = QSpeechTextPool.getSpeechBlockJson();
                String textJson2 = speechTxtJson.getJson();
                String joinedText = speechTxtJson.getText();
                TranscriptWriter.write(recordPath, path, textJson2);
                filePath = path;
                LocalSpeechText localSpeechText = new LocalSpeechText();
                // The random UUID with dashes removed gives a 32-character hex id.
                localSpeechText.setUuid(UUID.randomUUID().toString().replaceAll("-", ""));
                localSpeechText.setTime(createTime);
                localSpeechText.setPath(filePath);
                localSpeechText.setStt_text(joinedText);
                localSpeechText.setJson_text(textJson2);
                localSpeechText.setDuration(duration);
                localSpeechText.setName(fileName);
                localSpeechText.setCreate_time(createTime);
                localSpeechText.setUpdate_time(createTime);
                localSpeechText.save();
                SpeechTextFiles.needsRefresh = true;
                FileUtils.deleteDirectory(StoragePaths.PCM_DIR);
                currentText = localSpeechText;
                QSpeechTextPool.reset();
                // The title is the file name without its .wav suffix.
                title = fileName.replace(".wav", "");
                resetLastActivity(true);
                saved = true;
                // duration is cleared only after it has been copied into the record.
                duration = 0;
                refreshUi();
                runOnUiThread(() -> onSaved());
            }
            private void onSaved() {
                recognizeAndSave();
            }
        });
        // The gain restore runs right after the save is scheduled, so it comes before the delayed
        // save; any exception is ignored.
        if (gainChanged) {
            try {
                setRecordGain(savedGain);
                AppConfig.limit = savedGain;
            } catch (Exception e) {
            }
        }
    }

    // %% 跳转详情页, 语音记录
    public final void openDetail() {
        Intent intent = new Intent(this, V5SttDetailActivity.class);
        // The detail screen finds the record by uuid, so currentText must be non-null when this
        // runs.
        intent.putExtra("IM_UUID", currentText.getUuid());
        intent.putExtra("record_type", "wav");
        startActivity(intent);
        finish();
    }

    // %% 退出直接关闭, 录制中弹窗
    public final void onCloseClick() {
        // While recording, close only shows the recording label.
        if (recording) {
            showMessage(recordingLabel, false);
            return;
        }
        finish();
    }

    public final void refreshUi() {
        // Posting to the UI thread lets this be called from the delayed save's thread as well.
        runOnUiThread(this::updateRecordViews);
    }

    // 暂停录音
    public final void startRecording() {
        // Pauses: sets paused, stops the timer, pauses the service, and stores duration as
        // baseDuration for the next startTimer.
        paused = true;
        stopTimer();
        SpeechRecordServiceV3.pauseRecording();
        baseDuration = duration;
        updateRecordButton();
    }

    public final void updateRecordButton() {
        TextView titleView = tv_title;
        iv_record.setImageResource(paused ? R.drawable.wg_voice_continue_icon : R.drawable.wg_voice_pause_icon);
        // The button icon and title follow paused: the continue icon with string tt when paused,
        // the pause icon with sb otherwise.
        title = getString(paused ? R.string.tt : R.string.sb);
        titleView.setText(title);
    }

    /**
     * Reached through handler message 3. Shows the progress as time, passes it to the adapter,
     * then scrolls the list to adapter.getPosition().
     */
    public final void updateDuration(int progress) {
        TextView textView = tv_time;
        if (textView != null) {
            textView.setText(TimeFormatter.formatDuration(progress));
        }
        TranscriptAdapter transcriptAdapter = adapter;
        if (transcriptAdapter != null) {
            transcriptAdapter.setProgress(progress);
            ListView listView = V5SttRecordActivity.this.listView;
            if (listView != null) {
                listView.smoothScrollToPosition(adapter.getPosition());
            }
        }
    }

    public final void stopTimer() {
        ScheduledExecutorService scheduledExecutorService = timerExecutor;
        if (scheduledExecutorService != null) {
            // shutdownNow interrupts a running tick; setting the field to null makes repeated
            // calls skip.
            scheduledExecutorService.shutdownNow();
            timerExecutor = null;
        }
    }

    // %% 注册监听
    public final void registerCallReceiver() {
        callStateReceiver = new CallStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(callStateReceiver, intentFilter);
    }

    public static void onPhonePermissionResult(Boolean granted) {
    }

    public final void setRecordGain(int value) {
        EarbudController ne = EventBus.getQtilManager().getEarbudController();
        if (ne != null) {
            // Sends the value paired with 16 to the earbud controller, only when one is returned.
            ne.sendCommandPair(value, 16);
        }
    }

    public final void configureRecorder() {
        try {
            EarbudController ne = EventBus.getQtilManager().getEarbudController();
            if (ne != null) {
                int currentGain = AppConfig.limit;
                // Gain is forced to 16 only when the configured limit differs, and the old value
                // goes into savedGain for the restore in stopRecording. Any exception is
                // swallowed, and recording still proceeds.
                gainChanged = currentGain != 16;
                if (gainChanged) {
                    savedGain = currentGain;
                    ne.sendCommand80(16, 16, 0);
                }
                ne.setLedMode(16);
            }
        } catch (Exception e) {
        }
    }
}
