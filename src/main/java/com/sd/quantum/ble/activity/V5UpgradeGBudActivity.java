/*
 * An Android screen that upgrades earbud firmware. It shows the device name as the current
 * version, along with stored release notes, the latest version and the file size, and offers the
 * upgrade when the device is not up to date. Starting checks the connection, the version and
 * sometimes the secondary earbud. It then downloads the firmware or uses a picked file and hands
 * it to UpgradeLauncher. Progress events from the event bus are answered with confirmations (file
 * differs, transfer complete, in progress, commit). The flags uploadComplete, interactiveStarted,
 * transferStarted and commitPending arm and disarm three 60-second timeouts. Listeners are
 * subscribed in initViews and unsubscribed in onDestroy.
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

import unnamed.ConfirmationRequest;
import unnamed.EarbudAction;
import unnamed.ConfirmationOption;
import unnamed.VoiceStatusListener;
import unnamed.ReportAction;
import unnamed.AppSignatureChecker;
import unnamed.UpgradeProgressListener;
import unnamed.LifecycleListener;
import unnamed.EmptyEarbudListener;
import unnamed.DownloadResultListener;
import unnamed.DeviceAddress;
import unnamed.DeviceInfoRequest;
import unnamed.ProgressFormatter;
import unnamed.EarbudController;
import unnamed.DownloadProgressDialog;
import unnamed.FirmwareDownloader;
import unnamed.TaskCallback;
import unnamed.UpgradeLauncher;
import unnamed.LogHelper;
import unnamed.AppConfig;
import unnamed.VersionParser;
import unnamed.EventBus;
import unnamed.AppConstants;
import unnamed.ReportData;
import unnamed.ScreenUtils;
import unnamed.EarbudListener;
import unnamed.RequestManager;
import unnamed.DefaultEventListener;
import unnamed.SettingsHelper;
import unnamed.UpgradeLog;
import unnamed.FileUtils;
import unnamed.UpgradeStateManager;
import unnamed.StringResolver;

/**
 * 固件升级页面
 */
public class V5UpgradeGBudActivity extends BaseActivity {

    /**
     * Cleared in startUpgradeFile and set by reportUpgradeResult, so only the first outcome of
     * each attempt is reported; being static, it is shared by every instance of this activity.
     */
    public static boolean upgradeStatsReported;

    //进度
    public V5UpgradeProgress progressView;

    /**
     * Percentage text beside progressView; it is only written during UPLOAD, before uploadComplete
     * is set.
     */
    public TextView progressText;

    /**
     * Start button. A click runs startFirmwareCheck; the button is hidden once the upload starts
     * and shown again after a timeout, failure or abort.
     */
    public TextView actionButton;

    public TextView latestVersionText, summaryText,errorText,versionText;

    public TextView statusLabel;

    public WebView releaseNotesWebView;

    public View bottomBarView,retryView,cancelView,confirmView;

    public AlertDialog upgradeDialog;

    //是否已经提交升级
    public boolean commitPending = false;

    /**
     * Re-entry guard: true blocks startUpgradeProcess. startFirmwareCheck clears it, and
     * startUpgradeProcess sets it back as it begins. It is cleared again when a download fails or
     * the file is missing or empty.
     */
    public boolean notUpgrading = true;

    /**
     * Set when upload progress reaches 100, so that later UPLOAD events no longer redraw the
     * progress bar; reset for each attempt in startUpgradeFile.
     */
    public boolean uploadComplete = false;
    /**
     * Becomes true once the device reports TRANSFER_COMPLETE, an abort or a failure; the 60-second
     * verification timeout only fires while it is still false.
     */
    public boolean interactiveStarted = false;

    /**
     * Chinese defaults that loadStrings replaces with localized resources; they only show if a
     * message is needed before loadStrings runs.
     */
    public String noEarbudText = "耳机未连接", failedTimeoutText = "固件升级失败，通信超时", upgradeFailedText = "固件升级失败",
    secondaryOfflineText = "副耳不在线", alreadyLatestText = "已是最新版本", abandonUpgradeText = "放弃升级",
    upgradeCompleteText = "升级完成", upgradingText = "设备升级中…", verifyingText = "文件校验中", confirmUpgradeText = "固件升级确认",
    fileMissingText = "文件不存在", fileEmptyText = "文件内容为空", cancellingText = "取消中…";

    //升级文件选择
    public View selectFileView;
    /**
     * Registered in initViews; it opens V3OtaFileActivity and delivers the result to onFilePicked.
     */
    public ActivityResultLauncher<Intent> fileLauncher;

    //打开文件回调
    private void onFilePicked(ActivityResult result) {
        // A cancelled pick leaves the current selection as it was.
        if (result.getResultCode() == RESULT_OK) {
            // The picked path arrives in the OTA_FILE_KEY extra. A non-empty path becomes the
            // selection through showReleaseNotes, while an empty one clears it, so the next
            // upgrade downloads the firmware instead.
            String path = result.getData().getStringExtra("OTA_FILE_KEY");
            if (!TextUtils.isEmpty(path)) {
                showReleaseNotes(path);
            } else {
                selectedFilePath = "";
            }
        }
    }

    //选中的升级文件路径
    public String selectedFilePath = "";

    /**
     * Created for each download in startUpgradeProcess, given percentages on state 3 and dismissed
     * on success or failure.
     */
    public DownloadProgressDialog fileDownloader;


    //连接回调
    public LifecycleListener connectionListener = new EmptyEarbudListener() {
        // Connection start hides the error notice and stop shows it, both routed through uiHandler
        // so views change on the main thread whatever thread the callback runs on.
        @Override
        public void onStart() {
            postVisibilityMessage(true);
        }

        @Override
        public void onStop() {
            postVisibilityMessage(false);
        }
    };


    /**
     * Wraps the connection flag as message 100 for uiHandler; onResume sends the same message.
     */
    private void postVisibilityMessage(boolean connected) {
        Message msg = Message.obtain(uiHandler, 100, connected);
        msg.sendToTarget();
    }

    /**
     * Runs on the main looper. Message 100 carries a Boolean: connected makes the notice INVISIBLE
     * (it keeps its space), disconnected makes it VISIBLE. The null check covers messages that
     * arrive before initViews has found the view.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                boolean connected = (Boolean) msg.obj;
                int visibility = connected ? View.INVISIBLE : View.VISIBLE;
                if (errorText != null) {
                    errorText.setVisibility(visibility);
                }
            }
        }
    };

    /**
     * Re-enables sendProgressAck after its 3-second throttle.
     */
    private void allowCommand() {
        commandAllowed = true;
    }

    /**
     * 释放升级
     */
    public final void releaseUpgradeLock(boolean busy) {
        // With busy set, cancellingText is first passed to startActivityWithRecord; either way the
        // upgrade manager is re-initialized through UpgradeLauncher, which is how each timeout
        // ends an attempt.
        if (busy) {
            startActivityWithRecord(this, cancellingText, false, false);
        }
        UpgradeLauncher.initUpgradeManager(this);
    }

    //升级状态监听
    public final UpgradeProgressListener upgradeListener = new UpgradeProgressListener() {
        @Override
        public void onProgress(final UpgradeProgress upgradeProgress) {
            // The callback may arrive off the UI thread, so the state is captured here and all
            // handling is posted with runOnUiThread.
            final UpgradeState state = upgradeProgress.getState();
            new StringBuilder().append("state:").append(state).append(":").append(UpgradeState.parseState(state)).append("进度：").append(upgradeProgress.getUploadProgress()).append("confirmation:").append(upgradeProgress.getConfirmation());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (state == UpgradeState.UPLOAD) {
                        double progress = upgradeProgress.getUploadProgress();
                        // Once 100 has been seen, uploadComplete stops further events from
                        // overwriting the bar.
                        if (!uploadComplete) {
                            progressView.setProgress((float) progress);
                            progressText.setText(ProgressFormatter.format((float) progress));
                        }

                        // Only an exact 100 counts, so 99.9 keeps the upload running. Reaching it
                        // hides the start button, passes verifyingText to startActivityWithRecord
                        // and arms the verification timeout.
                        if (progress == 100) {
                            uploadComplete = true;
                            setButtonVisibility(View.GONE, View.VISIBLE, View.GONE);
                            startActivityWithRecord(V5UpgradeGBudActivity.this, verifyingText, false, true);

                            //等待校验60s，超时则提示升级失败
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // If neither TRANSFER_COMPLETE, an abort nor a failure arrived
                                    // within 60 seconds, the attempt ends as a verification
                                    // timeout: the manager is re-initialized, the start button
                                    // returns and a failure is reported.
                                    if (!interactiveStarted) {
                                        releaseUpgradeLock(false);
                                        resetLastActivity(false);
                                        showMessage(failedTimeoutText, false);
                                        setButtonVisibility(View.VISIBLE, View.GONE, View.GONE);
                                        reportUpgradeResult("failed", "固件升级失败，校验超时");
                                        LogHelper.logInfo("固件升级失败，校验超时");
                                    }
                                }
                            }, 60000);

                        }
                    } else {
                        // Non-upload events are checked in order: the confirmation alone for
                        // WARNING_FILE_IS_DIFFERENT and TRANSFER_COMPLETE whatever the state, then
                        // the VERIFICATION pairs, then the terminal states COMPLETE and ABORTED.
                        if (upgradeProgress.getConfirmation() == UpgradeConfirmation.WARNING_FILE_IS_DIFFERENT) {
                            UpgradeLog.log("WARNING_FILE_IS_DIFFERENT===");
                            // Confirming lets the device continue with the file even though it
                            // differs.
                            sendConfirmation(UpgradeConfirmation.WARNING_FILE_IS_DIFFERENT, ConfirmationOption.CONFIRM);
                            LogHelper.logInfo("固件升级失败，校验超时");
                        } else if (upgradeProgress.getConfirmation() == UpgradeConfirmation.TRANSFER_COMPLETE) {
                            // Moves on to the interactive commit step, which arms the transfer
                            // timeout.
                            sendTransferComplete();
                        } else if (upgradeProgress.getState() == UpgradeState.VERIFICATION && upgradeProgress.getConfirmation() == UpgradeConfirmation.IN_PROGRESS) {
                            sendConfirmation(UpgradeConfirmation.IN_PROGRESS, ConfirmationOption.CONFIRM);
                        } else if (upgradeProgress.getState() == UpgradeState.VERIFICATION && upgradeProgress.getConfirmation() == UpgradeConfirmation.COMMIT) {
                            // Clearing transferStarted disarms the timeout armed in
                            // sendTransferComplete, and sendCommitCommand then arms its own
                            // through commitPending.
                            transferStarted = false;
                            sendCommitCommand();
                        } else if (upgradeProgress.getState() == UpgradeState.COMPLETE) {
                            // Completion waits 3 seconds before updating the screen, and
                            // commitPending is only cleared inside that delay.
                            UpgradeLog.log("结束升级==============");
                            UpgradeLog.upgrading = false;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    commitPending = false;
                                    resetLastActivity(true);
                                    showMessage(upgradeCompleteText, false);
                                    setButtonVisibility(View.GONE, View.GONE, View.GONE);
                                    UpgradeStateManager.getInstance(V5UpgradeGBudActivity.this).setUpgrading(false);
                                    // Requests the application version again so the freshly
                                    // installed version is read from the device.
                                    EventBus.getRequestManager().execute(V5UpgradeGBudActivity.this, new DeviceInfoRequest(DeviceInfo.APPLICATION_VERSION));

                                    reportUpgradeResult("success", "");
                                    // Goes through the 3-second throttle, so it is dropped if
                                    // another ack was sent within that window.
                                    sendProgressAck(2);
                                    try {
                                        // Errors while building or showing the dialog are logged
                                        // rather than thrown out of the delayed runnable.
                                        showCompletionDialog();
                                    } catch (Exception ex) {
                                        LogHelper.logError(ex);
                                    }
                                }
                            }, 3000);

                        } else if (upgradeProgress.getState() == UpgradeState.ABORTED) {
                            // Clearing commitPending and transferStarted, and setting
                            // interactiveStarted, disarms all three pending timeouts before the
                            // abort message is shown.
                            reportUpgradeResult("failed", "ABORTED");
                            commitPending = false;
                            transferStarted = false;
                            interactiveStarted = true;
                            setButtonVisibility(View.VISIBLE, View.GONE, View.GONE);
                            resetLastActivity(true);
                            showMessage(abandonUpgradeText, true);
                            UpgradeStateManager.getInstance(V5UpgradeGBudActivity.this).setUpgrading(false);
                        }
                    }
                }
            });
        }

        @Override
        public void onFailed(UpgradeFail upgradeFail) {

            // May run on the caller's thread. It resets the same flags as an abort, and
            // setButtonVisibility posts its own work to the UI thread. A null failure is reported
            // as "Error".
            commitPending = false;
            transferStarted = false;
            interactiveStarted = true;
            UpgradeLog.upgrading = false;
            UpgradeStateManager.getInstance(V5UpgradeGBudActivity.this).setUpgrading(false);
            resetLastActivity(true);
            setButtonVisibility(View.VISIBLE, View.GONE, View.GONE);
            reportUpgradeResult("failed", upgradeFail == null ? "Error" : upgradeFail.toString());
        }

        // Action and chunk-size changes are ignored on this screen.
        @Override
        public void onStateChanged(EarbudAction type, boolean isCommand) {

        }

        @Override
        public void onChunkSizeChanged(ChunkSizeType chunkSizeType, int i) {

        }

    };

    /**
     * True from sendTransferComplete until the commit step, an abort or a failure; the transfer
     * timeout only acts while it is set.
     */
    public boolean transferStarted = false;

    //副耳离线时提示，副耳在线时继续升级流程
    public EarbudListener earbudListener = new DefaultEventListener() {
        // An offline secondary earbud stops a flow that startFirmwareCheck has begun, and the
        // message is shown once because notUpgrading is then set. Any other value calls
        // startUpgradeProcess 100 ms later. That call returns at once unless notUpgrading is
        // false, so earbud changes while idle start nothing.
        @Override
        public void onEarbudChanged(Earbud earbud) {
            super.onEarbudChanged(earbud);
            if (earbud.getAssistant_ear_online() == 0) {
                if (!notUpgrading) {
                    notUpgrading = true;
                    showMessage(secondaryOfflineText, true);
                }
            } else {
                new Handler().postDelayed(() -> resumeUpgradeProcess(), 100);
            }
        }

        private void resumeUpgradeProcess() {
            startUpgradeProcess();
        }
    };

    @Override
    public void initViews() {
        super.initViews();
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        supportRequestWindowFeature(1);
        Window window = getWindow();
        setContentView(R.layout.v5_ota_activity_upgrade);
        window.setStatusBarColor(Color.TRANSPARENT);

        progressView = findViewById(R.id.circleProgressView);
        progressText = findViewById(R.id.circleProgressValue);

        actionButton = findViewById(R.id.btn_start_check);
        latestVersionText = findViewById(R.id.upgrade_file);

        releaseNotesWebView = findViewById(R.id.releaseNotesWebView);
        summaryText = findViewById(R.id.tv_summary_update);
        errorText = findViewById(R.id.tv_error_notice);
        versionText = findViewById(R.id.tv_version_current);
        statusLabel = findViewById(R.id.upgrade_status_label);
        bottomBarView = findViewById(R.id.rl_bottom_anchor);
        retryView = findViewById(R.id.fl_retry);
        cancelView = findViewById(R.id.tv_cancel);
        confirmView = findViewById(R.id.tv_confirm);

        // Keeps the screen on for the length of the upgrade.
        progressView.setKeepScreenOn(true);
        releaseNotesWebView.setKeepScreenOn(true);
        releaseNotesWebView.setBackgroundColor(this.getColor(R.color.colorBg));

        findViewById(R.id.back_upgrade).setOnClickListener(this);
        findViewById(R.id.ll_upgrade_file).setOnClickListener(this);
        selectFileView = findViewById(R.id.ll_upgrade_file);
        actionButton.setOnClickListener(this);

        // Loaded before any message below can be shown.
        loadStrings();

        // All three listeners stay subscribed until onDestroy.
        EventBus.getPublicationManager().subscribe(upgradeListener);
        EventBus.getPublicationManager().subscribe(earbudListener);

        EventBus.getPublicationManager().subscribe(connectionListener);
        fileLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onFilePicked);

        // File picking is only offered on the preview or beta channel; if the check throws, the
        // layout's own visibility stays.
        try {
            boolean show = SettingsHelper.isPreviewChannel(this)
                    || SettingsHelper.isBetaOpened(this);
            selectFileView.setVisibility(show ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
        }

        // Without a device name, deviceType stays -1, so startUpgradeProcess later refuses to run.
        if (TextUtils.isEmpty(AppConfig.deviceName)) {
            showMessage(AppConstants.deviceUnavailable, false);
            return;
        } else {
            // deviceType selects which stored firmware entry (info, version, size) is read from
            // SettingsHelper and which one is downloaded.
            deviceType = AppConfig.deviceName.contains("(anacc)") ? 0x04 : 0x00;
            showVersionInfo();
        }
    }

    /**
     * Set in startUpgradeFile; reportUpgradeResult subtracts it to get the attempt's duration.
     */
    public long startTimeMillis = 0;

    /**
     * -1 until initViews finds a device name, then 0x04 or 0x00.
     */
    public int deviceType = -1;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_upgrade) {
            finish();
        }
        else if (id == R.id.btn_start_check) {
            // The device name is passed as the version string that startFirmwareCheck parses.
            startFirmwareCheck(AppConfig.deviceName);
        }
        else if (id == R.id.ll_upgrade_file) {
            if (fileLauncher != null) {
                fileLauncher.launch(new Intent(this, V3OtaFileActivity.class));
            }
        }
    }

    /**
     * 是否已是最新版本，是则给出提示
     */
    public final boolean isUpToDate() {
        // The beta and preview channels never count as up to date, so the upgrade is always
        // offered there.
        if (SettingsHelper.isBetaOpened(this)) {
            return false;
        }
        if (SettingsHelper.isPreviewChannel(this)) {
            return false;
        }

        String latest = SettingsHelper.getFirmwareVersion(this, deviceType);
        // When AppSignatureChecker.isNewerVersion(deviceName, latest) returns true, an upgrade is
        // offered. Otherwise the already-latest message is shown as a side effect and true is
        // returned.
        if (AppSignatureChecker.isNewerVersion(AppConfig.deviceName, latest)) {
            return false;
        }
        showMessage(alreadyLatestText, false);
        return true;
    }

    /**
     * 显示版本信息
     */
    public final void showVersionInfo() {
        // The device name stands as the current version shown to the user.
        versionText.setText("V." + AppConfig.deviceName);

        String version_info = SettingsHelper.getFirmwareInfo(this, deviceType);

        String latest = SettingsHelper.getFirmwareVersion(this, deviceType);
        String size = SettingsHelper.getFirmwareSize(this, deviceType);
        // The stored release notes are HTML strings loaded with an empty base URL.
        releaseNotesWebView.loadDataWithBaseURL("", version_info, "text/html", "utf-8", "");
        latestVersionText.setText(StringResolver.resolve(this, R.string.upgrade_1, "最新版本") + "：" + latest);

        // isUpToDate also shows its message each time this runs, including during initViews.
        if (isUpToDate()) {
            statusLabel.setText(StringResolver.resolve(this, R.string.v5_upgrade_latest, "已是最新版本"));
            actionButton.setBackgroundResource(R.drawable.ripple_large_bt_gray);
            actionButton.setText(AppConstants.upToDate);
            cancelView.setVisibility(View.GONE);
            retryView.setVisibility(View.GONE);
            confirmView.setVisibility(View.GONE);
            bottomBarView.setVisibility(View.GONE);
        } else {
            statusLabel.setText(StringResolver.resolve(this, R.string.upgrade_2, "当前版本"));
            actionButton.setBackgroundResource(R.drawable.bg_upgrade_button);
            actionButton.setText(getString(R.string.upgrade_start));
            cancelView.setVisibility(View.VISIBLE);
            confirmView.setVisibility(View.VISIBLE);
            bottomBarView.setVisibility(View.VISIBLE);
        }
        // The summary line shows the stored firmware size string.
        summaryText.setText(size);
    }

    /**
     * 检查耳机和版本后开始升级，按固件版本决定是否先查询副耳在线状态
     */
    public final void startFirmwareCheck(String version) {
        // Checks run in order: connection, then up to date. notUpgrading is only cleared once both
        // pass, and startUpgradeProcess needs it cleared.
        if (!DeviceAddress.isConnected()) {
            showMessage(noEarbudText, false);
            return;
        }
        if (isUpToDate()) return;

        notUpgrading = false;
        EarbudController earbudController = EventBus.getQtilManager().getEarbudController();
        if (earbudController == null) {
            showMessage(AppConstants.deviceUnavailable, true);
            return;
        }
        // For a parsed version that isNewerVersion does not rate past "1.0.2b2", a default command
        // is sent after 200 ms; in this file the flow then continues only through earbudListener,
        // the other caller of startUpgradeProcess. Otherwise the secondary earbud status is
        // queried first.
        if (!AppSignatureChecker.isNewerVersion("1.0.2b2", VersionParser.parseVersion(version))) {
            new Handler().postDelayed(() ->sendDefaultCommand(earbudController),200);
        } else {
            earbudController.setVoiceStatusListener(new VoiceStatusListener() {
                @Override
                public void onVoiceStatus(int key, int value) {
                    // Only key 2 is handled: value 1 starts the upgrade on the UI thread, and any
                    // other value shows the secondary-offline message.
                    if (key == 2) {
                        if (value == 1) {
                            runOnUiThread(() -> startUpgrade());
                        } else {
                            showMessage(secondaryOfflineText, true);
                        }
                    }
                }

                private void startUpgrade() {
                    startUpgradeProcess();
                }
            });
            earbudController.requestCommandTwo();
        }
    }

    public static void sendDefaultCommand(EarbudController earbudController) {
        earbudController.setEqualizerA( 0, 1);
    }

    /**
     * Throttle flag for sendProgressAck, reset by allowCommand.
     */
    public boolean commandAllowed = true;

    /**
     * At most one setFeatureValues call goes out per 3 seconds; calls inside the window are
     * dropped, not queued.
     */
    public final synchronized void sendProgressAck(int progress) {
        if (commandAllowed) {
            commandAllowed = false;

            new Handler().postDelayed(() -> allowCommand(), 3000);

            EarbudController earbudController = EventBus.getQtilManager().getEarbudController();
            if (earbudController != null) {
                earbudController.setFeatureValues(progress, 2);
            }
        }
    }

    //设置按钮显示状态，第二个参数未使用
    public final void setButtonVisibility(int actionVisibility, int progressVisibility, int retryVisibility) {
        // Posting to the UI thread lets callers on other threads, such as onFailed, use it; a
        // failure to set a view is logged.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    actionButton.setVisibility(actionVisibility);
                    retryView.setVisibility(retryVisibility);
                } catch (Exception e) {
                    LogHelper.logError(e);
                }
            }
        });
    }

    //发送提交命令，同时显示等待提示
    public final void sendCommitCommand() {
        // Set before the timer is armed. COMPLETE clears it after its 3-second delay, and an abort
        // or failure clears it at once.
        commitPending = true;
        startActivityWithRecord(V5UpgradeGBudActivity.this, confirmUpgradeText, false, false);
        //60s还未收到升级结束，弹出升级失败
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Still pending after 60 seconds means the device never reported completion: a
                // failure is shown, the start button returns and the manager is re-initialized.
                if (commitPending) {
                    resetLastActivity(false);
                    showMessage(upgradeFailedText, false);
                    actionButton.setVisibility(View.VISIBLE);
                    retryView.setVisibility(View.GONE);
                    releaseUpgradeLock(false);
                }
            }
        }, 60000);

        UpgradeLog.log("发送确认升级命令=================");
        sendConfirmation(UpgradeConfirmation.COMMIT, ConfirmationOption.CONFIRM);
    }

    /**
     * 开始升级流程，升级过程中不能再次点击
     */
    public final void startUpgradeProcess() {
        // -1 means initViews found no device name.
        if (deviceType == -1) {
            showMessage(AppConstants.deviceUnavailable, true);
            return;
        }

        // Runs only after startFirmwareCheck cleared the flag, and sets it again at once. Repeated
        // earbud events or voice replies therefore cannot start a second run.
        if (notUpgrading) return;
        notUpgrading = true;
        UpgradeLog.upgrading = true;
        // Without a picked file, the firmware for deviceType is downloaded; if checkDownloadUrl
        // refuses, the method returns without downloading.
        if (TextUtils.isEmpty(selectedFilePath)) {
            boolean allowed = FirmwareDownloader.checkDownloadUrl(V5UpgradeGBudActivity.this, deviceType);
            if (!allowed) {
                return;
            }
            fileDownloader = DownloadProgressDialog.show(this);
            FirmwareDownloader.download(this, deviceType, new DownloadResultListener() {
                @Override
                public void onResult(int state, int percent, String result, String filePath) {
                    // State 1 is a finished download whose path is upgraded, 3 is a progress
                    // percentage and 2 is a failure; any other state is ignored.
                    if (state == 1) {
                        fileDownloader.dismiss();
                        runOnUiThread(() -> notifyResult(filePath));
                    } else if (state == 3) {
                        fileDownloader.setProgress(percent);
                    } else if (state == 2){
                        fileDownloader.dismiss();
                        showMessage(AppConstants.downloadFailed,true);
                        // Cleared so that a later earbud event or voice reply can run the flow
                        // again.
                        notUpgrading=false;

                    }
                }
                private void notifyResult(String filePath) {
                    startUpgradeFile(filePath);
                }
            });
        } else {
            startUpgradeFile(selectedFilePath);
        }
    }

    //使用指定文件升级
    public final synchronized void startUpgradeFile(String uri) {
        // The file must exist and be non-empty; either failure resets both upgrading flags so a
        // new attempt is possible.
        File file = new File(uri);
        if (!file.exists()) {
            showMessage(fileMissingText, false);
            UpgradeLog.upgrading = false;
            notUpgrading=false;
            return;
        }

        if (file.length() == 0) {
            showMessage(fileEmptyText, false);
            UpgradeLog.upgrading = false;
            notUpgrading=false;
            return;
        }


        // The start time and the report flag are reset before launch, so the duration and the
        // single report belong to this attempt.
        Uri uriVersion=Uri.fromFile(file);
        startTimeMillis = System.currentTimeMillis();
        upgradeStatsReported = false;
        UpgradeLauncher.startUpgrade(V5UpgradeGBudActivity.this, uriVersion, true);
        // Reset so that UPLOAD progress and the verification timeout start fresh for this attempt.
        uploadComplete = false;
        interactiveStarted = false;
        setButtonVisibility(View.GONE, View.VISIBLE, View.VISIBLE);
        progressView.setProgress(0);
        UpgradeStateManager.getInstance(this).setUpgrading(true);
    }


    //发送升级过程命令
    public void sendConfirmation(UpgradeConfirmation conf, ConfirmationOption opt) {
        // Each confirmation carries the callback from createErrorCallback and is run through the
        // event bus request manager.
        ConfirmationRequest request = new ConfirmationRequest(conf, opt, createErrorCallback(UpgradeErrorStatus.UPGRADE_PROCESS_ERROR));
        RequestManager upgradeManager = EventBus.getRequestManager();
        UpgradeLog.log("发送升级过程命令=== CONFIRMATION:" + conf + "    OPTION:" + opt);

        upgradeManager.execute(this, request);
    }

    public final TaskCallback<Void, Void, Void> createErrorCallback(UpgradeErrorStatus upgradeProcessError) {
        // The callback's onProgress calls resetLastActivity(true); its result and error are
        // ignored.
        return new TaskCallback<Void, Void, Void>() {
            @Override
            public void onProgress(Void aVoid) {
                resetLastActivity(true);
            }

            @Override
            public void onResult(Void aVoid) {
            }

            @Override
            public void onError(Void aVoid) {
            }

        };
    }


    /**
     * Replaces the default texts with localized resources; it must run before those texts are
     * shown.
     */
    public final void loadStrings() {
        noEarbudText = getString(R.string.indexActivity_1);
        failedTimeoutText = getString(R.string.upgrade_12);
        upgradeFailedText = getString(R.string.upgrade_4);
        secondaryOfflineText = getString(R.string.eqActivity_3);
        alreadyLatestText = getString(R.string.upgrade_5);
        abandonUpgradeText = getString(R.string.upgrade_8);
        upgradeCompleteText = getString(R.string.upgrade_11);
        upgradingText = getString(R.string.upgrade_14);
        verifyingText = getString(R.string.upgrade_10);
        confirmUpgradeText = getString(R.string.upgrade_6);
        fileMissingText = getString(R.string.dialogUtil_6);
        fileEmptyText = getString(R.string.dialogUtil_4);
        getString(R.string.upgrade_20);
        cancellingText = getString(R.string.upgrade_9);
    }

    public final void sendTransferComplete() {

        // Setting interactiveStarted disarms the verification timeout, and setting transferStarted
        // arms the transfer timeout below, which the commit step disarms.
        startActivityWithRecord(V5UpgradeGBudActivity.this, upgradingText, false, false);

        interactiveStarted = true;
        transferStarted = true;
        //60s内未完成，提示升级失败
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (transferStarted) {
                    resetLastActivity(false);
                    showMessage(failedTimeoutText, false);
                    actionButton.setVisibility(View.VISIBLE);
                    retryView.setVisibility(View.GONE);
                    releaseUpgradeLock(false);
                }
            }
        }, 60000);
        // Answers TRANSFER_COMPLETE with INTERACTIVE_COMMIT, so the device asks for the commit
        // confirmation later.
        sendConfirmation(UpgradeConfirmation.TRANSFER_COMPLETE, ConfirmationOption.INTERACTIVE_COMMIT);
    }

    /**
     * Guards showCompletionDialog; cleared only by the dialog's done button.
     */
    public boolean dialogShowing = false;

    //完成升级，显示提交升级完成对话框
    public final synchronized void showCompletionDialog() {
        // If COMPLETE is handled more than once, only one dialog appears.
        if (dialogShowing) return;
        dialogShowing = true;
        LinearLayout dialogView = (LinearLayout) View.inflate(this, R.layout.v3_dialog_upgrade_completed, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        upgradeDialog = builder.create();
        upgradeDialog.setView(dialogView);
        // The dialog cannot be cancelled, so the done button is the only way out.
        upgradeDialog.setCancelable(false);
        upgradeDialog.setCanceledOnTouchOutside(false);
        Window window = upgradeDialog.getWindow();
        if (window != null) {
            // A ColorDrawable of 0 is fully transparent, so only the inflated layout shows.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setGravity(Gravity.CENTER);
        }
        upgradeDialog.show();

        // The attributes are set after show(). The width is 8/9 of the screen using integer
        // division: a 1080 px screen gives 120 × 8 = 960, and 1000 gives 111 × 8 = 888.
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.width = (ScreenUtils.getScreenWidth(this) / 9) * 8;
            window.setAttributes(params);
        }
        upgradeDialog.findViewById(R.id.pop_dialog_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The done button resets the guard, dismisses the dialog and finishes the activity
                // after 500 ms.
                V5UpgradeGBudActivity.this.dialogShowing = false;
                upgradeDialog.dismiss();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 500);
            }
        });
    }

    //设置选中的升级包，并更新显示
    public final void showReleaseNotes(String path) {
        // Posted to the UI thread because it changes views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A stored path makes startUpgradeProcess skip the download and use this file.
                selectedFilePath = path;
                // The path string itself is loaded as the web view's HTML content.
                releaseNotesWebView.loadDataWithBaseURL("", path, "text/html", "utf-8", "");
                latestVersionText.setText(FileUtils.getFileName(path));
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setBackgroundResource(R.drawable.ripple_large_bt_blue);
                summaryText.setText(FileUtils.getFileInfo(path));
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the error notice with the current connection state each time the screen
        // returns.
        Message message = Message.obtain(uiHandler, 100, DeviceAddress.isConnected());
        message.sendToTarget();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes the three listeners subscribed in initViews.
        EventBus.getPublicationManager().unsubscribe(earbudListener);
        EventBus.getPublicationManager().unsubscribe(upgradeListener);
        EventBus.getPublicationManager().unsubscribe(connectionListener);

    }

    public final void reportUpgradeResult(String event, String desc) {
        // Reports once per attempt. The duration is whole seconds: 95400 ms gives "95s".
        if (!upgradeStatsReported) {
            upgradeStatsReported = true;
            String duration = (System.currentTimeMillis() - startTimeMillis) / 1_000 + "s";
            ReportAction.report(BleApplication.getInstance(), new ReportData("2001", duration), event);
        }
    }
}
