/*
 * Runs one screen that records audio through a speech recording service, shows the transcript
 * live, and after stopping saves a WAV file plus a transcript record that can be played back with
 * the spoken segment highlighted. initViews wires the clicks and, 300 ms later, calls
 * checkAndStart, which leads to startRecording: it resets the text pool, starts the service with
 * three callbacks, and starts a 100 ms timer whose ticks update the clock and persist the temp
 * JSON. stopRecording stops the service and timer, then 200 ms later writes the file and database
 * row and sets hasResult. During playback, AudioPlayer states go through playCallback into
 * uiHandler, which highlights the chunk covering the current position. The flags isRecording,
 * hasResult, isPlaying and aiAssistant are shared by all these paths, and updateControls derives
 * button visibility from them.
 */
package com.sd.quantum.ble.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.service.SpeechRecordServiceV3;
import com.sd.quantum.ble.stt.model.QSTextItem;
import com.sd.quantum.ble.stt.model.QSpeechTextPool;
import com.sd.quantum.ble.stt.model.SpeechTxtJson;
import com.sd.quantum.ble.stt.model.TextChunk;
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

import unnamed.NetworkUtils;
import unnamed.LogHelper;
import unnamed.SettingsHelper;
import unnamed.ConfirmDialog;
import unnamed.AudioPlayer;
import unnamed.EarbudController;
import unnamed.TimeFormatter;
import unnamed.FileUtils;
import unnamed.RecordFlags;
import unnamed.SpeechCallback;
import unnamed.AiAssistantGate;
import unnamed.ClipboardUtil;
import unnamed.StoragePaths;
import unnamed.ChunkParser;
import unnamed.ColorClickSpan;
import unnamed.ShareUtils;
import unnamed.TranscriptWriter;
import unnamed.SpeechTextFiles;
import unnamed.SpeechRecorder;
import unnamed.TextListener;
import unnamed.Scheduler;
import unnamed.TextItemListener;
import unnamed.AppConfig;
import unnamed.AppConstants;
import unnamed.SpeechClient;
import unnamed.SummaryHelper;
import unnamed.EventBus;

/**
 * 语音转录界面。
 * <p>
 * 进入页面后检查连接并开始录音，录音期间显示波形、计时和实时转文字。
 * <p>
 * 页面状态分两种：
 * <p>
 * 1. 录音中：显示波形、计时、实时转文字。点击录音按钮会调用 {@link #stopRecording(boolean)} 停止录音。
 * 2. 录音完成：显示转录文本，以及复制、AI总结、回放、分享、删除按钮。
 *
 * <p>播放、复制、AI总结按钮受 {@code isRecording} 和 {@code hasResult} 控制。
 *
 * <p>AI总结由 {@link #summarize()} 触发，实际总结由 {@link SummaryHelper} 完成。
 * 分享按钮由 {@link #shareText()} 调用 {@link ShareUtils}。
 *
 * <p>{@link #stopRecording(boolean)} 是停止录音的统一入口：停止计时和录音服务，
 * 保存录音文件和转录文本，并写入数据库。
 */
public class V4SpeechTextActivity extends BaseActivity {

    // 是否正在录音
    public boolean isRecording = false;
    /**
     * 当前是否在回放录音。
     */
    public boolean isPlaying = false;

    // 完成后的转录文本，带点击和高亮 Span。
    public SpannableStringBuilder transcriptBuilder;
    /**
     * Animated with startAnimation while recording or when playback starts, and reset with
     * restartAnimation when idle or when playback ends.
     */
    public V5WaveView waveView;

    /**
     * Hidden as soon as stopRecording runs; recordCallback shows it again only when the screen
     * still thinks it is recording but the service reports it is not running.
     */
    public View recordPanel;
    // 录音完成文本面板。
    public View resultPanel;
    /**
     * Shows the live gray/black text while recording, the plain saved text right after saving, and
     * the clickable spanned transcript during playback.
     */
    public TextView transcriptView;
    // 录音按钮旁的开始/完成文字。
    public String startLabel = "\u5f00\u59cb";
    /**
     * Overwritten with resource strings in loadLabels before any recording starts.
     */
    public String finishLabel = "\u5b8c\u6210";
    // 当前录音时长，单位毫秒。
    public int durationMs = 0;

    // 保存后的录音文件路径、录音文件名和创建时间。
    public String filePath = "";
    /**
     * Session base name plus ".wav". It is appended to StoragePaths.WAV_DIR to build the saved
     * path and is also stored as the record name.
     */
    public String fileName = "";

    /**
     * Captured once in startRecording and used as the time, create time and update time of the
     * saved record.
     */
    public String timestamp = "";
    // 是否已有保存好的录音结果。
    public boolean hasResult = false;
    // 转录文本片段，回放时按时间高亮。
    public List<TextChunk> textChunks = new ArrayList<>();
    // UI 级别防抖，防止用户快速连续点击造成重复启动/停止服务。
    public boolean clickEnabled = true;

    /**
     * fileNameView shows the session base name; timeView shows either elapsed recording time or
     * playback position; aiButton is only made visible when aiAssistant is true.
     */
    public TextView fileNameView, timeView, aiButton;
    // 录音按钮旁的提示文字。
    public TextView actionLabel;
    // 复制和播放按钮。
    public TextView copyButton, playButton;
    /**
     * Hidden while a saved result is shown and not recording, so only the result actions are
     * offered.
     */
    public View recordButton;
    // 完整文本长度，用于拆分黑色、蓝色、黑色三段 Span。
    public int textLength = 0;
    /**
     * Both span objects are reused on every progress update instead of being created again.
     */
    public ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.BLACK);
    /**
     * Because setSpan on a span already attached to the builder moves it rather than adding a
     * copy, only one blue range exists at a time.
     */
    public ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);
    /**
     * The initial instance is never scheduled; startTimer replaces it each time because an
     * executor that has been shut down cannot accept new tasks.
     */
    public ScheduledExecutorService timerExecutor = Executors.newSingleThreadScheduledExecutor();
    // 当前保存好的录音记录。
    public LocalSpeechText currentRecord = null;
    // 录音中点击返回时的提示文字
    public String recordingHint = "\u97f3\u9891\u5f55\u5236\u4e2d";
    // 播放按钮文字
    public String playLabel = "\u56de\u62e8";

    public String stopLabel = "\u505c\u6b62";

    /**
     * Delivered by the service through tempCallback, rewritten on every timer tick by
     * saveTempJson, and deleted in stopRecording before the final record is written.
     */
    public LocalSpeechTemp tempRecord = null;
    // 进入页面时音量不是 16，结束录音后需要恢复原音量。
    public boolean needsVolumeRestore = false;
    // AI助手开关状态
    public boolean aiAssistant = false;

    /**
     * Bound to the main looper, so these view updates are safe to trigger from player callbacks on
     * any thread. It is also used for the delayed auto-start and the delayed return after a
     * delete.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message codes come from AudioPlayer through playCallback: 1 means playback
            // started, 3 means progress (position in arg1) and 2 means playback ended. Code 5 carries toast text in
            // obj.
            switch (msg.what) {
                case 1:
                    isPlaying = true;
                    playButton.setText(stopLabel);
                    waveView.startAnimation();
                    break;
                case 3:
                    updateProgress(msg.arg1);
                    break;

                case 2:
                    isPlaying = false;
                    playButton.setText(playLabel);
                    waveView.restartAnimation();
                    // userStopped is set by cancelRecording and resetRecord. When playback ends on
                    // its own, rebuilding creates a fresh builder, which drops the blue highlight.
                    if (!userStopped) {
                        buildTranscript();
                    }
                    break;
                case 5:
                    showToast((String) msg.obj, false);
                    break;
            }
        }
    };
    /**
     * Called by the recording service. The visibility is computed before posting to the main
     * thread. For example, isRecording true with running false gives VISIBLE, and every other
     * combination gives GONE.
     */
    public final SpeechCallback recordCallback = new SpeechCallback() {
        @Override
        public void onStatus(boolean running, int code, String msg) {
            if (recordPanel != null) {
                int finalVisibility = isRecording && !running ? View.VISIBLE : View.GONE;
                runOnUiThread(() -> recordPanel.setVisibility(finalVisibility));
            }
        }
    };

    /**
     * 接收实时转写文本：已完成部分黑色，正在识别的部分灰色斜体。
     */
    public TextItemListener textCallback = new TextItemListener() {

        @Override
        public void onTextItem(QSTextItem item) {

            // Items that arrive after stopRecording cleared the flag, or before startRecording set
            // it, are dropped so they cannot overwrite the saved text.
            if (!isRecording) return;

            // The pair holds finished text as first and in-progress text as second; either may be
            // null.
            Pair<String, String> runningItemFull = QSpeechTextPool.handleItemPair(item);

            int startIndex = 0;
            String complete = "", running = "";
            if (runningItemFull.first != null) {
                complete = runningItemFull.first;
                // startIndex is the boundary between the two styles. For example, complete "hello
                // " (6 chars) plus running "wor" gives gray italic on 6..9 and black on 0..6.
                startIndex = complete.length();
            }
            if (runningItemFull.second != null) {
                running = runningItemFull.second;
            }

            String all = complete + running;

            SpannableString sp = new SpannableString(runningItemFull.first + runningItemFull.second);

            // 正在转文字的部分：斜体、灰色
            sp.setSpan(
                    new StyleSpan(Typeface.ITALIC),
                    startIndex,
                    all.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            sp.setSpan(
                    new ForegroundColorSpan(Color.GRAY),
                    startIndex,
                    all.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 已完成文本的颜色
            sp.setSpan(
                    new ForegroundColorSpan(Color.BLACK),
                    0,
                    startIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The view is only touched on the main thread, through runOnUiThread.
            runOnUiThread(() -> {
                transcriptView.setText(sp);
            });
        }
    };

    /**
     * Packs each player state into a Message: what is the state code, arg1 is the played ms and
     * arg2 is the duration. uiHandler then handles it on the main thread.
     */
    public AudioPlayer.PlaybackListener playCallback = new AudioPlayer.PlaybackListener() {
        @Override
        public void onState(int what, int playedMs, int durationMs) {
            Message.obtain(
                    uiHandler,
                    what,
                    playedMs,
                    durationMs
            ).sendToTarget();
        }
    };

    /**
     * The same listener instance is shared by every ColorClickSpan created in applySpans.
     */
    public ColorClickSpan.ClickListener spanClickListener = new ColorClickSpan.ClickListener() {
        @Override
        public void onSpanClicked() {

        }
    };
    /**
     * The service hands over its temp record here; it is kept so each tick can save progress into
     * it.
     */
    public TextListener tempCallback = new TextListener() {

        @Override
        public void onSpeechTemp(LocalSpeechTemp tempItem) {
            tempRecord = tempItem;
        }
    };

    /**
     * Tells the playback-ended message that playback was stopped by cancel or reset, so the
     * transcript must not be rebuilt over a cleared view.
     */
    public boolean userStopped = false;

    /**
     * Goes through onBackPressed, so it has no effect while recording.
     */
    private void goBack() {
        onBackPressed();
    }

    /**
     * Set from the AiAssistantGate.check result; it only affects visibility on the next
     * updateControls call.
     */
    private void setAiAssistant(boolean v) {
        aiAssistant = v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must run on the main thread; refreshControls posts it there. For example, after saving
     * (hasResult true, isRecording false) play and copy are shown and the record button is hidden;
     * while recording, all result actions are gone.
     */
    private void updateControls() {
        actionLabel.setText(isRecording ? finishLabel : startLabel);

        boolean showResultActions = hasResult && !isRecording;
        int resultVisibility = showResultActions ? View.VISIBLE : View.GONE;
        playButton.setVisibility(resultVisibility);


        // The AI button is left untouched when the assistant is off, so it keeps its layout
        // visibility.
        if (aiAssistant) {
            aiButton.setVisibility(resultVisibility);
        }
        copyButton.setVisibility(resultVisibility);
        recordButton.setVisibility(showResultActions ? View.GONE : View.VISIBLE);


        if (isRecording) {
            waveView.startAnimation();//录音中的动画
        } else {
            waveView.restartAnimation();

            // With no saved result, the idle state clears the text and resets the clock to 00:00.
            if (hasResult) {
                resultPanel.setVisibility(View.VISIBLE);
            } else {
                transcriptView.setText("");
                timeView.setText("00:00");
            }
        }
    }

    private void enableClick() {
        clickEnabled = true;
    }

    /**
     * Ends an active session without saving (no file or record is written), deletes any saved
     * record through resetRecord(false), then checks connectivity and starts a new session.
     */
    private void restartRecording() {
        if (isRecording) {
            isRecording = false;
            SpeechRecordServiceV3.stopRecording();
            shutdownTimer();
        }
        resetRecord(false);
        checkAndStart();
    }

    /**
     * Runs on the main thread. 5 * 3600 * 1000 = 18,000,000 ms, so after five hours the recording
     * is stopped and saved automatically.
     */
    private void updateTimer(String timeText) {
        timeView.setText(timeText);
        if (durationMs >= 5 * 3600 * 1000) {
            stopRecording(false);
        }
    }

    // 100 ms 一次：更新计时文字，并保存临时 JSON。
    private void tickTimer() {
        // Runs on the timer thread. durationMs grows by a fixed 100 per tick rather than by
        // measured elapsed time, so 10 ticks count as 1000 ms. The text is formatted before
        // posting, so the lambda uses a fixed value.
        durationMs += 100;

        String timeText = TimeFormatter.format(durationMs);
        runOnUiThread(() -> updateTimer(timeText));
        // Persists the in-progress transcript and duration on every tick, from the timer thread.
        saveTempJson();
    }

    // 删除录音
    private void deleteRecord() {
        // Passing true shows the delete toast and returns from the screen 700 ms later.
        resetRecord(true);
    }

    // 为每个文本片段设置可点击 Span
    public final void applySpans() {

        // Walks the chunks in order with a running cursor, so each span covers the characters
        // buildTranscript appended for that chunk. Null text counts as length 0. For example,
        // chunks "ab" and "cde" get spans 0..2 and 2..5. transcriptBuilder must already be built
        // from the same textChunks.
        int cursor = 0;

        for (int i = 0; i < textChunks.size(); i++) {
            TextChunk blk = textChunks.get(i);
            String txt = blk.getTxt();
            int len = txt == null ? 0 : txt.length();
            int end = cursor + len;


            ColorClickSpan clickSpan = new ColorClickSpan(
                    this,
                    Color.BLACK,
                    spanClickListener
            );
            transcriptBuilder.setSpan(
                    clickSpan,
                    cursor,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            cursor = end;

        }

        transcriptView.setText(transcriptBuilder);
        // Without LinkMovementMethod the clickable spans would not receive touch events.
        transcriptView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Concatenates the chunk texts and stores the total length in textLength, which is the end of
     * the trailing black range in updateProgress. A new builder is created each time, so the old
     * spans are discarded.
     */
    public final void buildTranscript() {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < textChunks.size(); i++) {
            TextChunk textChunk = textChunks.get(i);
            sb.append(textChunk.getTxt());
        }

        textLength = sb.length();
        transcriptBuilder = new SpannableStringBuilder(sb.toString());
        transcriptView.setText(transcriptBuilder);


        applySpans();
    }

    /**
     * Can be called from any thread; the update is posted to the main thread.
     */
    public final void refreshControls() {
        runOnUiThread(() -> updateControls());
    }

    /**
     * 播放前从录音文件路径解析文本片段，并重建转录文本。
     */

    public final void loadChunks() {
        // Reads the chunks from the saved file at filePath each time playback starts, so the
        // offsets used for highlighting match the rebuilt transcript.
        textChunks = ChunkParser.parseFile(filePath);
        buildTranscript();//反正是覆盖
    }

    /**
     * Guards against a second start. isPlaying only becomes true when uiHandler receives state 1.
     */
    public final void playRecord() {
        if (isPlaying) {
            return;
        }

        AudioPlayer.play(this, filePath, playCallback);
    }

    /**
     * isPlaying is not changed here; only the handler messages change it.
     */
    public final void togglePlay() {
        if (!isPlaying) {
            loadChunks();
            playRecord();
        } else {
            AudioPlayer.stop();
        }
    }

    /**
     * Only stops the transfer through SpeechClient; isRecording, the timer and the saving path are
     * left unchanged.
     */
    public final void stopRecordingService() {
        SpeechClient.stopTransfer();
    }

    /**
     * Adds up character offsets chunk by chunk and highlights the first chunk whose st..et range,
     * inclusive at both ends, contains playedMs. For example, "ab"(0–1000) and "cde"(1000–2500)
     * with playedMs 1200 give blue 2..5 and black 5..textLength. At exactly 1000 the first chunk
     * wins, and when nothing matches the previous highlight stays.
     */
    public final void updateProgress(int playedMs) {
        if (timeView != null) {
            timeView.setText(TimeFormatter.format(playedMs));
        }

        int start = 0;
        for (int i = 0; i < textChunks.size(); i++) {
            TextChunk block = textChunks.get(i);
            String txt = block.getTxt();
            int len = txt == null ? 0 : txt.length();
            if (playedMs <= block.getEt() && playedMs >= block.getSt()) {
                int end = start + len;

                // 高亮当前播放的片段

                transcriptBuilder.setSpan(blackSpan, 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                transcriptBuilder.setSpan(blueSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                transcriptBuilder.setSpan(blackSpan, end, textLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                transcriptView.setText(transcriptBuilder);
                break;
            }
            start += len;
        }
    }

    /**
     * Clears the display and stops playback, then waits 500 ms if playback had to be stopped or
     * 100 ms otherwise before restartRecording. new Handler() binds to the looper of the calling
     * thread, which is the main thread when called from onClick.
     */
    public final void cancelRecording() {
        userStopped = true;
        transcriptView.setText("");
        timeView.setText("00:00");
        int delay = isPlaying ? 500 : 100;
        if (isPlaying) {
            AudioPlayer.stop();
        }
        new Handler().postDelayed(() -> restartRecording(), delay);
    }

    /**
     * Does nothing until the service has delivered a temp record; otherwise it writes the whole
     * current pool JSON along with durationMs.
     */
    public final void saveTempJson() {
        if (tempRecord == null) {
            return;
        }

        SpeechTxtJson stj = QSpeechTextPool.getSpeechBlockJson();

        tempRecord
                .setTxt_json(stj.getJson())
                .setDuration(durationMs)
                .save();
    }

    /**
     * Resets durationMs to 0 and creates a fresh executor; the first tick fires after 100 ms, then
     * every 100 ms.
     */
    public final void startTimer() {
        durationMs = 0;
        timerExecutor = Executors.newSingleThreadScheduledExecutor();
        timerExecutor.scheduleAtFixedRate(this::tickTimer, 100L, 100L, TimeUnit.MILLISECONDS);
    }

    // 分享
    public final void shareText() {
        // Sharing needs a saved record; the WAV at filePath is shared with empty text.
        if (currentRecord == null) {
            return;
        }
        if (filePath != null) {
            ShareUtils.shareVoiceFile(this, filePath, "", null);
        }
    }

    // 确认后删除录音
    public final void confirmDelete() {
        // The record is deleted only from the confirm action of the dialog.
        ConfirmDialog.showConfirmDialog(this, AppConstants.deleteConfirm, () -> deleteRecord());
    }

    /**
     * 生成新的录音名称、WAV 文件名，清空文本池，然后启动录音服务和计时。
     */
    public final void startRecording() {
        // The settings flag marks a recording in progress and is cleared in stopRecording. The
        // pool is reset before the service starts, so text from an earlier session cannot appear.
        // Text items arriving before isRecording is set below are dropped by the guard in
        // textCallback.
        SettingsHelper.putValue(this, RecordFlags.KEY, true);
        QSpeechTextPool.reset();
        // The base name is shown in fileNameView and becomes fileName with the ".wav" suffix.
        String sttSessionId = SpeechRecorder.newFileBase();
        fileName = sttSessionId + ".wav";
        timestamp = TimeFormatter.now();

        fileNameView.setText(sttSessionId);
        resultPanel.setVisibility(View.GONE);
        SpeechRecordServiceV3.startPlain(
                this,
                SpeechRecorder.create(),
                tempCallback,
                textCallback,
                recordCallback
        );

        startTimer();
        isRecording = true;
        refreshControls();
    }

    /**
     * 开始录音前先检查连接后启动录音（录音机不需要复制文件）。
     */
    public final void checkAndStart() {
        // When there is no connection, only a toast is shown.
        if (!NetworkUtils.isConnected(this)) {
            showToast(AppConstants.notConnected, false);
            return;
        }

        // Nothing is started when there is no connection.
        startRecording();
    }

    /**
     * 录音结束统一入口。
     * <p>
     * 停止计时器和录音服务，延迟 200 ms 后写入录音文件和转录文本，并保存数据库记录。
     */
    public final synchronized void stopRecording(boolean fromUser) {
        // The synchronized guard makes repeat calls from the five-hour cap, the record button or
        // onDestroy no-ops once the first call has cleared isRecording.
        if (!isRecording) {
            return;
        }

        isRecording = false;

        // 关闭录音面板
        recordPanel.setVisibility(View.GONE);

        SettingsHelper.putValue(this, RecordFlags.KEY, false);

        File saveDir = new File(StoragePaths.WAV_DIR);
        // If the directory cannot be created, the service and timer are stopped without saving, so
        // hasResult stays false.
        if (!saveDir.exists() && !saveDir.mkdirs()) {
            showToast(AppConstants.saveDirFailed, false);
            String ExceptionMessage = "\u4fdd\u5b58wav\u751f\u6210\u6587\u4ef6\u5939\u5931\u8d25";
            LogHelper.logError(ExceptionMessage);

            SpeechRecordServiceV3.stopRecording();
            shutdownTimer();
            return;
        }

        // WAV_DIR is joined without a separator, so the path is correct only if WAV_DIR ends with
        // one.
        String wavPath = StoragePaths.WAV_DIR + fileName;

        SpeechRecorder.create();
        // The source path is read before the service is stopped, and the delayed write uses it.
        String srcFile = SpeechRecorder.currentPath();

        // 停止录音服务
        SpeechRecordServiceV3.stopRecording();
        shutdownTimer();
        boolean hasTemp = tempRecord != null;

        // The temp record is deleted before the final record is saved.
        if (hasTemp) {
            tempRecord.delete();
        }

        // The loading dialog covers the 200 ms delay and the write; the runnable hides it.
        showLoading(this, AppConstants.savingHint, false, false);

        // Runs on the Scheduler after the delay. The transcript view and controls are updated
        // through runOnUiThread and refreshControls.
        Runnable writeFileAndDatabase = new Runnable() {
            @Override
            public void run() {

                // The pool snapshot gives JSON for the file and plain text for the database row.
                SpeechTxtJson sttJson = QSpeechTextPool.getSpeechBlockJson();
                String stt_text_json = sttJson.getJson();
                String stt_text_final = sttJson.getText();

                TranscriptWriter.write(srcFile, wavPath, stt_text_json);
                filePath = wavPath;

                LocalSpeechText finalText = new LocalSpeechText();
                // A random UUID without hyphens, which is 32 hex characters.
                finalText.setUuid(UUID.randomUUID().toString().replaceAll("-", ""));
                finalText.setTime(timestamp);
                finalText.setPath(filePath);
                finalText.setStt_text(stt_text_final);
                finalText.setDuration(durationMs);
                finalText.setName(fileName);
                finalText.setCreate_time(timestamp);
                finalText.setUpdate_time(timestamp);
                finalText.save();

                // Marks the file list for refresh, then removes the PCM directory once the WAV has
                // been written.
                SpeechTextFiles.needsRefresh = true;
                FileUtils.deleteDirectory(StoragePaths.PCM_DIR);

                currentRecord = finalText;

                // The pool is cleared only after the snapshot, so the next session starts empty.
                QSpeechTextPool.reset();

                hideLoading(true);
                hasResult = true;
                // The saved record already holds the duration, so resetting it here does not
                // affect the record.
                durationMs = 0;

                showToast(AppConstants.saveSuccess, true);

                runOnUiThread(() -> {
                    try {
                        transcriptView.setText(stt_text_final);
                    } catch (Exception ignored) {
                    }
                });
                refreshControls();
            }
        };

        // The volume restore below runs right away, before this delayed write.
        Scheduler.scheduleDelayed(200, writeFileAndDatabase);

        // Restores the volume remembered in applyVolumeSettings and writes it back into
        // AppConfig.limit.
        if (needsVolumeRestore) {
            try {
                setVolume(savedVolume);
                AppConfig.limit = savedVolume;
            } catch (Exception ignored) {
            }
        }
    }

    public final void summarize() {
        // A summary needs a finished recording with a saved record; empty transcript text only
        // shows a toast.
        if (isRecording) {
            return;
        }

        if (currentRecord != null) {
            String stt_text = currentRecord.getStt_text();
            if (TextUtils.isEmpty(stt_text)) {
                try {
                    showToast(getString(R.string.summary_no_text), false);
                } catch (Exception ignored) {
                }
                return;
            }

            // The existing summary text is passed in along with the transcript. The result is
            // saved with summary_type 1 and a new update time, and save failures are logged rather
            // than thrown.
            SummaryHelper.summarize(this, null, stt_text, currentRecord.getSummary_text(), new SummaryHelper.Callback() {
                @Override
                public void onSummary(String summary) {
                    try {
                        if (currentRecord != null) {
                            currentRecord
                                    .setSummary_type(1)
                                    .setSummary_text(summary)
                                    .setUpdate_time(TimeFormatter.now())
                                    .save();
                        }
                    } catch (Exception exc) {
                        String ExceptionMessage = "\u603b\u7ed3\u5b8c\u6210\u4fdd\u5b58\u5f02\u5e38";
                        LogHelper.logError(ExceptionMessage);
                        LogHelper.logError(exc);
                    }
                }
            });
        }
    }

    @Override
    public void initViews() {
        // The layout is set here rather than in onCreate. Recording starts automatically 300 ms
        // after all listeners are wired.
        super.initViews();
        setContentView(R.layout.activity_speech_text);
        transcriptView = findViewById(R.id.transcript);
        playButton = findViewById(R.id.playBtn);
        aiButton = findViewById(R.id.aiSummary);
        copyButton = findViewById(R.id.copyBtn);
        recordPanel = findViewById(R.id.recordOverlay);
        waveView = findViewById(R.id.waveView);
        waveView.setKeepScreenOn(true);
        resultPanel = findViewById(R.id.resultPanel);
        fileNameView = findViewById(R.id.createTime);
        timeView = findViewById(R.id.timerText);
        actionLabel = findViewById(R.id.actionHint);
        recordButton = findViewById(R.id.recordBtn);
        View backB = findViewById(R.id.back);
        backB.setOnClickListener(this);
        findViewById(R.id.endBtn).setOnClickListener(this);
        findViewById(R.id.deleteBtn).setOnClickListener(this);
        findViewById(R.id.cancelBtn).setOnClickListener(this);
        findViewById(R.id.shareBtn).setOnClickListener(this);
        findViewById(R.id.stopBtn).setOnClickListener(this);
        copyButton.setOnClickListener(this);

        recordingHint = getString(R.string.recording_hint);
        playLabel = getString(R.string.play_back);
        stopLabel = getString(R.string.play_stop);
        playButton.setText(playLabel);

        playButton.setOnClickListener(this);
        aiButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        loadLabels();
        applyVolumeSettings();


        uiHandler.postDelayed(() -> checkAndStart(), 300L);

        AiAssistantGate.check(this, "ai_assistant", v -> setAiAssistant(v));
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while recording, so the session cannot be left without being saved.
        if (isRecording) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Every click, including ids this switch does not handle, blocks further clicks for 1000
        // ms until the Scheduler calls enableClick.
        if (!clickEnabled) {
            return;
        }
        clickEnabled = false;
        Scheduler.scheduleDelayed(1000, ()-> enableClick());

        switch (v.getId()) {
            case R.id.back:
                handleBack();
                break;
            case R.id.endBtn:
                exitDelayed();
                break;
            case R.id.deleteBtn:
                confirmDelete();
                break;
            case R.id.cancelBtn:
                cancelRecording();
                break;
            case R.id.shareBtn:
                shareText();
                break;
            case R.id.recordBtn:
                // The same button stops and saves an active recording or starts a new one.
                if (isRecording) {
                    stopRecording(true);
                } else {
                    checkAndStart();
                }
                break;
            case R.id.playBtn:
                togglePlay();
                break;
            case R.id.aiSummary:
                summarize();
                break;
            case R.id.copyBtn:
                copyText();
                break;
            case R.id.stopBtn:
                stopRecordingService();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves an in-progress recording when the screen is destroyed; it is a no-op when not
        // recording.
        stopRecording(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops whenever the screen leaves the foreground.
        AudioPlayer.stop();
    }

    public final void shutdownTimer() {
        // shutdownNow also interrupts a running tick, and the executor cannot be reused
        // afterwards.
        timerExecutor.shutdownNow();
    }

    public final void setVolume(int volume) {
        // Sends the volume paired with the constant 16; it does nothing when no controller is
        // available.
        EarbudController box = EventBus.getQtilManager().getEarbudController();
        if (box != null) {
            box.sendCommandPair(volume, 16);
        }
    }

    /**
     * Stays at 16 unless applyVolumeSettings finds a different AppConfig.limit.
     */
    public int savedVolume = 16;

    /**
     * If AppConfig.limit differs from 16, the value is remembered for restoring and the device is
     * set to 16. needsVolumeRestore stays false when there is no controller, and exceptions are
     * swallowed.
     */
    public final void applyVolumeSettings() {
        try {
            EarbudController conn = EventBus.getQtilManager().getEarbudController();
            if (conn != null) {
                int currentVol = AppConfig.limit;
                needsVolumeRestore = currentVol != 16;
                if (needsVolumeRestore) {
                    savedVolume = currentVol;
                    conn.sendCommand80(16, 16, 0);
                }
                conn.setLedMode(16);
            }
        } catch (Exception ignored) {
        }
    }

    public final void exitDelayed() {
        // Finishes the screen 500 ms after the end button is clicked.
        new Handler().postDelayed(() -> exitScreen(), 500L);
    }

    // 复制转录文本
    public final void copyText() {
        // Copies the trimmed visible text only when a saved record exists and the text is not
        // empty.
        try {
            if (currentRecord == null) {
                return;
            }

            String text = transcriptView.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                return;
            }

            ClipboardUtil.copy(this, text);
        } catch (Exception ignored) {
        }
    }


    /**
     * Deletes the saved file and its database row, clears the result state and refreshes the
     * controls. With exitPage true (user delete) it shows a toast and goes back after 700 ms;
     * restartRecording passes false.
     */
    public final void resetRecord(boolean exitPage) {
        transcriptView.setText("");
        timeView.setText("00:00");

        if (isPlaying) {
            userStopped = true;
            AudioPlayer.stop();
        }

        if (currentRecord != null) {
            String path = currentRecord.getPath();
            FileUtils.deleteFile(path);
            currentRecord.delete();
        }

        hasResult = false;
        if (exitPage) {
            showToast(AppConstants.deleteSuccess, false);
        }
        currentRecord = null;
        refreshControls();
        if (exitPage) {
            uiHandler.postDelayed(() -> goBack(), 700L);
        }
    }

    // 返回逻辑
    public final void handleBack() {
        // While recording it shows a hint; otherwise it calls finish directly instead of going
        // through onBackPressed.
        if (isRecording) {
            showToast(recordingHint, false);
        } else {
            finish();
        }
    }

    public final void loadLabels() {
        // Replaces the default start and finish labels with resource strings.
        startLabel = getString(R.string.record_start);
        finishLabel = getString(R.string.record_finish);
        getString(2131690105);
        getString(2131690104);
    }

    private void exitScreen() {
        // Reached through exitDelayed after its 500 ms delay.
        finish();
    }


}
