/*
 * Shows one stored speech-to-text recording, found by the uuid passed in the intent, with its
 * title, time, transcript chunks, an audio player and an AI summary tab. initViews binds the
 * views, loads the LocalSpeechText row and turns its parsed chunks into list items. Player
 * callbacks go through playListener as messages to playerHandler, which updates the play icon, the
 * progress bar and the list position on the main looper. Summary requests stream through
 * aiCallback into aiHandler, which appends text to summaryBuffer, renders it as Markdown and saves
 * it when the stream completes. The recording field is shared state: rename reloads it and delete
 * removes it before the screen closes.
 */
package com.sd.quantum.ble.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.modelv.RenameResult;
import com.sd.quantum.ble.modelv.ai.v3.request.AiMessage;
import com.sd.quantum.ble.modelv.ai.v3.response.AiResponseData;
import com.sd.quantum.ble.service.AiNetService;
import com.sd.quantum.ble.stt.model.QSTextUiItem;
import com.sd.quantum.ble.stt.model.TextChunk;
import com.sd.quantum.ble.table.LocalSpeechText;
import com.sd.quantum.ble.widget.V5MediaProgress;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.litepal.LitePal;

import io.noties.markwon.Markwon;

import unnamed.AiAssistantGate;
import unnamed.AiSocketClient;
import unnamed.AppConfig;
import unnamed.AppConstants;
import unnamed.AudioPlayer;
import unnamed.ClipboardUtil;
import unnamed.ConfirmDialog;
import unnamed.ChunkParser;
import unnamed.EarbudController;
import unnamed.EventBus;
import unnamed.FileUtils;
import unnamed.InputDialogHelper;
import unnamed.LoadingDialogHelper;
import unnamed.LogHelper;
import unnamed.MarkdownHelper;
import unnamed.ShareUtils;
import unnamed.SpeechTextFiles;
import unnamed.SettingsHelper;
import unnamed.StringResolver;
import unnamed.TimeFormatter;
import unnamed.TranscriptAdapter;

public class V5SttDetailActivity extends BaseActivity {

    public TextView titleView;
    public RelativeLayout renameButton;
    public TextView timeView;
    //音频路径
    public String recordingPath = "";
    //音频uuid
    public String recordingUuid = "";
    /**
     * playing mirrors the player state and is set only by the handler-driven icon methods.
     * playerActive turns true on the first play and decides whether a drag on the progress bar
     * seeks.
     */
    public boolean playing = false;
    public boolean playerActive = false;
    public ImageView playButton;
    public LocalSpeechText recording = null;
    public List<TextChunk> textChunks = new ArrayList<>();
    public ListView chunkList;

    public TranscriptAdapter chunkAdapter = null;
    public boolean speedApplied = false;
    public RelativeLayout originalTab, summaryTab;
    public TextView originalTabText, summaryTabText;
    public ImageView originalTabIcon, summaryTabIcon;
    public TextView copyButton;
    public NestedScrollView originalScrollView;
    public View originalView;
    public TextView summaryView;
    public int playbackSpeed = 16;
    public boolean originalSelected = true;
    public ImageView summaryButton;
    public V5MediaProgress progressBar;
    public ImageView shareButton;
    /**
     * The renderer is static, so every instance shares it, and each initViews call replaces it
     * with a new one.
     */
    public static Markwon summaryRenderer;
    public int activeColor = -14079703;
    public String copyOriginalLabel = "复制原文";
    public String copySummaryLabel = "复制总结";

    /**
     * Message codes come straight from the player's msgType: 1 sets the running state, 3 carries
     * the position in arg1 and the maximum in arg2, 2 means playback ended, 6 sets the stopped
     * state, and 5 carries an error text in obj.
     */
    public final Handler playerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showPauseButton();
                    break;
                case 3:
                    updateProgress(msg.arg1, msg.arg2);
                    scrollToChunk(msg.arg1, false);
                    break;
                case 2:
                    onPlaybackFinished();
                    if (progressBar != null) progressBar.setProgress(0L, 100L);
                    // After playback ends, -1 is passed as the position so the adapter no longer
                    // points at a playing chunk.
                    scrollToChunk(-1, true);
                    break;
                case 6:
                    showPlayButton();
                    break;
                case 5:
                    String error = (String) msg.obj;
                    showMessage(error, false);
                    //播放失败重置进度
                    if (progressBar != null) progressBar.setProgress(0L, 100L);
                    break;
            }
        }
    };
    /**
     * Code 1 appends one streamed piece, or the error text from onError. Code 2 follows an HTTP
     * 200 status and persists the summary. Code 3 follows any other status and only closes the
     * loading dialog and notification.
     */
    public final Handler aiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    String line = (String) msg.obj;
                    // The buffer grows piece by piece and the whole buffer is rendered again each
                    // time. For example, pieces "# Min" and "utes" render as "# Minutes".
                    summaryBuffer += line;
                    summaryRenderer.setMarkdown(summaryView, summaryBuffer);
                    // The scroll is posted 100 ms later so the new text is laid out first; it
                    // scrolls the original-text container.
                    playerHandler.postDelayed(this::scrollOriginalToEnd, 100L);
                    break;
                }
                case 2:
                    LoadingDialogHelper.dismissLoadingDialog();
                    AiNetService.cancelNotification();
                    try {
                        if (recording != null) {
                            // Storing summary_text means a later requestSummary finds it non-empty
                            // and renders it without calling the service again. A save failure is
                            // logged and the in-memory text is still rendered.
                            recording.setSummary_type(1).setSummary_text(summaryBuffer).setUpdate_time(TimeFormatter.now()).save();
                        }
                        summaryRenderer.setMarkdown(summaryView, summaryBuffer);
                    } catch (Exception e) {
                        LogHelper.logError("总结完成保存异常");
                        LogHelper.logError(e);
                    }
                    break;
                case 3:
                    LoadingDialogHelper.dismissLoadingDialog();
                    AiNetService.cancelNotification();
                    break;
            }
        }

        private void scrollOriginalToEnd() {
            NestedScrollView sv = originalScrollView;
            sv.fullScroll(View.FOCUS_DOWN);
        }
    };

    public String summaryBuffer = "";
    /**
     * Every player callback becomes a handler message, so the view work runs on the main looper
     * whichever thread the player calls from.
     */
    public AudioPlayer.PlaybackListener playListener = (msgType, progress, max) -> sendProgressMessage(msgType, progress, max);

    private void sendProgressMessage(int msgType, int progress, int max) {
        // The message is taken from the pool with what = msgType, arg1 = progress and arg2 = max.
        Message.obtain(playerHandler, msgType, progress, max).sendToTarget();
    }

    public V5MediaProgress.DragListener dragListener = new V5MediaProgress.DragListener() {
        @Override
        public void onDragStart(long l) {
        }

        @Override
        public void onDrag(long l) {
        }

        // A seek happens only after play has been pressed once; otherwise there is nothing to
        // seek, so the bar snaps back to 0 of 100. The long position is cast to int.
        @Override
        public void onDragEnd(long l) {
            if (playerActive) {
                AudioPlayer.seekTo((int) l);
            } else {
                progressBar.setProgress(0L, 100L);
            }
        }
    };

    @Override
    public void initViews() {
        super.initViews();
        setStatusBarColor2(-1);
        setContentView(2131558486);
        renameButton = findViewById(R.id.re_name_btn);
        titleView = findViewById(R.id.title_tv);
        timeView = findViewById(R.id.recoding_time_tv);
        RelativeLayout layout = findViewById(2131362608);
        originalTab = findViewById(R.id.origin_text_rle);
        originalTabText = findViewById(R.id.tv_tab_origin);
        originalTabIcon = findViewById(R.id.iv_tab_origin_icon);
        summaryTab = findViewById(R.id.rle_ai);
        summaryTabText = findViewById(R.id.tv_tab_ai);
        summaryTabIcon = findViewById(R.id.iv_tab_ai_icon);
        copyButton = findViewById(R.id.btn_copy);
        originalScrollView = findViewById(R.id.origin_sv);
        originalView = findViewById(R.id.view_middle);
        summaryView = findViewById(R.id.tv_ai);
        chunkList = findViewById(R.id.stt_text_lv);
        progressBar = findViewById(R.id.v5_audio_progress);
        summaryButton = findViewById(R.id.ai_iv);
        playButton = findViewById(R.id.btn_play);
        shareButton = findViewById(R.id.btn_share);
        // The summary tab stays hidden until AiAssistantGate reports the feature as enabled.
        this.summaryTab.setVisibility(View.GONE);
        playerActive = false;
        findViewById(R.id.iv_title_back).setOnClickListener(this);
        renameButton.setOnClickListener(this);
        originalTab.setOnClickListener(this);
        summaryTab.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        summaryButton.setOnClickListener(this);
        summaryRenderer = MarkdownHelper.create(this);
        chunkAdapter = new TranscriptAdapter(this, new ArrayList<>());
        chunkList.setAdapter(chunkAdapter);
        // A missing or empty extra leaves recording null; the screen shows a message and finishes
        // after one second, and the return skips all loading.
        this.recordingUuid = this.getIntent().getStringExtra("IM_UUID");
        //若id不存在则关闭页面
        if (TextUtils.isEmpty(recordingUuid)) {
            showMessage(AppConstants.RECORD_NOT_FOUND, false);
            playerHandler.postDelayed(this::finish, 1000L);
            return;
        }

        // Takes the first row whose uuid matches; a null result takes the same close path as a
        // missing uuid.
        recording = LitePal.where("uuid = ? ", recordingUuid).findFirst(LocalSpeechText.class);

        //若音频实体不存在则关闭页面
        if (recording == null) {
            showMessage(AppConstants.RECORD_NOT_FOUND, false);
            playerHandler.postDelayed(this::finish, 1000L);
            return;
        }

        progressBar.setProgress(0L, 100L);
        progressBar.dragListener = dragListener;

        copyOriginalLabel = StringResolver.resolve(this, 2131756436, "复制原文");
        copySummaryLabel = StringResolver.resolve(this, 2131756437, "复制总结");

        // loadRecording reads recording without a null check, so it must run only after the two
        // guards above.
        loadRecording();

        registerAiFeature();
    }

    /**
     * The gate callback may arrive off the main thread, so the visibility change is posted with
     * runOnUiThread. Nothing happens before the views are bound.
     */
    public final void setAiAssistantEnabled(final boolean enabled) {
        if (summaryTab != null) {
            runOnUiThread(() -> {
                setSummaryPanelVisible(enabled);
            });
        }
    }

    private void setSummaryPanelVisible(boolean visible) {
        summaryTab.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPlayback();
    }

    private void closeActivity() {
        this.finish();
    }

    private void shareIfGranted(boolean granted) {
        if (granted) {
            ShareUtils.shareVoiceFile(this, this.recordingPath, "", null);
        }
    }

    /**
     * Sends the speed together with a fixed 16 through the earbud controller. If no controller is
     * available, nothing is sent.
     */
    public final void applyPlaybackSpeed(int speed) {
        EarbudController bluetoothService = EventBus.getQtilManager().getEarbudController();
        if (bluetoothService != null) {
            bluetoothService.sendCommandPair(speed, 16);
        }
    }

    public final void registerAiFeature() {
        AiAssistantGate.check(this, "ai_assistant", enabled -> setAiAssistantEnabled(enabled));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The ai_iv button calls generateSummary, which asks to delete the recording rather than
        // summarise it.
        if (v.getId() == R.id.ai_iv) {
            //删除
            this.generateSummary();
        } else if (v.getId() == R.id.origin_text_rle) {
            //原文
            this.switchTab(true);
        } else if (v.getId() == R.id.rle_ai) {
            //AI总结
            this.switchTab(false);
        } else if (v.getId() == R.id.btn_copy) {
            //复制
            this.copyText();
        } else if (v.getId() == R.id.btn_play) {
            //播放、暂停
            this.togglePlayback(this.recordingPath);
        } else if (v.getId() == R.id.btn_share) {
            //分享
            this.shareRecording();
        } else if (v.getId() == R.id.re_name_btn) {
            this.renameCurrent();
        }
    }

    public final void copyText() {
        //复制
        try {
            // The original tab copies the stored transcript; the summary tab copies the rendered
            // summary text. Any exception, such as a null recording, is swallowed, so the copy
            // silently does nothing.
            String textToCopy = originalSelected ? recording.getStt_text() : summaryView.getText().toString();
            ClipboardUtil.copy(this, textToCopy);
        } catch (Exception ignored) {
        }
    }

    //加载音频详情并显示到界面
    public final void loadRecording() {
        LocalSpeechText recordingVO = recording;
        //音频路径
        recordingPath = recordingVO.getPath();
        //音频标题
        titleView.setText(recordingVO.getName());
        String s = recordingVO.getTime();

        timeView.setText(TimeFormatter.format(s, 10));
        //设置文本内容
        loadTextChunks();
    }

    /**
     * Stored JSON in json_text takes priority; only when it is empty are the chunks parsed from
     * the audio path. Each chunk becomes a UI item holding its text, start time and end time, in
     * the same order.
     */
    public final void loadTextChunks() {
        String jsonText = recording.getJson_text();
        if (!TextUtils.isEmpty(jsonText)) {
            textChunks = ChunkParser.parseChunks(jsonText);
        } else {
            textChunks = ChunkParser.parseFile(recording.getPath());
        }
        List<QSTextUiItem> uiItems = new ArrayList<>();
        for (int i = 0; i < textChunks.size(); i++) {
            TextChunk chunk = textChunks.get(i);
            uiItems.add(new QSTextUiItem(chunk.getTxt(), chunk.getSt(), chunk.getEt()));
        }
        chunkAdapter.addItems(uiItems);
    }

    public final void showPlayButton() {
        playing = false;
        if (playButton != null) {
            playButton.setImageResource(2131231362);
        }
    }

    public final void updateProgress(int progress, int max) {
        if (progressBar != null) {
            progressBar.setProgress(progress, max);
        }
    }

    public final void showPauseButton() {
        playing = true;
        if (playButton != null) {
            playButton.setImageResource(2131231359);
        }
    }

    /**
     * Resets the icon and the bar. The speed is restored only when speedApplied is set, and any
     * failure while restoring is ignored.
     */
    public final void onPlaybackFinished() {
        playing = false;
        if (playButton != null)
            playButton.setImageResource(2131231362);
        if (progressBar != null) {
            progressBar.setProgress(0L, 100L);
        }
        //恢复倍速
        if (speedApplied) {
            try {
                applyPlaybackSpeed(playbackSpeed);
                AppConfig.limit = playbackSpeed;
            } catch (Exception ignored) {
            }
        }
    }

    //播放 暂停
    public final void togglePlayback(String path) {
        if (playing) {
            AudioPlayer.pause();
        } else {
            playerActive = true;
            AudioPlayer.play(this, path, playListener);
        }
    }

    /**
     * The adapter takes the playback position, and getPosition then gives the list row to scroll
     * to.
     */
    public final void scrollToChunk(int progress, boolean force) {
        chunkAdapter.setProgress(progress);
        chunkList.smoothScrollToPosition(chunkAdapter.getPosition());
    }

    /**
     * Both tabs are restyled from originalSelected, and the copy button label follows the selected
     * tab. Each switch to the summary tab calls requestSummary again.
     */
    public final void switchTab(boolean useOriginal) {
        originalSelected = useOriginal;
        //原文
        originalScrollView.setVisibility(useOriginal ? View.GONE : View.VISIBLE);
        originalView.setVisibility(originalSelected ? View.VISIBLE : View.GONE);
        originalTabIcon.setVisibility(originalSelected ? View.VISIBLE : View.GONE);
        originalTab.setBackgroundResource(originalSelected ? 2131231301 : 2131231310);
        originalTabText.setTextColor(originalSelected ? -1 : activeColor);
        //总结
        summaryTabIcon.setVisibility(!originalSelected ? View.VISIBLE : View.GONE);
        summaryTab.setBackgroundResource(originalSelected ? 2131231310 : 2131231301);
        summaryTabText.setTextColor(originalSelected ? activeColor : -1);
        copyButton.setText(originalSelected ? copyOriginalLabel : copySummaryLabel);
        if (!useOriginal) {
            requestSummary();
        }
    }

    /**
     * Playback is stopped if it is running, the share files are prepared for this uuid, and the
     * share sheet opens only after storage permission is granted.
     */
    public final void shareRecording() {
        if (playing) {
            AudioPlayer.stop();
        }
        SpeechTextFiles.prepareShare(recordingUuid);
        executeIfStorageGranted(granted -> shareIfGranted(granted));
    }

    /**
     * Requires all-files access, stops playback, and deletes only after the user confirms the
     * dialog.
     */
    public void generateSummary() {
        if (!hasAllFilesAccess()) {
            showMessage(AppConstants.NO_STORAGE_PERMISSION, false);
            return;
        }
        stopPlayback();
        //弹窗询问
        ConfirmDialog.showConfirmDialog(this, AppConstants.DELETE_CONFIRM, () -> {
            this.deleteRecording();
        });
    }

    /**
     * The file is removed before the row. needsRefresh tells the list screen to reload, and the 700
     * ms delay leaves time for the toast before the screen closes.
     */
    private void deleteRecording() {
        LocalSpeechText recordingVO = recording;
        FileUtils.deleteFile(recordingVO.getPath());
        recordingVO.delete();
        showMessage(AppConstants.DELETE_SUCCESS, false);
        SpeechTextFiles.needsRefresh = true;
        new Handler().postDelayed(() -> closeActivity(), 700L);
    }

    /**
     * The row is read again by uuid instead of using the field, so the dialog shows the name
     * currently stored.
     */
    public void renameCurrent() {
        if (playing) {
            AudioPlayer.stop();
        }

        if (!hasAllFilesAccess()) {
            showMessage(AppConstants.NO_STORAGE_PERMISSION, false);
            return;
        }

        stopPlayback();

        LocalSpeechText recordingVO = LitePal.where("uuid = ? ", recordingUuid).findFirst(LocalSpeechText.class);

        if (recordingVO == null) {
            showMessage(AppConstants.RECORD_NOT_FOUND, false);
            return;
        }

        String n = recordingVO.getName();

        // 去掉文件扩展名
        String baseName = n != null && n.length() > 4 ? n.substring(0, n.length() - 4) : n;

        // baseName drops the last four characters as the extension. For example, "meeting.wav" (11
        // characters) becomes "meeting". A null name, or one of four characters or fewer, is
        // offered unchanged.
        InputDialogHelper.showInputDialog(this, StringResolver.resolve(this, 2131755356, "输入名称")
                , "", baseName, newName -> {
                    renameRecording(recordingVO, newName);
                }
        );
    }

    /**
     * On success the title shows the new name with ".wav", the list screen is flagged to reload,
     * and the row is reloaded so recordingPath points to the renamed file.
     */
    private void renameRecording(LocalSpeechText recordingVO, String newName) {
        RenameResult result = SpeechTextFiles.rename(this, recordingVO, newName);
        showMessage(result.message, false);

        if (result.success) {
            this.titleView.setText(newName + ".wav");
            SpeechTextFiles.needsRefresh = true;
            reloadRecording();
        }
    }

    public final void stopPlayback() {
        AudioPlayer.stop();

    }

    /**
     * If the row no longer exists, recording becomes null and recordingPath keeps its old value.
     */
    public final void reloadRecording() {
        this.recording = LitePal.where("uuid = ? ", recordingUuid).findFirst(LocalSpeechText.class);
        if (this.recording != null) {
            this.recordingPath = this.recording.getPath();
        }
    }

    /**
     * Cases in order: no recording does nothing, and an empty transcript shows a message. When not
     * ready with no cached summary, it returns silently; a cached summary is rendered even when
     * not ready. Otherwise the buffer is cleared and a new request starts behind a loading dialog.
     */
    public final void requestSummary() {
        if (this.recording == null) return;

        String originalText = this.recording.getStt_text();
        if (TextUtils.isEmpty(originalText)) {
            //没有原语音稿展示
            showMessage(getString(2131756277), false);
            return;
        }
        String summaryText = this.recording.getSummary_text();
        if (!checkReadyState()) {
            //没网络
            if (TextUtils.isEmpty(summaryText)) {
                return;
            }
        }

        if (!TextUtils.isEmpty(summaryText)) {
            summaryRenderer.setMarkdown(summaryView, summaryText);
        } else {
            LoadingDialogHelper.showLoadingDialog(this);

            summaryBuffer = "";

            //当前音频时间
            String timeText = recording.getCreate_time();
            if (TextUtils.isEmpty(timeText)) {
                // Only when create_time is empty is the current time used, formatted in the
                // default locale.
                SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分");
                timeText = format.format(new Date());
            }
            // The prompt puts the transcript and the time inside quotation marks, then adds a
            // Chinese instruction to correct recognition errors and write meeting minutes.
            String baseText = "“" + originalText + "\n当前时间为：" + timeText + "”" +
                    "，上述内容是通过语音转文字得到的会议内容，" +
                    "请根据场景进行文本纠错并生成会议纪要";
            requestAiSummary(baseText);
        }
    }

    /**
     * Sends one user message with the account and token from settings; the results come back
     * through aiCallback.
     */
    public final void requestAiSummary(String baseText) {
        List<AiMessage> messages = new ArrayList<>();
        messages.add(new AiMessage("user", baseText));
        String token = SettingsHelper.getAccountToken(this);
        AiNetService.launch(this, SettingsHelper.getUserAccount(this), token, messages, true, aiCallback);
    }

    /**
     * The status callback ends the request: 200 leads to saving, and any other code only closes
     * the dialog. Data with a null body, empty content or "NULL" in any case is dropped. Errors
     * are appended to the summary as "error:" followed by the code.
     */
    public final AiSocketClient.AiCallback aiCallback = new AiSocketClient.AiCallback() {
        @Override
        public void onStatus(int httpCode) {
            if (httpCode == 200) {
                Message.obtain(aiHandler, 2).sendToTarget();
            } else {
                Message.obtain(aiHandler, 3, "服务器繁忙").sendToTarget();
            }
        }

        @Override
        public void onData(int httpCode, AiResponseData responseData) {
            if (responseData == null) return;
            String content = responseData.getContent();
            if (TextUtils.isEmpty(content) || "NULL".equalsIgnoreCase(content)) return;
            Message.obtain(aiHandler, 1, content).sendToTarget();
        }

        @Override
        public void onError(int httpCode, String message) {
            Message.obtain(aiHandler, 1, "error:" + httpCode).sendToTarget();
        }
    };
}
