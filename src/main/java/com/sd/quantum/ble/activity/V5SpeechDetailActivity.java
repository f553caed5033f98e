/*
 * Shows one stored speech record, found by the "IM_UUID" intent extra, with its name, time,
 * duration, file size and transcript as a list of timed chunks, plus controls to play, rename,
 * share, delete and summarize it. Player events reach playbackListener and become messages on the
 * main-thread handler. The handler then sets the play button state, the progress bar and the
 * highlighted chunk. The record is held in speechText and its audio path in filePath, and both are
 * re-read from LitePal after a successful rename. Playback is stopped before rename, delete and
 * export, and in onPause.
 */
package com.sd.quantum.ble.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sd.quantum.ble.R;
import com.sd.quantum.ble.modelv.RenameResult;
import com.sd.quantum.ble.stt.model.QSTextUiItem;
import com.sd.quantum.ble.stt.model.TextChunk;
import com.sd.quantum.ble.table.LocalSpeechText;
import com.sd.quantum.ble.widget.GdvProgressHoldView;
import com.sd.quantum.ble.widget.PointBar;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

import unnamed.AiAssistantGate;
import unnamed.AppConfig;
import unnamed.AudioPlayer;
import unnamed.DeviceAddress;
import unnamed.EarbudController;
import unnamed.EventBus;
import unnamed.TimeFormatter;
import unnamed.SpeechTextFiles;
import unnamed.LogHelper;
import unnamed.MessageIds;
import unnamed.ShareUtils;
import unnamed.ConfirmDialog;
import unnamed.TranscriptAdapter;
import unnamed.SummaryHelper;
import unnamed.FileUtils;
import unnamed.ChunkParser;

public class V5SpeechDetailActivity extends BaseActivity {

    /**
     * Runs on the main looper, so views are only touched here whatever thread the player reports
     * from. The message code is the player event: 1 marks playback as running, 2 ends it, 3
     * carries the position in arg1 and the length in arg2, and 5 carries an error text in obj.
     * Other codes are ignored.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            int what = message.what;

            if (what != 1) {
                if (what != 2) {
                    if (what != 3) {
                        if (what == 5) {
                            showToast((String) message.obj, false);

                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }

                        return;
                    }

                    // The player gives the position and the length in ms.
                    updateProgress(message.arg2 > 0 ? message.arg1 * 100 / message.arg2 : 0);
                    // Example: position 15000 of 60000 ms gives 25 percent above, and the same
                    // 15000 is then handed on to pick the transcript row.
                    scrollToChunk(message.arg1, false);
                    return;
                }

                // Clears the play state and restores any changed volume, hides the bar, then hands
                // position -1 to the adapter.
                onRecordingStopped();

                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                scrollToChunk(-1, true);
                return;
            }

            onRecordingStarted();
        }
    };

    /**
     * Set in initView, where a null result closes the screen before anything reads it;
     * reloadRecord can set it to null again if the row is gone.
     */
    public LocalSpeechText speechText = null;

    public EditText nameEdit;

    /**
     * Comes from the intent and is the key for every LitePal lookup on this screen.
     */
    public String uuid = "";

    /**
     * The audio path of the record, used for the size label, playback and file sharing.
     */
    public String filePath = "";

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // bt_IMHold starts playback or, while it runs, stops it.
        switch (view.getId()) {

            case R.id.bt_share:
                exportRecording();
                break;


            case R.id.bt_IMHold:
                toggleRecording(filePath);
                break;

            case R.id.bt_close:
                onBackPressed();
                break;

            case R.id.bt_delete:
                confirmDelete();
                break;

            case R.id.bt_rename:
                showRenameDialog();
                break;

            case R.id.tv_summarize:
                summarizeText();
                break;
            case R.id.bt_text_share:
                shareText();
                break;

            default:
                break;
        }
    }


    public TextView nameView, durationView, sizeView, timeView;


    public GdvProgressHoldView holdView;

    public PointBar progressBar;

    public ListView chunkList;

    public TextView summaryButton;

    @Override
    public void initView() {
        super.initView();

        setStatusBarColor2(-1);

        setContentView(R.layout.activity_speech_detail);

        nameView = findViewById(R.id.tv_name);
        timeView = findViewById(R.id.tv_time);
        durationView = findViewById(R.id.tv_duration);
        sizeView = findViewById(R.id.tv_size);
        holdView = findViewById(R.id.bt_IMHold);
        progressBar = findViewById(R.id.view_progress);
        chunkList = findViewById(R.id.recyclerView);
        summaryButton = findViewById(R.id.tv_summarize);

        holdView.setOnClickListener(this);
        findViewById(R.id.bt_close).setOnClickListener(this);
        findViewById(R.id.bt_share).setOnClickListener(this);
        findViewById(R.id.bt_delete).setOnClickListener(this);
        findViewById(R.id.bt_rename).setOnClickListener(this);
        summaryButton.setOnClickListener(this);
        summaryButton.setVisibility(View.GONE);
        findViewById(R.id.bt_text_share).setOnClickListener(this);


        adapter = new TranscriptAdapter(this, new ArrayList<>());
        chunkList.setAdapter(adapter);

        // Without an id or a matching row, a toast shows and the screen closes after 1000 ms.
        // Returning early also skips the seek listener and data loading, both of which read
        // speechText.
        uuid = getIntent().getStringExtra("IM_UUID");

        if (TextUtils.isEmpty(uuid)) {
            showToast(MessageIds.NOT_FOUND, false);

            new Handler().postDelayed(this::finish, 1000);
            return;
        }

        speechText = LitePal.where("uuid = ? ", uuid).findFirst(LocalSpeechText.class);

        if (speechText == null) {
            showToast(MessageIds.NOT_FOUND, false);

            new Handler().postDelayed(this::finish, 1000);
            return;
        }

        progressBar.setListener(seekListener);

        loadRecordInfo();
        requestAiAssistant();
    }

    public final void requestAiAssistant() {
        // The gate answers through showSummaryButton, so the summary button stays hidden (set in
        // the lines above) until the answer is true.
        AiAssistantGate.check(this, "ai_assistant", this::showSummaryButton);
    }


    public final void showSummaryButton(boolean show) {
        if (summaryButton != null) {
            // Posted with runOnUiThread, so the gate may call back from any thread.
            runOnUiThread(() -> setSummaryVisible(show));
        }
    }

    private void setSummaryVisible(boolean show) {
        summaryButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public final void shareText() {
        try {
            // Sends the plain transcript text through a system chooser; an exception while
            // starting it is ignored.
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, speechText.getStt_text()), null));
        } catch (Exception e) {
        }
    }

    /**
     * Replaced as a whole by loadChunks; list rows follow its order.
     */
    public List<TextChunk> chunks = new ArrayList<>();
    public TranscriptAdapter adapter = null;

    public final void loadRecordInfo() {
        LocalSpeechText record = speechText;

        filePath = record.getPath();
        nameView.setText(record.getName());
        timeView.setText(getString(R.string.recording_time) + record.getTime());
        durationView.setText(getString(R.string.recording_duration) + TimeFormatter.formatDuration(record.getDuration()));
        sizeView.setText(getString(R.string.recording_size) + FileUtils.getFileInfo(filePath));

        loadChunks();

    }

    public final void loadChunks() {
        String jsonText = speechText.getJson_text();
        // The JSON transcript stored in the record wins; when it is empty the chunks are parsed
        // from the file at the record's path.
        if (!TextUtils.isEmpty(jsonText)) {
            chunks = ChunkParser.parseChunks(jsonText);
        } else {
            chunks = ChunkParser.parseFile(speechText.getPath());
        }

        List<QSTextUiItem> mapped = new ArrayList<>();

        for (int i = 0; i < chunks.size(); i++) {
            TextChunk chunk = chunks.get(i);
            // Each chunk becomes one row with its text, start and end time, so row i shows chunk
            // i.
            mapped.add(new QSTextUiItem(chunk.getTxt(), chunk.getSt(), chunk.getEt()));
        }

        adapter.addItems(mapped);
    }

    public final void reloadRecord() {
        // Called after a rename so that later playback and sharing use the path now stored for
        // this uuid.
        LocalSpeechText record = LitePal.where("uuid = ? ", uuid).findFirst(LocalSpeechText.class);

        speechText = record;

        if (speechText != null) {
            filePath = speechText.getPath();
        }
    }

    /**
     * True from player event 1 until event 2; decides whether bt_IMHold plays or stops.
     */
    public boolean recording = false;

    /**
     * Set in toggleRecording only when a controller exists and AppConfig.limit was not 16.
     * savedVolume then holds the level to send back when playback ends, and starts at 16.
     */
    public boolean volumeChanged = false;

    public int savedVolume = 16;

    /**
     * The event code becomes message.what and the two ints become arg1 and arg2 for the handler.
     */
    public AudioPlayer.PlaybackListener playbackListener = (event, arg1, arg2) ->
            handler.obtainMessage(event, arg1, arg2).sendToTarget();


    /**
     * The bar value is a percentage of the stored duration: value 25 on a 60000 ms record seeks to
     * 15000 ms.
     */
    public PointBar.OnSeekListener seekListener = value -> AudioPlayer.seekTo((int) (speechText.getDuration() * value / 100));

    public final void stopPlayback() {
        AudioPlayer.stop();
    }

    public final void updateProgress(int percent) {
        if (progressBar != null) {
            progressBar.setValue(percent);
        }
    }

    public final void onRecordingStarted() {
        recording = true;

        if (holdView != null) {
            // State 2 while playing, state 1 otherwise (set in onRecordingStopped).
            holdView.setState(2);
        }
    }

    public final void onRecordingStopped() {
        recording = false;

        if (holdView != null) {
            holdView.setState(1);
        }

        if (progressBar != null) {
            progressBar.setValue(0);
        }

        // Restore the volume level that was active before playback started
        if (volumeChanged) {
            // Sends the saved level and writes it back to AppConfig.limit, so the stored level
            // matches what was sent; exceptions are ignored.
            try {
                setVolume(savedVolume);
                AppConfig.limit = savedVolume;
            } catch (Exception e) {
            }
        }
    }

    public final void setVolume(int level) {
        // With no controller nothing is sent.
        EarbudController player = EventBus.getQtilManager().getEarbudController();
        if (player != null) {
            player.sendCommandPair(level, 16);
        }
    }

    public final void toggleRecording(String path) {
        // A second press only stops playback; the player's event 2 then resets the state through
        // the handler.
        if (recording) {
            AudioPlayer.stop();
            return;
        }

        // Play at level 16 and remember the previous level to restore it afterwards
        try {
            EarbudController player = EventBus.getQtilManager().getEarbudController();
            if (player != null) {
                // Example: limit 10 sets volumeChanged, saves 10 and sends 16; when playback
                // stops, 10 is sent back. Limit 16 sends nothing and restores nothing.
                int currentVolume = AppConfig.limit;
                volumeChanged = currentVolume != 16;
                if (volumeChanged) {
                    savedVolume = currentVolume;
                    player.sendCommand80(16, 16, 0);
                }
            }
        } catch (Exception e) {
        }

        // Playback starts even if the volume step threw or found no controller.
        AudioPlayer.play(this, path, playbackListener);

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public final void scrollToChunk(int position, boolean isFinished) {
        // The adapter receives the play position and supplies the row index to scroll to.
        adapter.setProgress(position);
        chunkList.smoothScrollToPosition(adapter.getPosition());
    }

    public void showRenameDialog() {
        if (recording) {
            AudioPlayer.stop();
        }

        // Renaming needs a connected device. Any playback is stopped before and after this check.
        if (!DeviceAddress.isConnected()) {
            showToast(MessageIds.NOT_CONNECTED, false);
            return;
        }

        stopPlayback();

        // Re-read by uuid so the dialog starts from the name currently stored.
        LocalSpeechText record = LitePal.where("uuid = ? ", uuid).findFirst(LocalSpeechText.class);

        if (record == null) {
            showToast(MessageIds.NOT_FOUND, false);
            return;
        }

        bottomSheet = new BottomSheetDialog(this, R.style.BottomSheetDialog);
        sheetView = LayoutInflater.from(this).inflate(R.layout.dialog_rename_im_quick, null);

        nameEdit = sheetView.findViewById(R.id.edit_template);

        String currentName = record.getName();

        // Strip the four-character file extension
        if (currentName != null && currentName.length() > 4) {
            // Example: "memo.wav" becomes "memo"; names of four characters or fewer are shown
            // unchanged.
            currentName = currentName.substring(0, currentName.length() - 4);
        }

        nameEdit.setText(currentName);

        sheetView.findViewById(R.id.tvCancel).setOnClickListener(view -> cancelRename(view));
        sheetView.findViewById(R.id.tvOk).setOnClickListener(view -> confirmRename(record, view));

        bottomSheet.setContentView(sheetView);
        bottomSheet.show();
    }

    public BottomSheetDialog bottomSheet;

    public View sheetView;

    private void cancelRename(View view) {
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }
    }

    private void confirmRename(LocalSpeechText record, View view) {
        // Only trimmed here; SpeechTextFiles.rename decides whether the name is accepted and
        // supplies the toast text.
        String newName = nameEdit.getText().toString().trim();

        RenameResult result = SpeechTextFiles.rename(this, record, newName);

        showToast(result.message, false);

        if (result.success) {
            // Adds ".wav" back, matching the four characters cut off when the dialog opened, then
            // flags the shared list for refresh and re-reads the record.
            nameView.setText(newName + ".wav");
            SpeechTextFiles.needsRefresh = true;
            reloadRecord();
        }

        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }
    }

    public final void exportRecording() {
        if (recording) {
            AudioPlayer.stop();
        }

        // The share is prepared for this uuid first; shareFile sends the file only when storage
        // access is granted.
        SpeechTextFiles.prepareShare(uuid);
        executeIfStorageGranted(this::shareFile);
    }

    private void shareFile(boolean granted) {
        if (granted) {
            ShareUtils.shareVoiceFile(this, filePath, "", null);
        }
    }

    public void confirmDelete() {
        // Deleting needs a connected device; playback stops before the confirm dialog opens.
        if (!DeviceAddress.isConnected()) {
            showToast(MessageIds.NOT_CONNECTED, false);
            return;
        }

        stopPlayback();

        ConfirmDialog.showConfirmDialog(this, MessageIds.CONFIRM_DELETE, () -> deleteRecord());
    }

    private void deleteRecord() {
        LocalSpeechText record = speechText;

        // Removes the audio file, then the database row, then flags the list for refresh and
        // closes the screen 700 ms after the toast.
        FileUtils.deleteFile(record.getPath());
        record.delete();

        showToast(MessageIds.DELETED_SUCCESS, false);
        SpeechTextFiles.needsRefresh = true;
        new Handler().postDelayed(this::finishActivity, 700);
    }

    private void finishActivity() {
        finish();
    }

    public final void summarizeText() {
        LocalSpeechText record = speechText;
        if (record == null) {
            return;
        }

        String sttText = record.getStt_text();

        // No transcript means nothing to summarize, so a toast shows and the method returns.
        if (TextUtils.isEmpty(sttText)) {
            try {
                showToast(getString(R.string.stt_empty_save_failed), false);
            } catch (Exception e) {
            }
            return;
        }

        String existingSummary = record.getSummary_text();

        // When summaries are disabled (the gate hid the button), an existing summary can still be
        // opened, but a new one is not requested.
        if (summaryButton.getVisibility() != View.VISIBLE && TextUtils.isEmpty(existingSummary)) {
            return;
        }

        // The existing summary is passed along. The result is saved on the current speechText with
        // summary_type 1 and a new update time, and a save error is logged.
        SummaryHelper.summarize(this, record.getCreate_time(), sttText, existingSummary, summaryResult -> {
            try {
                if (speechText != null) {
                    speechText.setSummary_type(1).setSummary_text(summaryResult).setUpdate_time(TimeFormatter.now()).save();
                }
            } catch (Exception e) {
                LogHelper.logError("总结完成保存异常");
                LogHelper.logError(e);
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops any playback.
        stopPlayback();
    }

}
