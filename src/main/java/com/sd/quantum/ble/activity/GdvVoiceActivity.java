/*
 * Shows one stored voice file, either a recorded or a shared file, looked up by the uuid and type
 * passed in the launching Intent. It then reads the file's header through VoiceFileUtils to show
 * its play limits. For limited files it fetches apply records from ApplyRecordApi ten to a page,
 * keyed by the header's group key id. Taps on the progress view start or stop playback through the
 * shared VoicePlayerController. Player events, which may arrive off the main thread, are forwarded
 * as handler messages so only the main thread touches the views. The ready flag acts as a debounce
 * between toggles, and pageIndex and total are shared between the paging buttons and the network
 * callbacks.
 */
package com.sd.quantum.ble.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sd.quantum.ble.model.ApplyRecordRequest;
import com.sd.quantum.ble.model.ApplyRecordRequestData;
import com.sd.quantum.ble.model.ApplyRecordResponseData;
import com.sd.quantum.ble.model.GdvVoiceData;
import com.sd.quantum.ble.table.LocalSharedVoice;
import com.sd.quantum.ble.table.LocalVoiceFile;
import com.sd.quantum.ble.widget.GdvProgressHoldView;
import com.sd.quantum.ble.widget.VoicePlayView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.litepal.LitePal;

import unnamed.ApplyRecordAdapter;
import unnamed.ApplyRecordApi;
import unnamed.BluetoothChecks;
import unnamed.SettingsHelper;
import unnamed.LogHelper;
import unnamed.FileUtils;
import unnamed.MessageIds;
import unnamed.PlayCallback;
import unnamed.TimeFormatter;
import unnamed.VoiceFileUtils;
import unnamed.VoicePlayerController;

public class GdvVoiceActivity extends BaseActivity {

    /**
     * View fields are bound in initViews; showPlaying, showStopped and updateProgress null-check
     * the two custom views before use.
     */
    public TextView nameView;
    public TextView dateView;
    public TextView pathView;
    public TextView infoView;
    public GdvProgressHoldView progressView;

    public VoicePlayView playView;
    public TextView statusView;

    public String filePath;
    public String fileUuid;
    public String fileType;

    public String groupKeyId;
    public int pageIndex = 0;
    public int total = 0;

    /**
     * Gate for the play toggle: starts false and only loadVoiceInfo or the delayed re-enable set
     * it true, so a file with an unknown header version can never be played from this screen.
     */
    public boolean ready;
    /**
     * Decides what a tap on the progress view does: true routes it to stopPlayback, false to
     * startPlayback.
     */
    public boolean playing;

    public TextView nextButton;
    public TextView countView;
    public TextView prevButton;
    public TextView pageView;

    public ListView listView;
    public ApplyRecordAdapter recordAdapter;
    public final Object pageLock;
    public Object playLock;
    public int themeColor;
    public final Handler handler;
    public PlayCallback playListener;

    public GdvVoiceActivity() {
        this.ready = false;
        this.playing = false;
        this.groupKeyId = "";
        this.playLock = new Object();
        this.themeColor = -11751600;
        // Bound to the main looper so the view updates below run on the UI thread whatever thread
        // the player reports from.
        this.handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(final Message message) {
                switch (message.what) {
                    default: {
                        break;
                    }
                    // 2000, 2100 and 2200 are this class's own codes, posted by playListener for
                    // player event types 1, 2 and 7.
                    case 2000: {
                        GdvVoiceActivity.this.showPlaying();
                        break;
                    }
                    case 2100: {
                        GdvVoiceActivity.this.showStopped();
                        break;
                    }
                    case 2200: {
                        // arg1 carries the progress value copied from the player event's val.
                        GdvVoiceActivity.this.updateProgress(message.arg1);
                        break;
                    }
                }
            }
        };
        this.pageLock = new Object();
        this.playListener = new PlayCallback() {

            @Override
            public void onPlayStatus(int type, int val, String msg) {
                StringBuilder sb = new StringBuilder();
                sb.append("onEvent:");
                sb.append(type);
                sb.append(":");
                sb.append(val);
                sb.append(":");
                sb.append(msg);
                // Type 6 hands msg to startActivityWithRecord and skips hiding the loading
                // indicator; every other type hides it first.
                if (type == 6) {
                    BaseActivity obj = GdvVoiceActivity.this;
                    obj.startActivityWithRecord(obj, msg, false, true);
                } else {
                    GdvVoiceActivity.this.hideLoading(true);
                    if (type == 1) {
                        Message.obtain(GdvVoiceActivity.this.handler, 2000).sendToTarget();
                    } else if (type == 2) {
                        Message.obtain(GdvVoiceActivity.this.handler, 2100).sendToTarget();
                    } else if (type == 7) {
                        Message.obtain(GdvVoiceActivity.this.handler, 2200, val, val).sendToTarget();
                    } else if (type == 5 && playing) {
                        GdvVoiceActivity.this.showMessage("ERROR:" + type, true);
                    }
                }
            }
        };
    }

    /**
     * Runs 2000 ms after startPlayback to reopen the toggle gate.
     */
    private void enableTogglePlay() {
        this.ready = true;
    }

    public final void loadRecordPage() {
        // The label is one-based while pageIndex is zero-based, so page 0 shows "1"; it updates
        // even when no request follows.
        this.pageView.setText("" + (this.pageIndex + 1));
        // Only version "0002" files set groupKeyId, so other files never issue a record request.
        if (TextUtils.isEmpty(this.groupKeyId)) {
            return;
        }
        final ApplyRecordRequestData applyRecordRequestData = new ApplyRecordRequestData(this.groupKeyId, 0, "" + this.pageIndex);
        // Random request id: a UUID with its four dashes removed, leaving 32 hex characters.
        final String replaceAll = UUID.randomUUID().toString().replaceAll("-", "");
        final String token = SettingsHelper.getAccountToken(this);
        ApplyRecordApi.request(new ApplyRecordRequest(replaceAll, token, applyRecordRequestData), new ApplyRecordApi.Callback() {
            @Override
            public void onError(String error, String des) {
                GdvVoiceActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Callbacks may run off the main thread, so every view change is posted
                        // with runOnUiThread.
                        statusView.setText("Error");
                        statusView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onSuccess(ApplyRecordResponseData applyRecordResponseData) {
                if (applyRecordResponseData == null) {
                    GdvVoiceActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            statusView.setText(MessageIds.noRecords);
                            statusView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                    });
                    return;
                }
                final String total = applyRecordResponseData.getTotal();
                // If total is missing or not a number, the previous total is kept and only logged,
                // so paging limits stay as they were.
                try {
                    GdvVoiceActivity.this.total = Integer.parseInt(total);
                } catch (Exception e) {
                    LogHelper.logError(e);
                }
                // Runs before the content check, so the count and button colours refresh even when
                // the page comes back empty; it posts its own UI work.
                GdvVoiceActivity.this.refreshProgressText();
                final List content = applyRecordResponseData.getContent();
                GdvVoiceActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (content != null && content.size() != 0) {
                            statusView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            recordAdapter.setData(content);
                            StringBuilder sb = new StringBuilder();
                            sb.append("ApplyRecord:list:");
                            sb.append(content.size());
                        } else {
                            statusView.setText(MessageIds.noRecords);
                            statusView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Must run after initViews, since it writes into the bound text views.
     */
    public final void loadVoiceInfo() {
        final Intent intent = this.getIntent();
        this.fileType = intent.getStringExtra("file_type");
        this.fileUuid = intent.getStringExtra("file_uuid");
        // A file_type other than the two handled leaves filePath unset, so the method returns at
        // the emptiness check below.
        if ("file_type_record".equals(this.fileType)) {
            final LocalVoiceFile localVoiceFile = LitePal.where("uuid = ?", this.fileUuid).findFirst(LocalVoiceFile.class);
            if (localVoiceFile != null) {
                this.filePath = localVoiceFile.getPath();
                this.nameView.setText(localVoiceFile.getName());
                this.pathView.setText(MessageIds.pathLabel + FileUtils.formatPath(this.filePath));
                this.dateView.setText(MessageIds.dateLabel + localVoiceFile.getDate());
            } else {
                this.showMessage(MessageIds.fileNotFound, false);
            }
        } else if ("file_type_share".equals(this.fileType)) {
            final LocalSharedVoice localSharedVoice = LitePal.where("uuid = ?", this.fileUuid).findFirst(LocalSharedVoice.class);
            if (localSharedVoice != null) {
                this.filePath = localSharedVoice.getPath();
                this.nameView.setText(localSharedVoice.getName());
                this.pathView.setText(MessageIds.pathLabel + FileUtils.formatPath(this.filePath));
                this.dateView.setText(MessageIds.dateLabel + localSharedVoice.getDate());
            } else {
                this.showMessage(MessageIds.fileNotFound, false);
            }
        }
        // Also reached when the database row was missing, so no header is read for a file that was
        // not found.
        if (TextUtils.isEmpty(this.filePath)) {
            return;
        }
        final GdvVoiceData infoFromFile = VoiceFileUtils.buildGdvVoiceData(this, new File(this.filePath));
        // Version "0001" has no limits; version "0002" carries a count or time limit and a group key
        if ("0001".equals(infoFromFile.getVersion())) {
            this.infoView.setText(MessageIds.unlimitedText);
            this.countView.setText(MessageIds.unlimitedText);
            this.ready = true;
        } else if ("0002".equals(infoFromFile.getVersion())) {
            if ("0001".equals(infoFromFile.getLimitType())) {
                // The limit count is stored as hex text, e.g. "000A" is shown as 10.
                this.infoView.setText(MessageIds.limitCountLabel + " : " + Long.parseLong(infoFromFile.getLimitCount(), 16));
            } else {
                this.infoView.setText(MessageIds.limitTimeLabel + " : " + TimeFormatter.formatTime(infoFromFile.getLimitTime()));
            }
            this.ready = true;
            this.groupKeyId = infoFromFile.getGroupKeyId();
            // Starts at page 0 unless pageIndex was already moved.
            this.loadRecordPage();
        } else {
            this.infoView.setText(MessageIds.unknownVersion);
        }
    }

    public final void loadVoiceInfoIfReady() {
        // Without the permission nothing is loaded, so ready stays false and the labels stay
        // empty.
        if (BluetoothChecks.hasStoragePermission(this)) {
            this.loadVoiceInfo();
        }
    }

    /**
     * Ten records per page: with total 25, pages 0 to 2 exist; on page 2, 25 > 30 fails and the
     * click does nothing.
     */
    public final void nextPage() {
        // The lock covers only the index change and dispatch; the request itself completes
        // asynchronously.
        synchronized (this.pageLock) {
            if (this.total > (this.pageIndex + 1) * 10) {
                ++this.pageIndex;
                this.loadRecordPage();
            }
        }
    }

    public final void previousPage() {
        synchronized (this.pageLock) {
            // Page 0 is the floor; the index never goes negative.
            if (this.pageIndex > 0) {
                --this.pageIndex;
                this.loadRecordPage();
            }
        }
    }

    public final void refreshProgressText() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final int pages = GdvVoiceActivity.this.total / 10;
                final int remainder = GdvVoiceActivity.this.total % 10;
                final TextView totalView = GdvVoiceActivity.this.countView;
                final StringBuilder sb = new StringBuilder();
                sb.append(GdvVoiceActivity.this.total);
                sb.append(" ");
                sb.append(GdvVoiceActivity.this.getString(2131755502));
                totalView.setText(sb.toString());
                // Same test as nextPage, so the next button gets the theme colour exactly when a
                // click would move forward.
                if (GdvVoiceActivity.this.total > (GdvVoiceActivity.this.pageIndex + 1) * 10) {
                    GdvVoiceActivity.this.nextButton.setTextColor(GdvVoiceActivity.this.themeColor);
                } else {
                    GdvVoiceActivity.this.nextButton.setTextColor(-7829368);
                }
                // The previous button gets the theme colour from page 1 onward, matching the guard
                // in previousPage.
                if (GdvVoiceActivity.this.pageIndex == 0) {
                    GdvVoiceActivity.this.prevButton.setTextColor(-7829368);
                } else {
                    GdvVoiceActivity.this.prevButton.setTextColor(GdvVoiceActivity.this.themeColor);
                }
            }
        });
    }

    /**
     * Runs 1000 ms after stopPlayback to reopen the toggle gate.
     */
    private void resetToggleState() {
        this.ready = true;
    }

    public final void showPlaying() {
        // Set again when the player confirms, since startPlayback already marks playing before the
        // player reports.
        this.playing = true;
        final GdvProgressHoldView progressView = this.progressView;
        if (progressView != null) {
            progressView.setState(2);
        }
        final VoicePlayView playView = this.playView;
        if (playView != null) {
            playView.start2();
        }
    }

    public final void showStopped() {
        this.playing = false;
        final GdvProgressHoldView progressView = this.progressView;
        if (progressView != null) {
            progressView.setState(1);
        }
        final VoicePlayView playView = this.playView;
        if (playView != null) {
            playView.stop();
        }
    }

    /**
     * playing is set at once, so a second tap goes to stopPlayback, which ready blocks until the
     * 2000 ms re-enable.
     */
    public final void startPlayback() {
        synchronized (this.playLock) {
            if (this.ready) {
                this.ready = false;
                this.playing = true;
                // new Handler() binds to the calling thread's looper; here that is the main
                // thread, as onClick calls this method.
                new Handler().postDelayed(() -> {
                    this.enableTogglePlay();
                }, 2000L);
                // Status events for this playback flow into playListener and from there to the
                // handler.
                VoicePlayerController.getInstance(this).play(this.filePath, true, this.playListener);
            }
        }
    }

    public final void stopPlayback() {
        synchronized (this.playLock) {
            // Shares the ready gate with startPlayback, so a stop tapped within 2000 ms of a start
            // is ignored.
            if (this.ready) {
                this.ready = false;
                this.playing = false;
                new Handler().postDelayed(() -> {
                    this.resetToggleState();
                }, 1000L);
                VoicePlayerController.getInstance(this).stop();
            }
        }
    }

    /**
     * Receives arg1 of message 2200, i.e. the val of a type 7 player event.
     */
    public final void updateProgress(final int n) {
        final GdvProgressHoldView progressView = this.progressView;
        if (progressView != null) {
            progressView.setProgress(n);
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        // The layout must be set before any findViewById call below, or they would return null.
        this.setContentView(2131558434);
        this.nameView = (TextView) this.findViewById(2131362755);
        this.dateView = (TextView) this.findViewById(2131362757);
        this.pathView = (TextView) this.findViewById(2131362756);
        this.infoView = (TextView) this.findViewById(2131362751);
        this.progressView = (GdvProgressHoldView) this.findViewById(2131362073);
        this.playView = (VoicePlayView) this.findViewById(2131363005);
        this.statusView = (TextView) this.findViewById(2131362667);
        this.nextButton = (TextView) this.findViewById(2131362825);
        this.countView = (TextView) this.findViewById(2131362850);
        this.prevButton = (TextView) this.findViewById(2131362854);
        this.pageView = (TextView) this.findViewById(2131362721);
        this.listView = (ListView) this.findViewById(2131362365);
        // The activity itself is the click listener; onClick tells the sources apart by the same
        // view ids used here.
        this.findViewById(2131362094).setOnClickListener(this);
        this.nextButton.setOnClickListener(this);
        this.prevButton.setOnClickListener(this);
        this.progressView.setOnClickListener(this);
        // Starts with an empty list; loadRecordPage later replaces the data through setData.
        this.recordAdapter = new ApplyRecordAdapter(this, new ArrayList<>());
        this.listView.setAdapter(this.recordAdapter);
        // Last step, so every view is bound before loadVoiceInfo writes into them.
        this.loadVoiceInfoIfReady();
    }

    @Override
    public void onClick(View view) {
        final int id;
        id = view.getId();
        // The back view, progress view, previous button and next button are the only ids with
        // listeners set in initViews.
        if (id == 2131362094) {
            this.onBackPressed();
        } else if (id == 2131362073) {
            if (this.playing) {
                this.stopPlayback();
            } else {
                this.startPlayback();
            }
        } else if (id == 2131362854) {
            this.previousPage();
        } else if (id == 2131362825) {
            this.nextPage();
        }
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the shared player whenever the screen leaves the foreground, so the sound does not
        // keep playing behind another screen.
        VoicePlayerController.getInstance(this).stop();
    }
}
