/*
 * Runs an over-the-air firmware upgrade of a pair of earbuds from one screen. The screen shows the
 * stored release notes, version and size, and lets the user pick a local file through
 * V3OtaFileActivity. Tapping the action button calls startUpgradeCheck. The transfer itself starts
 * in beginFileTransfer, either after a voice-status reply or after an earbud change reports the
 * second earbud online. When no local path is set, beginFileTransfer first downloads a file
 * through FirmwareDownloader, and startUpgradeFromFile then hands the file to UpgradeLauncher.
 * Progress, confirmations, completion, abort and failure arrive at upgradeListener, which answers
 * confirmations through sendConfirmation and arms 60 s timers that report a timeout unless a later
 * event clears the matching flag; the idle flag gates each start.
 */
package com.sd.quantum.ble.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.qualcomm.qti.gaiaclient.core.data.DeviceInfo;
import com.qualcomm.qti.gaiaclient.core.data.Earbud;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.ChunkSizeType;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeConfirmation;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeErrorStatus;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeFail;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeProgress;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeState;
import com.sd.quantum.ble.BleApplication;
import com.sd.quantum.ble.R;
import com.sd.quantum.ble.widget.V5UpgradeProgress;

import java.io.File;

import unnamed.AppConfig;
import unnamed.AppConstants;
import unnamed.AppSignatureChecker;
import unnamed.TaskCallback;
import unnamed.ConfirmationOption;
import unnamed.ConfirmationRequest;
import unnamed.DeviceAddress;
import unnamed.DeviceInfoRequest;
import unnamed.DefaultEventListener;
import unnamed.EarbudAction;
import unnamed.EarbudListener;
import unnamed.EmptyEarbudListener;
import unnamed.LifecycleListener;
import unnamed.LogHelper;
import unnamed.DownloadResultListener;
import unnamed.FirmwareDownloader;
import unnamed.FileUtils;
import unnamed.EventBus;
import unnamed.MessageIds;
import unnamed.UpgradeLauncher;
import unnamed.DownloadProgressDialog;
import unnamed.ScreenUtils;
import unnamed.ReportData;
import unnamed.ReportAction;
import unnamed.EarbudController;
import unnamed.UpgradeStateManager;
import unnamed.UpgradeProgressListener;
import unnamed.UpgradeLog;
import unnamed.RequestManager;
import unnamed.VoiceStatusListener;
import unnamed.SettingsHelper;
import unnamed.VersionParser;

/**
 * Gt Ota
 */
public class V5UpgradeGtBudActivity extends BaseActivity {
    /**
     * 正在取消中…
     */
    private String cancelingText = "取消中…";

    /**
     * 当前正在升级
     */
    private String upgradingText = "设备升级中…";
    /**
     * Shown in the loading overlay once upload reaches 100%; like the other text fields, its
     * Chinese default is replaced by loadStrings.
     */
    private String verifyingText = "文件校验中";

    private String completeText = "升级完成";
    private TextView actionButton;
    private TextView versionView;
    private WebView releaseNotesView;
    /**
     * True from sendConfirmCommit until COMPLETE (after its 3 s delay), ABORTED or onFailed clears
     * it; the commit timer reports failure if it is still true after 60 s.
     */
    private boolean commitSent = false;
    private String confirmText = "固件升级确认";
    private TextView detailView;
    private V5UpgradeProgress progressBar;
    private View progressContainer;
    private View selectFileButton;
    private String failedText = "固件升级失败";
    private String abandonText = "放弃升级";
    private String offlineText = "副耳不在线";
    private String latestVersionText = "已是最新版本";
    private String fileMissingText = "文件不存在";
    private String fileEmptyText = "文件内容为空";
    /**
     * Completion dialog built by showTimeoutDialog; its button closes the activity.
     */
    public AlertDialog noticeDialog;
    private String notConnectedText = "耳机未连接";
    private String timeoutText = "固件升级失败，通信超时";
    /**
     * Download progress dialog, created only on the FirmwareDownloader path of beginFileTransfer
     * and driven by its result callback.
     */
    private DownloadProgressDialog progressHelper;
    /**
     * Set when upload reaches 100; it stops further progress bar updates and is reset by
     * startUpgradeFromFile.
     */
    private boolean uploadFinished = false;
    private TextView messageView;
    /**
     * Disarms the 60 s verification timer armed at 100% upload; TRANSFER_COMPLETE, ABORTED and
     * onFailed set it, and startUpgradeFromFile clears it for a new run.
     */
    private boolean transferComplete = false;
    /**
     * Empty means no local file was chosen, so beginFileTransfer downloads one instead.
     */
    private String otaFilePath = "";
    /**
     * Armed by onTransferComplete and cleared by the VERIFICATION/COMMIT event, ABORTED or
     * onFailed.
     */
    public boolean interactiveCommit = false;

    /**
     * Calls setEqualizerA(0, 1) on the given controller; startUpgradeCheck uses it on its second
     * path, where no reply is awaited and earbudStateListener starts the transfer.
     */
    public static void sendInitCommand(EarbudController controller) {
        controller.setEqualizerA(0, 1);
    }

    /**
     * 开始升级检测
     */
    private void startUpgradeCheck(final String firmwareVersion) {
        // Without a connection the check stops here, before idle is touched, so no pending trigger
        // can start a transfer.
        if (!DeviceAddress.isConnected()) {
            showMessage(notConnectedText, false);
            return;
        }
        //判断当前版本与升级版本
        if (this.isUpgradeAllowed()) {
            return;
        }
        // Clearing idle opens the gate in beginFileTransfer; the voice-status reply and the earbud
        // listener both reach the transfer only through that gate.
        idle = false;
        final EarbudController controller = EventBus.getQtilManager().getEarbudController();
        //升级模块未初始化
        if (controller == null) {
            showMessage(MessageIds.upgradeUnavailable, true);
            return;
        }
        // The caller's string (AppConfig.deviceName from onClick) is parsed by VersionParser and
        // compared with the fixed "1.0.2b2" to choose between the two start paths.
        String data = VersionParser.parseVersion(firmwareVersion);
        boolean mode = AppSignatureChecker.isNewerVersion("1.0.2b2", data);
        if (mode) {
            // Only replies of type 2 matter: status 1 starts the transfer on the UI thread, any
            // other status shows the second-earbud-offline message.
            controller.setVoiceStatusListener(new VoiceStatusListener() {
                @Override
                public void onVoiceStatus(int type, int status) {
                    if (type == 2) {
                        switch (status) {
                            case 1:
                                runOnUiThread(() -> beginFileTransfer());
                                break;
                            default:
                                showMessage(offlineText, true);
                                break;
                        }
                    }
                }
            });
            // The listener is registered before the request goes out, so the reply has a handler
            // when it arrives.
            controller.requestCommandTwo();
        } else {
            // On the other path the init command goes out 200 ms later, and the start is left to
            // earbudStateListener.
            new Handler().postDelayed(() -> {
                sendInitCommand(controller);
            }, 200);

        }
    }

    /**
     * Builds the screen, replaces the default texts, subscribes the three listeners and registers
     * the file picker; refreshViews then fills in the stored firmware details.
     */
    @Override
    public void initView() {
        super.initView();
        supportRequestWindowFeature(1);
        setContentView(R.layout.activity_upgrade_gatebud_v5);
        Window window = getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
        progressBar = findViewById(R.id.id_progress_text_bar);
        actionButton = findViewById(R.id.id_action_button);
        versionView = findViewById(R.id.id_version_view);
        releaseNotesView = findViewById(R.id.id_release_notes_view);
        detailView = findViewById(R.id.id_detail_view);
        messageView = findViewById(R.id.id_message_view);
        progressContainer = findViewById(R.id.id_progress_container);
        progressBar.setKeepScreenOn(true);
        releaseNotesView.setKeepScreenOn(true);
        findViewById(R.id.id_back_button).setOnClickListener(this);
        findViewById(R.id.id_file_browse_button).setOnClickListener(this);
        selectFileButton = findViewById(R.id.id_file_browse_button);
        actionButton.setOnClickListener(this);
        // Runs before the listeners are subscribed, so any message they show already uses the
        // localized text.
        loadStrings();
        // Each subscription here has a matching unsubscribe in onDestroy, so events stop reaching
        // the activity once it is destroyed.
        EventBus.getPublicationManager().subscribe(upgradeListener);
        EventBus.getPublicationManager().subscribe(earbudStateListener);
        EventBus.getPublicationManager().subscribe(connectionListener);
        // registerForActivityResult has to run before the activity is started; onOtaFileSelected
        // receives the picker's result.
        fileLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> this.onOtaFileSelected(result));
        // The file picker is shown only while an earbud is connected; an exception from the query
        // leaves the button as laid out.
        try {
            boolean connected = DeviceAddress.isConnected();
            selectFileButton.setVisibility(connected ? View.VISIBLE : View.GONE);
        } catch (Exception ignored) {
        }
        refreshViews();

    }

    /**
     * Null until initView registers it, which onClick checks before launching the picker.
     */
    private ActivityResultLauncher<Intent> fileLauncher;

    /**
     * Only RESULT_OK is handled; cancelling the picker keeps the previously chosen path.
     */
    private void onOtaFileSelected(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();

            String path = data.getStringExtra("OTA_FILE_KEY");
            // An empty result clears the chosen path, so the next transfer falls back to
            // the download (FirmwareDownloader).
            if (!TextUtils.isEmpty(path)) {
                showOtaFileInfo(path);
            } else {
                otaFilePath = "";
            }
        }
    }

    /**
     * Posted to the UI thread because it updates views; the path becomes the file for the next
     * transfer and also replaces the release notes as the WebView's HTML content.
     */
    private void showOtaFileInfo(final String path) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                otaFilePath = path;
                releaseNotesView.loadDataWithBaseURL("", path, "text/html", "utf-8", "");
                versionView.setText(FileUtils.getFileName(path));
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setBackgroundResource(R.drawable.shape_button_upgrade);
                detailView.setText(FileUtils.getFileInfo(path));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_action_button:
                // The device name is passed as the version string that startUpgradeCheck parses.
                startUpgradeCheck(AppConfig.deviceName);
                break;
            case R.id.id_back_button:
                finish();
                break;
            case R.id.id_file_browse_button:
                if (fileLauncher != null) {

                    // The picked file comes back through fileLauncher to onOtaFileSelected.
                    fileLauncher.launch(new Intent(this, V3OtaFileActivity.class));
                }

                break;
        }
    }

    private void loadStrings() {
        notConnectedText = getString(R.string.message_device_is_not_connected);
        timeoutText = getString(R.string.message_upgrade_time_out);
        failedText = getString(R.string.message_upgrade_failed);
        offlineText = getString(R.string.message_device_not_online);
        latestVersionText = getString(R.string.message_best_version_exist);
        abandonText = getString(R.string.message_upgrade_failed_cancel);
        completeText = getString(R.string.message_upgrade_finished);
        upgradingText = getString(R.string.message_upgrading);
        verifyingText = getString(R.string.message_transfer_complete);
        confirmText = getString(R.string.message_upgrade_approve);
        fileMissingText = getString(R.string.ota_file_not_found);
        fileEmptyText = getString(R.string.ota_file_empty);
        getString(R.string.validating_message);
        cancelingText = getString(R.string.canceling_message);
    }

    /**
     * Start and stop events are forwarded as ACTION_CONNECTED messages, so uiHandler toggles the
     * message view on the main thread.
     */
    private LifecycleListener connectionListener = new EmptyEarbudListener() {
        @Override
        public void onStart() {
            postVisibility(true);
        }

        @Override
        public void onStop() {
            postVisibility(false);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getPublicationManager().unsubscribe(this.earbudStateListener);
        EventBus.getPublicationManager().unsubscribe(upgradeListener);
        EventBus.getPublicationManager().unsubscribe(connectionListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the message view with the current connection state whenever the screen returns.
        Message.obtain(this.uiHandler, ACTION_CONNECTED, DeviceAddress.isConnected()).sendToTarget();
    }

    private void postVisibility(boolean value) {
        Message.obtain(this.uiHandler, ACTION_CONNECTED, value).sendToTarget();
    }

    /**
     * Upload start time in ms, set by startUpgradeFromFile and used by reportUpgradeResult for the
     * elapsed seconds.
     */
    private long startTime = 0;
    /**
     * 副耳监听
     */
    private EarbudListener earbudStateListener = new DefaultEventListener() {

        // Second earbud offline: while a check is pending (idle false), the gate is closed and the
        // offline message is shown once. Second earbud online: beginFileTransfer is posted after
        // 100 ms and does nothing unless idle is still false.
        @Override
        public void onEarbudChanged(Earbud earbud) {
            super.onEarbudChanged(earbud);
            if (earbud.getAssistant_ear_online() == 0) {
                if (!idle) {
                    idle = true;
                    showMessage(offlineText, true);
                }
            } else {
                new Handler().postDelayed(() -> beginFileTransfer(), 100);
            }
        }
    };

    /**
     * Open means the next sendUpgradeStatus call may send; it is closed for 3 s after each send.
     */
    private boolean throttleOpen = true;

    private void resetThrottle() {
        this.throttleOpen = true;
    }

    /**
     * Sends at most one status per 3 s: the first call closes the throttle and schedules its
     * reopening, and calls inside the window are dropped. For example, calls at 0 s, 1 s and 3.5 s
     * send only the first and the third. It is synchronized so two callers can't both pass the
     * check.
     */
    private synchronized void sendUpgradeStatus(int status) {
        if (this.throttleOpen) {
            this.throttleOpen = false;
            new Handler().postDelayed(() -> resetThrottle(), 3000);
            EarbudController controller = EventBus.getQtilManager().getEarbudController();
            if (controller != null) {
                // With no controller the status is dropped, but the throttle still stays closed
                // for 3 s.
                controller.setFeatureValues(status, 2);
            }
        }
    }

    /**
     * Each progress event is handled on the UI thread; UPLOAD events drive the bar, and all other
     * events are dispatched by confirmation type first and then by state.
     */
    private final UpgradeProgressListener upgradeListener = new UpgradeProgressListener() {
        @Override
        public void onProgress(final UpgradeProgress progress) {
            final UpgradeState currentState = progress.getState();
            final StringBuilder builder = new StringBuilder();
            builder.append("state:").append(currentState).append(":").append(UpgradeState.parseState(currentState)).append("进度：").append(progress.getUploadProgress()).append("confirmation:").append(progress.getConfirmation());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Progress is a percentage held as a double; only an exact 100.0 ends the
                    // upload phase.
                    if (currentState == UpgradeState.UPLOAD) {
                        double dd = progress.getUploadProgress();
                        if (!uploadFinished) {
                            progressBar.setProgress((float) dd);
                        }
                        // At 100% the button and progress container hide and a verifying overlay
                        // appears. A 60 s timer starts as well: unless TRANSFER_COMPLETE, an abort
                        // or a failure sets transferComplete first, it reports a verification
                        // timeout and calls setInteractionEnabled(false).
                        if (dd == 100.0) {
                            uploadFinished = true;
                            setProgressVisibility(View.GONE, View.VISIBLE, View.GONE);
                            showLoading(V5UpgradeGtBudActivity.this, verifyingText, false, true);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!transferComplete) {
                                        setInteractionEnabled(false);
                                        dismissLoading(false);
                                        showMessage(timeoutText, false);
                                        setProgressVisibility(View.VISIBLE, View.GONE, View.GONE);
                                        reportUpgradeResult("failed", "固件升级失败，校验超时");
                                        LogHelper.logError("固件升级失败，校验超时");
                                    }
                                }
                            }, 1000 * 60);
                        }

                    } else {

                        // A file that differs from the device's is accepted automatically, so the
                        // upgrade continues without asking the user.
                        if (progress.getConfirmation() == UpgradeConfirmation.WARNING_FILE_IS_DIFFERENT) {
                            UpgradeLog.log("WARNING_FILE_IS_DIFFERENT===");
                            sendConfirmation(UpgradeConfirmation.WARNING_FILE_IS_DIFFERENT, ConfirmationOption.CONFIRM);
                            LogHelper.logError("固件升级失败，校验超时");
                        } else if (progress.getConfirmation() == UpgradeConfirmation.TRANSFER_COMPLETE) {
                            // onTransferComplete answers this event and arms the commit timer.
                            onTransferComplete();
                        } else if (progress.getState() == UpgradeState.VERIFICATION && progress.getConfirmation() == UpgradeConfirmation.IN_PROGRESS) {
                            // The in-progress verification prompt is confirmed at once.
                            sendConfirmation(UpgradeConfirmation.IN_PROGRESS, ConfirmationOption.CONFIRM);
                        } else if (progress.getState() == UpgradeState.VERIFICATION && progress.getConfirmation() == UpgradeConfirmation.COMMIT) {
                            // Clearing the flag disarms the onTransferComplete timer before the
                            // commit is sent.
                            interactiveCommit = false;
                            sendConfirmCommit();

                        } else if (progress.getState() == UpgradeState.COMPLETE) {
                            UpgradeLog.log("结束升级==============");
                            UpgradeLog.upgrading = false;
                            // The final steps wait 3 s. Then the commit timer is disarmed, the
                            // application version is requested again, success is reported once,
                            // status 2 goes through the throttled sendUpgradeStatus, and the
                            // completion dialog is shown.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    commitSent = false;
                                    dismissLoading(true);
                                    showMessage(completeText, false);
                                    setProgressVisibility(View.GONE, View.GONE, View.GONE);
                                    UpgradeStateManager.getInstance(V5UpgradeGtBudActivity.this).setUpgrading(false);
                                    EventBus.getRequestManager().execute(V5UpgradeGtBudActivity.this, new DeviceInfoRequest(DeviceInfo.APPLICATION_VERSION));
                                    reportUpgradeResult("success", "");
                                    sendUpgradeStatus(2);
                                    try {
                                        // Any exception while building or showing the dialog is
                                        // logged rather than thrown.
                                        showTimeoutDialog();
                                    } catch (Exception e) {
                                        LogHelper.logError(e);
                                    }
                                }
                            }, 3000);

                        } else if (progress.getState() == UpgradeState.ABORTED) {
                            // Setting transferComplete and clearing commitSent and
                            // interactiveCommit disarms all three 60 s timers, then the action
                            // button returns for another attempt.
                            reportUpgradeResult("failed", "ABORTED");
                            commitSent = false;
                            transferComplete = true;
                            interactiveCommit = false;
                            setProgressVisibility(View.VISIBLE, View.GONE, View.GONE);
                            dismissLoading(true);
                            showMessage(abandonText, true);
                            UpgradeStateManager.getInstance(V5UpgradeGtBudActivity.this).setUpgrading(false);
                        }


                    }
                }
            });
        }


        // Chunk size and per-earbud state changes are not used by this screen.
        @Override
        public void onChunkSizeChanged(ChunkSizeType type, int size) {

        }

        @Override
        public void onStateChanged(EarbudAction target, boolean isLastChunk) {

        }

        @Override
        public void onFailed(UpgradeFail error) {
            // Disarms the verification and commit timers and clears the upgrading state.
            transferComplete = true;
            interactiveCommit = false;
            commitSent = false;
            UpgradeLog.upgrading = false;
            UpgradeStateManager.getInstance(V5UpgradeGtBudActivity.this).setUpgrading(false);
            dismissLoading(true);
            setProgressVisibility(View.VISIBLE, View.GONE, View.GONE);
            // A null error is reported as "Error"; the statsReported guard drops this report if a
            // result was already sent for this upgrade.
            reportUpgradeResult("failed", error == null ? "Error" : error.toString());
        }
    };
    /**
     * Bound to the main looper, so messages posted from listener threads are handled on the main
     * thread. An ACTION_CONNECTED message carries a Boolean: true hides the message view
     * (INVISIBLE keeps its space), and false shows it.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == ACTION_CONNECTED) {
                int visibility = ((Boolean) msg.obj).booleanValue() ? View.INVISIBLE : View.VISIBLE;
                if (messageView != null) {
                    messageView.setVisibility(visibility);
                }
            }

        }
    };
    /**
     * Message code used by postVisibility and onResume; uiHandler ignores every other code.
     */
    public static final int ACTION_CONNECTED = 100;

    /**
     * 已是最新版本时提示并返回 true
     */
    private boolean isUpgradeAllowed() {
        // Returns false at once while connected; the stored version is compared only when
        // disconnected.
        if (DeviceAddress.isConnected()) {
            return false;
        }
        String version = SettingsHelper.getFirmwareVersion(this, 0);
        // When isNewerVersion(REQUIRED_VERSION, stored version) is true, false is returned without
        // a message. Otherwise the latest-version message is shown and true is returned, which
        // refreshViews uses to style the button.
        if (AppSignatureChecker.isNewerVersion(AppConstants.REQUIRED_VERSION, version)) {
            return false;
        }
        showMessage(latestVersionText, false);
        return true;
    }

    /**
     * 完成确认
     */
    private void sendConfirmCommit() {
        // Set before the 60 s timer starts. COMPLETE, ABORTED and a failure clear it; if none
        // arrives in time, the timer reports failure.
        commitSent = true;
        showLoading(this, confirmText, false, false);
        // On timeout the button reappears, the bar hides and setInteractionEnabled(false) runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (commitSent) {
                    dismissLoading(false);
                    showMessage(failedText, false);
                    actionButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    setInteractionEnabled(false);
                }
            }
        }, 1000 * 60);
        UpgradeLog.log("发送确认升级命令=================");
        // Sends COMMIT with CONFIRM; the following COMPLETE or ABORTED event, or a failure, ends
        // the wait.
        sendConfirmation(UpgradeConfirmation.COMMIT, ConfirmationOption.CONFIRM);
    }

    /**
     * 开始传输
     */
    private void beginFileTransfer() {
        // A closed gate means a transfer has already started, or no check is pending.
        if (idle) {
            return;
        }
        // Closing the gate first means repeated triggers from the voice status and earbud changes
        // start only one transfer.
        idle = true;
        UpgradeLog.upgrading = true;
        // With no file picked locally, a file is fetched by FirmwareDownloader. Status 1 means done
        // and carries the path, 3 means progress, and 2 means failure, which clears idle so the
        // user can try again.
        if (TextUtils.isEmpty(otaFilePath)) {
            progressHelper = DownloadProgressDialog.show(this);
            FirmwareDownloader.download(this, 0, new DownloadResultListener() {
                private void notifyPath(String path) {
                    startUpgradeFromFile(path);
                }


                @Override
                public void onResult(final int status, final int progress, String message, String path) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("onResult===").append(status).append("   ").append(progress).append("      ").append(path);
                    if (status == 1) {
                        // Statuses other than 1, 2 and 3 are ignored.
                        progressHelper.dismiss();
                        // Starting the upgrade updates views, so the path is handed over on the UI
                        // thread.
                        runOnUiThread(() -> notifyPath(path));
                    } else if (status == 3) {
                        progressHelper.setProgress(progress);
                    } else if (status == 2) {
                        progressHelper.dismiss();
                        showMessage(MessageIds.fileDownloadFailed, true);
                        idle = false;
                    }
                }
            });
        } else {
            startUpgradeFromFile(otaFilePath);
        }
    }

    /**
     * Checks the file, starts the upgrade and resets the per-run state; it is synchronized so the
     * download callback and a direct call can't interleave.
     */
    private synchronized void startUpgradeFromFile(String path) {

        File file = new File(path);
        // A missing or empty file ends the attempt and clears idle, which lets the next trigger
        // call beginFileTransfer again without a new check.
        if (!file.exists()) {
            showMessage(fileMissingText, false);
            UpgradeLog.upgrading = false;
            idle = false;
            return;
        }
        if (file.length() == 0) {
            showMessage(fileEmptyText, false);
            UpgradeLog.upgrading = false;
            idle = false;
            return;
        }
        Uri uri = Uri.fromFile(file);
        // The timing and the once-only report guard restart with each upgrade.
        startTime = System.currentTimeMillis();
        statsReported = false;
        UpgradeLauncher.startUpgrade(this, uri, true);
        // Clearing both flags lets the bar follow this run's progress and re-arms the verification
        // timeout check.
        uploadFinished = false;
        transferComplete = false;
        // Hides the button and shows both the progress container and the bar, with the bar reset
        // to 0.
        setProgressVisibility(View.GONE, View.VISIBLE, View.VISIBLE);
        progressBar.setProgress(0f);
        UpgradeStateManager.getInstance(this).setUpgrading(true);
    }

    /**
     * True means no check is pending, and beginFileTransfer returns without acting.
     * startUpgradeCheck sets it to false. beginFileTransfer and an offline second earbud set it to
     * true. A download failure and a missing or empty file set it back to false.
     */
    private boolean idle = true;

    public void sendConfirmation(UpgradeConfirmation confirmation, ConfirmationOption option) {
        // Any send error only re-enables the screen through dismissLoading(true). Start and finish are
        // ignored.
        ConfirmationRequest request = new ConfirmationRequest(confirmation, option, createErrorCallback(UpgradeErrorStatus.UPGRADE_PROCESS_ERROR));
        RequestManager sender = EventBus.getRequestManager();
        UpgradeLog.log("发送升级过程命令===" + " CONFIRMATION:" + confirmation + "    OPTION:" + option);
        sender.execute(this, request);
    }

    private TaskCallback<Void, Void, Void> createErrorCallback(final UpgradeErrorStatus status) {
        return new TaskCallback<Void, Void, Void>() {
            @Override
            public void onProgress(Void param) {

            }

            @Override
            public void onError(Void param) {
                dismissLoading(true);

            }

            @Override
            public void onResult(Void result) {


            }
        };
    }

    /**
     * Fills the screen from the stored firmware notes, version and size; the notes are loaded as
     * HTML into the WebView.
     */
    private void refreshViews() {
        String releaseNote = SettingsHelper.getFirmwareInfo(this, 0);
        String version = SettingsHelper.getFirmwareVersion(this, 0);
        String detail = SettingsHelper.getFirmwareSize(this, 0);
        releaseNotesView.loadDataWithBaseURL("", releaseNote, "text/html", "utf-8", "");
        versionView.setText(MessageIds.versionPrefix + version);
        // When isUpgradeAllowed returns true, it has also shown the latest-version message, and
        // the version line and button switch to the latest-version text.
        if (isUpgradeAllowed()) {
            versionView.setText(MessageIds.latestVersion + version);
            actionButton.setBackgroundResource(R.drawable.shape_upgrade_timer);
            actionButton.setText(MessageIds.latestVersion);
        } else {
            actionButton.setBackgroundResource(R.drawable.shape_button_upgrade);
            actionButton.setText(getString(R.string.upgrade_now));
        }
        detailView.setText(detail);
    }

    /**
     * Only true shows the canceling overlay; both values call UpgradeLauncher.initUpgradeManager
     * again. Every caller in this class passes false after a timeout.
     */
    private void setInteractionEnabled(boolean enabled) {
        if (enabled) {
            showLoading(this, cancelingText, false, false);
        }
        UpgradeLauncher.initUpgradeManager(this);

    }

    private void onTransferComplete() {
        showLoading(this, upgradingText, false, false);
        // transferComplete disarms the verification timer started at 100% upload.
        // interactiveCommit arms this 60 s timer until a VERIFICATION/COMMIT event, an abort or a
        // failure clears it.
        transferComplete = true;
        interactiveCommit = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (interactiveCommit) {
                    dismissLoading(false);
                    showMessage(timeoutText, false);
                    actionButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    setInteractionEnabled(false);
                }
            }
        }, 1000 * 60);
        // INTERACTIVE_COMMIT answers TRANSFER_COMPLETE; the listener handles the following
        // VERIFICATION/COMMIT event by calling sendConfirmCommit.
        sendConfirmation(UpgradeConfirmation.TRANSFER_COMPLETE, ConfirmationOption.INTERACTIVE_COMMIT);
    }

    /**
     * The arguments are ordered button, progress container, then bar. For example, (GONE, VISIBLE,
     * VISIBLE) at start hides the button and shows both progress views. The change is posted to
     * the UI thread so listener code can call it, and view errors are logged.
     */
    private void setProgressVisibility(final int actionButtonVisibility, final int progressVisibility, final int progressBarVisibility) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    actionButton.setVisibility(actionButtonVisibility);
                    progressBar.setVisibility(progressBarVisibility);
                    progressContainer.setVisibility(progressVisibility);
                } catch (Exception e) {
                    LogHelper.logError(e);
                }

            }
        });

    }

    /**
     * Reports at most once per upgrade through statsReported. Elapsed time is counted in whole
     * seconds, so 95,400 ms since startTime gives "95s".
     */
    private void reportUpgradeResult(String result, String reason) {
        if (statsReported) {
            return;
        }
        statsReported = true;
        long now = System.currentTimeMillis();
        String time = (now - startTime) / 1000 + "s";
        ReportData event = new ReportData("2001", time);
        ReportAction.report(BleApplication.getInstance(), event, result);
    }

    /**
     * Guards against a second completion dialog until its button is pressed.
     */
    private boolean dialogShown = false;
    /**
     * Static, so it is shared by every instance of this activity; only startUpgradeFromFile resets
     * it.
     */
    private static boolean statsReported = false;

    /**
     * Shown after COMPLETE; it can't be dismissed by back or by an outside touch, only by its
     * button.
     */
    private synchronized void showTimeoutDialog() {
        if (dialogShown) {
            return;
        }
        dialogShown = true;
        LinearLayout parent = (LinearLayout) View.inflate(this, R.layout.dialog_upgrade_confirm, null);
        noticeDialog = new AlertDialog.Builder(this).create();
        noticeDialog.setView(parent);
        noticeDialog.setCancelable(false);
        noticeDialog.setCanceledOnTouchOutside(false);
        Window window = noticeDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);

        }
        noticeDialog.show();
        if (window != null) {
            // Applied after show(). Integer math divides first: a 1080 px screen gives 1080 / 9 *
            // 8 = 960 px, and a 1000 px screen gives 111 * 8 = 888 px.
            WindowManager.LayoutParams params = window.getAttributes();
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.width = ScreenUtils.getScreenWidth(this) / 9 * 8;
            window.setAttributes(params);
        }

        // The button closes the dialog and finishes the activity 500 ms later.
        noticeDialog.findViewById(R.id.id_upgrade_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogShown = false;
                noticeDialog.dismiss();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 500);
            }
        });
    }
}
