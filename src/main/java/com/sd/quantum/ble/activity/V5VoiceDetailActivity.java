/*
 * Shows one saved recording, found by the uuid and record type passed in the Intent, and lets the
 * user play, share, delete or rename it. initViews reads the extras and calls loadRecord, which
 * fills recordPath, sendTo, recordKind and duration from the matching LocalVoiceFile ("gdv") or
 * LocalWavFile ("wav") row; every later action works from these fields. Playback goes to WavPlayer
 * or VoicePlayerController depending on recordType. Both players report back through
 * playerListener, which mostly posts messages to messageHandler so that UI changes run on the main
 * looper. A successful delete or rename sets CipherFileUtils.verbose to true, and onPause stops
 * the player.
 */
package com.sd.quantum.ble.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.modelv.RenameResult;
import com.sd.quantum.ble.table.LocalVoiceFile;
import com.sd.quantum.ble.table.LocalWavFile;
import com.sd.quantum.ble.widget.HandlerLottieView;
import com.sd.quantum.ble.widget.V5VoiceProgress;
import com.sd.quantum.ble.widget.V5WaveView;

import org.litepal.LitePal;

import unnamed.AppConstants;
import unnamed.DialogHelper;
import unnamed.FileUtils;
import unnamed.CipherFileUtils;
import unnamed.InputDialogHelper;
import unnamed.PlayCallback;
import unnamed.ShareUtils;
import unnamed.StringResolver;
import unnamed.TimeFormatter;
import unnamed.VoicePlayerController;
import unnamed.WavPlayer;

public class V5VoiceDetailActivity extends BaseActivity {
    public TextView nameText;
    public TextView infoText;
    public ImageView playButton;
    public ImageView shareButton;
    public ImageView deleteButton;

    public V5VoiceProgress progressBar;
    public V5WaveView waveView;
    public HandlerLottieView lottieView;

    /**
     * File that is played and shared; refreshRecordPath re-reads it after a rename because the
     * stored path can change.
     */
    public String recordPath = "";
    /**
     * Defaults to 1 until loadRecord copies the row's send_to; shareRecord passes it to markSent.
     */
    public int sendTo = 1;
    /**
     * Set to "gdv" or "wav" only when loadRecord finds a row; while it is empty, deleteRecord and
     * prepareRename take their wav branch.
     */
    public String recordKind = "";
    /**
     * Raw "record_type" extra; picks the loader and the player, and stays null if the extra is
     * missing.
     */
    public String recordType = "";
    public String recordUuid = "";
    /**
     * Changed only by setPlayingState and resumePlayback; prepareRename refuses to run while it is
     * true.
     */
    public boolean isPlaying = false;
    /**
     * Upper bound for the progress bar and the base that seekTo scales.
     */
    public long duration = 0;

    @Override
    public void initViews() {
        super.initViews();
        setStatusBarColor2(Color.WHITE);
        setContentView(R.layout.activity_v5_voice_detail);
        nameText = (TextView) findViewById(R.id.tv_name);
        infoText = (TextView) findViewById(R.id.tv_info);
        playButton = findViewById(R.id.ivPlay);
        shareButton = findViewById(R.id.ivShare);
        deleteButton = findViewById(R.id.ivDelete);
        progressBar = findViewById(R.id.voiceProgress);
        waveView = (V5WaveView) findViewById(R.id.wave_view);
        lottieView = findViewById(R.id.lottie);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ll_rename).setOnClickListener(this);
        playButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        lottieView.setLoop(true);
        lottieView.setAnimationDuration(2200);

        // The extras are read after the views are bound because loadRecord writes straight into
        // nameText, infoText and progressBar.
        Intent intent = getIntent();
        recordType = intent.getStringExtra("record_type");
        recordUuid = intent.getStringExtra("IM_UUID");
        loadRecord(recordType, recordUuid);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPlayer();
    }

    @Override
    public void onOtherClick(View v, int id) {
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.ivPlay) {
            togglePlayback(recordPath);
        } else if (id == R.id.ivShare) {
            shareRecord();
        } else if (id == R.id.ivDelete) {
            confirmDelete();
        } else if (id == R.id.ll_rename) {
            prepareRename();
        }
    }

    /**
     * An unknown or null type shows the not-found message and leaves; a known type whose uuid
     * matches no row leaves every field at its default and shows nothing.
     */
    public final void loadRecord(String recordType, String uuid) {
        if ("gdv".equals(recordType)) {
            LocalVoiceFile localVoiceFile = LitePal.where("uuid = ? ", uuid).findFirst(LocalVoiceFile.class);
            if (localVoiceFile != null) {
                recordPath = localVoiceFile.getPath();
                sendTo = localVoiceFile.getSend_to();
                recordKind = "gdv";
                duration = localVoiceFile.getDuration();
                nameText.setText(localVoiceFile.getName());
                String time = TimeFormatter.format(localVoiceFile.getTime(), 16);
                String cipherType = CipherFileUtils.seedDisplayName(localVoiceFile.getCipher_type(), localVoiceFile.getCipher_content());
                String limitState;
                String limitTypeStr = localVoiceFile.getLimit_type();
                // limit_type "0" means no limit, "1" appends the count and "2" appends the time;
                // any other value, null included, falls to LIMIT_DEFAULT. For example, type "1"
                // with limit_count 3 gives LIMIT_COUNT + ":3".
                if ("0".equals(limitTypeStr)) {
                    limitState = AppConstants.LIMIT_NONE;
                } else if ("1".equals(limitTypeStr)) {
                    limitState = AppConstants.LIMIT_COUNT + ":" + localVoiceFile.getLimit_count();
                } else if ("2".equals(limitTypeStr)) {
                    limitState = AppConstants.LIMIT_TIME + ":" + localVoiceFile.getLimit_time();
                } else {
                    limitState = AppConstants.LIMIT_DEFAULT;
                }
                // Joins time, the resolved password label, the cipher display name and the limit
                // state with " | " separators.
                String infoStr = time + " | " + StringResolver.resolve(this, R.string.used_password, "\u4f7f\u7528\u7684\u5bc6\u7801:") + cipherType + " | " + limitState;
                infoText.setText(infoStr);
                progressBar.setProgress(0, duration);
            }
        } else if ("wav".equals(recordType)) {
            LocalWavFile localWavFile = LitePal.where("uuid = ? ", uuid).findFirst(LocalWavFile.class);
            if (localWavFile != null) {
                recordPath = localWavFile.getPath();
                sendTo = localWavFile.getSend_to();
                recordKind = "wav";
                duration = localWavFile.getDuration();
                nameText.setText(localWavFile.getName());
                String time = TimeFormatter.format(localWavFile.getTime(), 10);
                infoText.setText(time);
                progressBar.setProgress(0, duration);
            }
        } else {
            showMessage(AppConstants.RECORD_NOT_FOUND, false);
            // The 1000 ms delay keeps the message on screen before goBack calls onBackPressed.
            new Handler().postDelayed(() -> goBack(), 1000);
        }
    }

    /**
     * When idle, the UI switches to playing before the player starts, and playerListener then
     * drives the rest. A recordType that is neither "wav" nor "gdv" changes the UI but starts no
     * player.
     */
    public final void togglePlayback(String path) {
        if (isPlaying) {
            stopPlayer();
            setPlayingState(false);
        } else {
            setPlayingState(true);
            if ("wav".equals(recordType)) {
                WavPlayer.getInstance(this).play(path, true, playerListener);
            } else if ("gdv".equals(recordType)) {
                VoicePlayerController.getInstance(this).play(path, true, playerListener);
            }
        }
    }

    /**
     * Only the playing branch resets progress to 0; stopping keeps the bar where it was and
     * restarts the wave animation rather than halting it.
     */
    public final void setPlayingState(boolean playing) {
        if (playing) {
            isPlaying = true;
            playButton.setImageResource(R.drawable.vector_voice_detail_pause);
            deleteButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0, duration);
            waveView.startAnimation();
            lottieView.playAnimation();
        } else {
            isPlaying = false;
            playButton.setImageResource(R.drawable.vector_voice_detail_play);
            deleteButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            waveView.restartAnimation();
            lottieView.pauseAnimation();
        }
    }

    /**
     * The argument is on a 0–1000 scale: 500 with duration 60000 sets the bar to 30000.
     */
    public final void seekTo(int percent) {
        progressBar.setProgress((long) (duration * percent / 1000.0f), duration);
    }

    /**
     * Unlike setPlayingState(true), this leaves the button icon and the progress untouched, so a
     * player's start report does not rewind the bar.
     */
    public final void resumePlayback() {
        isPlaying = true;
        waveView.startAnimation();
        lottieView.playAnimation();
    }

    /**
     * The finished state also rewinds the bar to 0, which setPlayingState(false) alone does not
     * do.
     */
    public final void resetPlayback() {
        setPlayingState(false);
        progressBar.setProgress(0, duration);
    }

    // 2000: playback started, 2100: playback finished, 2200: progress update
    public final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Codes not listed in the switch are ignored.
            switch (msg.what) {
                case 2000:
                    resumePlayback();
                    break;
                case 2100:
                    resetPlayback();
                    break;
                case 2200:
                    seekTo(msg.arg1);
                    break;
            }
        }
    };

    /**
     * Channel 6 opens another record through startActivityWithRecord using info and returns before
     * resetLastActivity. Channels 1, 2 and 7 become messages 2000, 2100 and 2200, and channel 5
     * shows info and resets the UI directly instead of through messageHandler.
     */
    public PlayCallback playerListener = new PlayCallback() {
        @Override
        public void onPlayStatus(int channel, int type, String info) {
            if (channel == 6) {
                startActivityWithRecord(V5VoiceDetailActivity.this, info, false, true);
                return;
            }
            resetLastActivity(true);
            if (channel == 1) {
                Message.obtain(messageHandler, 2000).sendToTarget();
            } else if (channel == 2) {
                Message.obtain(messageHandler, 2100).sendToTarget();
            } else if (channel == 7) {
                // The progress value travels in type as both arg1 and arg2; seekTo reads only
                // arg1.
                Message.obtain(messageHandler, 2200, type, type).sendToTarget();
            } else if (channel == 5) {
                showMessage(info, true);
                setPlayingState(false);
            }
        }
    };

    /**
     * The player is chosen by recordType, the same field togglePlayback uses, so stop reaches the
     * instance that was started.
     */
    public final void stopPlayer() {
        if ("wav".equals(recordType)) {
            WavPlayer.getInstance(this).stop();
        } else if ("gdv".equals(recordType)) {
            VoicePlayerController.getInstance(this).stop();
        }
    }

    public final void shareRecord() {
        CipherFileUtils.markSent(sendTo, recordKind, recordUuid);
        // markSent runs before the permission check, so it runs even when storage access is
        // then refused.
        executeIfStorageGranted(this::shareFile);
    }

    /**
     * Called by executeIfStorageGranted; when access is refused, nothing is shared.
     */
    private void shareFile(boolean granted) {
        if (granted) {
            ShareUtils.shareVoiceFile(this, recordPath, "", null);
        }
    }

    /**
     * Storage access is checked before anything else, and playback is stopped before the confirm
     * dialog so the file is not being played when it is removed.
     */
    public void confirmDelete() {
        if (!hasAllFilesAccess()) {
            showMessage(AppConstants.NO_STORAGE_PERMISSION, false);
            return;
        }
        stopPlayer();
        DialogHelper.showMessageDialog(this, AppConstants.DELETE_CONFIRM, this::deleteRecord);
    }

    /**
     * Re-queries the row by uuid, deletes the file and then the row, and sets verbose so a list
     * screen reloads on its next resume. If no row matches, nothing happens and the screen stays
     * open.
     */
    private void deleteRecord() {
        if ("gdv".equals(recordKind)) {
            LocalVoiceFile localVoiceFile = LitePal.where("uuid = ? ", recordUuid).findFirst(LocalVoiceFile.class);
            if (localVoiceFile != null) {
                CipherFileUtils.verbose = true;
                FileUtils.deleteFile(localVoiceFile.getPath());
                localVoiceFile.delete();
                showMessage(AppConstants.DELETE_SUCCESS, false);
                // The 700 ms delay lets the success message show before finish.
                new Handler().postDelayed(this::closeAfterDelete, 700);
            }
        } else {
            LocalWavFile localWavFile = LitePal.where("uuid = ? ", recordUuid).findFirst(LocalWavFile.class);
            if (localWavFile != null) {
                CipherFileUtils.verbose = true;
                FileUtils.deleteFile(localWavFile.getPath());
                localWavFile.delete();
                showMessage(AppConstants.DELETE_SUCCESS, false);
                new Handler().postDelayed(this::closeAfterDeleteWav, 700);
            }
        }
    }

    private void closeAfterDelete() {
        finish();
    }

    private void closeAfterDeleteWav() {
        finish();
    }

    private void goBack() {
        onBackPressed();
    }

    /**
     * Ignored while playing. The row is looked up again so the dialog starts from the stored name;
     * if it is gone, the not-found message is shown instead.
     */
    public final void prepareRename() {
        if (isPlaying) return;
        LocalVoiceFile localVoiceFile = null;
        LocalWavFile localWavFile = null;
        String currentName = "";
        if ("gdv".equals(recordKind)) {
            localVoiceFile = LitePal.where("uuid = ? ", recordUuid).findFirst(LocalVoiceFile.class);
            if (localVoiceFile != null) {
                currentName = localVoiceFile.getName();
            }
        } else {
            localWavFile = LitePal.where("uuid = ? ", recordUuid).findFirst(LocalWavFile.class);
            if (localWavFile != null) {
                currentName = localWavFile.getName();
            }
        }
        // Only the row that matches recordKind is kept; renameFile receives recordKind to know
        // which table type it holds.
        Object fileObject = null;
        if ("gdv".equals(recordKind)) {
            fileObject = localVoiceFile;
        } else {
            fileObject = localWavFile;
        }
        if (fileObject == null) {
            showMessage(AppConstants.RECORD_NOT_FOUND, false);
            return;
        }
        showRenameDialog(recordKind, fileObject, currentName);
    }

    public void showRenameDialog(String recordKind, Object recordObj, String rawName) {
        if (!hasAllFilesAccess()) {
            showMessage(AppConstants.NO_STORAGE_PERMISSION, false);
            return;
        }
        // strip the 4-character file extension
        if (rawName != null && rawName.length() > 4) {
            // For example, "memo.wav" becomes "memo"; names of four characters or fewer go to the
            // dialog unchanged.
            rawName = rawName.substring(0, rawName.length() - 4);
        }
        // The title falls back to the given literal when the resource string is unavailable, and
        // the field is prefilled with the trimmed name.
        InputDialogHelper.showInputDialog(this, StringResolver.resolve(this, R.string.input_name, "\u8f93\u5165\u540d\u79f0"), "", rawName, newName -> renameRecord(recordObj, recordKind, newName));
    }

    /**
     * The result message shows whether or not the rename worked. Only on success is the header
     * updated, verbose set and the path re-read.
     */
    private void renameRecord(Object recordObj, String recordKind, String newName) {
        RenameResult result = CipherFileUtils.renameFile(this, recordObj, newName, recordKind);
        showMessage(result.message, false);
        if (result.success) {
            nameText.setText(newName);
            CipherFileUtils.verbose = true;
            // Uses recordType from the Intent rather than recordKind, so a null type leaves
            // recordPath unchanged.
            refreshRecordPath(recordType, recordUuid);
        }
    }

    /**
     * Only recordPath is refreshed; name, duration and sendTo keep their loaded values.
     */
    public final void refreshRecordPath(String recordType, String uuid) {
        if ("gdv".equals(recordType)) {
            LocalVoiceFile localVoiceFile = LitePal.where("uuid = ? ", uuid).findFirst(LocalVoiceFile.class);
            if (localVoiceFile != null) {
                recordPath = localVoiceFile.getPath();
            }
        } else if ("wav".equals(recordType)) {
            LocalWavFile localWavFile = LitePal.where("uuid = ? ", uuid).findFirst(LocalWavFile.class);
            if (localWavFile != null) {
                recordPath = localWavFile.getPath();
            }
        }
    }
}
