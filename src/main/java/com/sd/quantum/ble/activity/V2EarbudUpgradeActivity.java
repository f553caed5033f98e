/*
 * Runs a firmware upgrade of the earbuds from one screen: it shows the device and package
 * versions, lets the user start an upload of a stored or hand-picked firmware file, and follows
 * upgrade progress events until the earbuds commit or the run fails. initViews subscribes four
 * listeners on the event bus publication manager, and onDestroy unsubscribes them. Progress events
 * reach upgradeListener, which answers the device's confirmation requests through sendConfirmation
 * and arms 60-second watchdogs. The flags idle, upgrading, uploadComplete, interactiveCommit and
 * interactiveUpgrade are shared by these callbacks and the delayed runnables, so a watchdog acts
 * only if no later event has changed its flag. An upload needs checkAndUpgrade to set idle to
 * false before startFileUpgrade runs, and startFileUpgrade sets idle back to true, so a second
 * start request is ignored.
 */
package com.sd.quantum.ble.activity;

import android.app.AlertDialog;
import android.content.Context;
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
import com.qualcomm.qti.gaiaclient.core.data.Reason;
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
import java.util.Timer;
import java.util.TimerTask;

import unnamed.LogHelper;
import unnamed.AppConfig;
import unnamed.AppSignatureChecker;
import unnamed.SettingsHelper;
import unnamed.EarbudAction;
import unnamed.EarbudController;
import unnamed.ConfirmationRequest;
import unnamed.ConfirmationOption;
import unnamed.UpgradeProgressListener;
import unnamed.FirmwareDownloadCallback;
import unnamed.LifecycleListener;
import unnamed.EmptyEarbudListener;
import unnamed.FirmwareVersionHelper;
import unnamed.VersionParser;
import unnamed.VersionCheckCallback;
import unnamed.ScreenUtils;
import unnamed.ReportAction;
import unnamed.UpgradeStateManager;
import unnamed.VoiceStatusListener;
import unnamed.DebugLog;
import unnamed.AppConstants;
import unnamed.TaskCallback;
import unnamed.FileUtils;
import unnamed.DeviceAddress;
import unnamed.DefaultEventListener;
import unnamed.DeviceInfoListener;
import unnamed.DeviceInfoRequest;
import unnamed.EarbudListener;
import unnamed.RequestManager;
import unnamed.UpgradeLauncher;
import unnamed.UpgradeLog;
import unnamed.EventBus;
import unnamed.ReportData;

/**
 * 固件升级页面
 */
public class V2EarbudUpgradeActivity extends BaseActivity {

    /**
     * Fed from the upload percentage only while uploadComplete is false.
     */
    public V5UpgradeProgress progressBar;
    public TextView checkButton;
    public TextView versionText;
    public WebView webView;
    public TextView statusText;
    public TextView pathText;
    public View fileSelector;
    /**
     * True from confirmCommit until the delayed COMPLETE handler, an ABORTED event or onFailed
     * clears it. The commit watchdog fails the run only while this is still true.
     */
    public boolean upgrading = false;
    /**
     * False means a start has been requested and not yet taken. startFileUpgrade proceeds only
     * when this is false and sets it to true again. deviceListener also ignores version answers
     * while it is false.
     */
    public boolean idle = true;
    /**
     * Set at 100% upload. After that, later UPLOAD events no longer move the progress bar.
     * startFileUpgrade resets it for each run.
     */
    public boolean uploadComplete = false;
    /**
     * Set by confirmTransferComplete, ABORTED and onFailed, and reset by startFileUpgrade. The
     * verification watchdog armed at full upload fires only while it is false.
     */
    public boolean interactiveCommit = false;
    public View bottomView;
    /**
     * These Chinese defaults hold only until loadStrings replaces them with localized resources
     * during initViews.
     */
    public String earbudNotConnectedText = "耳机未连接";
    public String timeoutText = "固件升级失败，通信超时";
    public String failedText = "固件升级失败";
    public String secondaryOfflineText = "副耳不在线";
    public String latestVersionText = "已是最新版本";
    public String abandonText = "放弃升级";
    public String completeText = "升级完成";
    public String upgradingText = "设备升级中…";
    public String verifyingText = "文件校验中";
    public String confirmText = "固件升级确认";
    public String fileMissingText = "文件不存在";
    public String fileEmptyText = "文件内容为空";
    public String checkingText = "版本检测中";
    public String cancelingText = "取消中…";
    /**
     * Keeps showCompleteDialog from opening a second dialog. It is cleared only when the user
     * presses the dialog's confirm button.
     */
    public boolean dialogShown = false;

    /**
     * While this listener reports start, the status text is hidden, and on stop it is shown again.
     */
    public LifecycleListener versionCallback = new EmptyEarbudListener() {
        @Override
        public void onStart() {
            postStatusVisibility(true);
        }

        @Override
        public void onStop() {
            postStatusVisibility(false);
        }
    };

    /**
     * Sends message code 100 with a boolean to uiHandler: true hides statusText and false shows
     * it. Because the handler runs on the main looper, this can be called from any thread.
     */
    private void postStatusVisibility(boolean visible) {
        Message.obtain(uiHandler, 100, visible).sendToTarget();
    }

    public final DeviceInfoListener deviceListener = new DeviceInfoListener() {

        @Override
        public void onDeviceError(DeviceInfo info, Reason reason) {
        }

        @Override
        public void onDeviceData(DeviceInfo info, Object value) {
            // Version answers are handled only while no upgrade check is running, that is, while
            // idle is true.
            if (!idle) {
                return;
            }
            if (info == DeviceInfo.APPLICATION_VERSION) {
                // The answer value is cast to String and kept for showVersionInfo. The check
                // result then comes back through versionCheckCallback.
                firmwareVersion = (String) value;
                FirmwareVersionHelper.checkVersion(V2EarbudUpgradeActivity.this, firmwareVersion, versionCheckCallback);
            }
        }
    };
    /**
     * Set true by confirmTransferComplete to arm its 60-second watchdog. It is cleared by the
     * VERIFICATION/COMMIT event, ABORTED or onFailed, and any of these disarms that watchdog.
     */
    public boolean interactiveUpgrade = false;
    /**
     * Set when the upload starts. reportResult uses it to compute the run time in whole seconds.
     */
    public long startTime = 0;
    /**
     * Static, so every instance of this screen shares it. startFileUpgrade resets it for each run,
     * and reportResult lets only the first outcome after that through.
     */
    public static boolean reported = false;
    /**
     * An empty path from the chooser clears any local file choice and falls back to the firmware
     * package stored in the settings.
     */
    private void onFileChosen(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            // The chooser screen returns the picked path under the extra key OTA_FILE_KEY.
            String path = result.getData().getStringExtra("OTA_FILE_KEY");
            if (!TextUtils.isEmpty(path)) {
                showSelectedFile(path);
            } else {
                localFilePath = "";
                loadFirmwareInfo();
            }
        }
    }

    /**
     * When this is not empty, startFileUpgrade uploads this file instead of firmwarePath.
     */
    public String localFilePath = "";

    public EarbudListener earbudListener = new DefaultEventListener() {

        @Override
        public void onEarbudChanged(Earbud earbud) {
            super.onEarbudChanged(earbud);
            // If the secondary earbud goes offline (value 0) while a start is pending, the request
            // is dropped by setting idle back to true. Any other earbud change schedules
            // startFileUpgrade after 100 ms, but that call returns at once unless checkAndUpgrade
            // has set idle to false.
            if (earbud.getAssistant_ear_online() == 0) {
                if (!idle) {
                    idle = true;
                    showToast(secondaryOfflineText, true);
                }
            } else {
                new Handler().postDelayed(() ->
                {
                    startUpgrade();
                }, 100);

            }

        }

        private void startUpgrade() {
            startFileUpgrade();
        }

    };

    public final UpgradeProgressListener upgradeListener = new UpgradeProgressListener() {
        @Override
        public void onProgress(UpgradeProgress progress) {
            UpgradeState state = progress.getState();
            new StringBuilder().append("state:").append(state).append(":").append(UpgradeState.parseState(state))
                    .append("进度：").append(progress.getUploadProgress()).append("confirmation:")
                    .append(progress.getConfirmation());

            // Every branch touches views or dialogs, so the whole decision runs on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The branches are tested in order, so an UPLOAD state wins over any
                    // confirmation carried in the same event.
                    if (state == UpgradeState.UPLOAD) {
                        //上传
                        double percent = progress.getUploadProgress();
                        if (!uploadComplete) {
                            progressBar.setProgress((float) percent);
                        }

                        // The match is exact: 99.9 only moves the bar, and only an event carrying
                        // exactly 100.0 enters verification.
                        if (percent == 100.0) {

                            uploadComplete = true;
                            // The arguments are checkButton, bottomView and progressBar in that
                            // order, so the button and the bar are hidden and only the bottom view
                            // stays visible.
                            setViewVisibility(View.GONE, View.VISIBLE, View.GONE);
                            showLoading(V2EarbudUpgradeActivity.this, verifyingText, false, true);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // interactiveCommit is set by confirmTransferComplete, an abort
                                    // or a failure. If none comes within 60 seconds
                                    // of full upload, the transfer is aborted and reported as a
                                    // verification timeout.
                                    if (!interactiveCommit) {
                                        abortUpgrade(false);
                                        dismissLoading(false);
                                        showToast(timeoutText, false);
                                        setViewVisibility(View.VISIBLE, View.GONE, View.GONE);
                                        reportResult
                                                ("failed", "固件升级失败，校验超时");
                                    }
                                }
                            }, 60 * 1000);//60秒后校验超时
                        }
                    } else if (progress.getConfirmation() == UpgradeConfirmation.WARNING_FILE_IS_DIFFERENT) {
                        DebugLog.log("WARNING_FILE_IS_DIFFERENT===");
                        // The device reports that the file differs from the one it already holds,
                        // and the code always confirms so the run goes on.
                        sendConfirmation(UpgradeConfirmation.WARNING_FILE_IS_DIFFERENT, ConfirmationOption.CONFIRM);
                    } else if (progress.getConfirmation() == UpgradeConfirmation.TRANSFER_COMPLETE) {
                        //交互式升级时需要确认提交
                        confirmTransferComplete();
                    } else if (progress.getState() == UpgradeState.VERIFICATION &&
                            progress.getConfirmation() == UpgradeConfirmation.IN_PROGRESS) {
                        // A verification still in progress is always confirmed so the device keeps
                        // going.
                        sendConfirmation(UpgradeConfirmation.IN_PROGRESS, ConfirmationOption.CONFIRM);
                    } else if (progress.getState() == UpgradeState.VERIFICATION &&
                            progress.getConfirmation() == UpgradeConfirmation.COMMIT) {
                        // Clearing interactiveUpgrade disarms the transfer-complete watchdog just
                        // before confirmCommit arms its own commit watchdog.
                        interactiveUpgrade = false;
                        confirmCommit();

                    } else if (progress.getState() == UpgradeState.COMPLETE) {

                        DebugLog.log("结束升级==============");
                        // Cleared at once on COMPLETE, while the screen reset below waits 3
                        // seconds.
                        UpgradeLog.upgrading = false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing upgrading here disarms the commit watchdog, but only
                                // once this 3-second delay has run.
                                upgrading = false;
                                dismissLoading(true);
                                showToast(completeText, false);
                                setViewVisibility(View.GONE, View.GONE, View.GONE);
                                UpgradeStateManager.getInstance(V2EarbudUpgradeActivity.this).setUpgrading(false);
                                // idle is true again by now, so deviceListener accepts the new
                                // version answer and refreshes the version check.
                                EventBus.getRequestManager().execute(V2EarbudUpgradeActivity.this, new DeviceInfoRequest(DeviceInfo.APPLICATION_VERSION));
                                reportResult("success", "");
                                // Sends feature values (2, 2) to the earbud controller.
                                // sendTransferMode drops repeat calls within 3 seconds.
                                sendTransferMode(2);
                                try {
                                    // Errors from building the dialog are only logged, because the
                                    // state reset and the report above have already run.
                                    showCompleteDialog();
                                } catch (Exception e) {
                                    LogHelper.logError(e);
                                }

                            }
                        }, 3000);

                    } else if (progress.getState() == UpgradeState.ABORTED) {
                        reportResult("failed", "ABORTED");
                        upgrading = false;
                        // Setting interactiveCommit and clearing interactiveUpgrade and upgrading
                        // disarms all three 60-second watchdogs, so none of them reports a second
                        // failure later.
                        interactiveCommit = true;
                        interactiveUpgrade = false;
                        setViewVisibility(View.VISIBLE, View.GONE, View.GONE);
                        dismissLoading(true);
                        showToast(abandonText, true);
                        UpgradeStateManager.getInstance(V2EarbudUpgradeActivity.this).setUpgrading(false);
                    }
                }
            });
        }

        @Override
        public void onChunkSizeChanged(ChunkSizeType chunkSizeType, int chunkSize) {
        }

        @Override
        public void onStateChanged(EarbudAction upgradeStep, boolean b) {
        }

        @Override
        public void onFailed(UpgradeFail upgradeFail) {
            // Clears the same flags as the ABORTED branch so any pending watchdog stays silent,
            // but shows no toast.
            upgrading = false;
            interactiveCommit = true;
            interactiveUpgrade = false;
            UpgradeLog.upgrading = false;
            UpgradeStateManager.getInstance(V2EarbudUpgradeActivity.this).setUpgrading(false);
            dismissLoading(true);
            setViewVisibility(View.VISIBLE, View.GONE, View.GONE);

            reportResult("failed", upgradeFail == null ? "Error" : upgradeFail.toString());
        }
    };
    public FirmwareDownloadCallback versionCheckCallback = new VersionCheckCallback() {
        @Override
        public void onResult(boolean success, String version, String
                errorHtml, String content) {
            // Closes the loading dialog and hands the result to showVersionInfo. There, an empty
            // content string means the device already runs the latest firmware.
            dismissLoading(true);
            showVersionInfo(success, version, errorHtml, content
            );
        }
    };

    /**
     * Set when the package version is newer than the device's, or when a file is picked by hand.
     * Together with hiddenMode, it decides whether the check button starts an upload.
     */
    public boolean updateAvailable = false;
    /**
     * The firmware package path from the settings, used when no local file is chosen.
     */
    public String firmwarePath;
    public AlertDialog dialog;

    public ActivityResultLauncher<Intent> fileChooserLauncher;
    public String firmwareVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the status text when a device is connected and shows it otherwise.
        Message.obtain(uiHandler, 100, DeviceAddress.isConnected()).sendToTarget();
    }

    public final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                // INVISIBLE keeps the view's layout space, unlike GONE. statusText is null until
                // initViews looks it up, so messages that come before that change nothing.
                int visibility = (boolean) msg.obj ? View.INVISIBLE : View.VISIBLE;
                if (statusText != null) {
                    statusText.setVisibility(visibility);
                }
            }

        }
    };

    public final void loadStrings() {
        earbudNotConnectedText = getString(R.string.earbud_not_connected);
        timeoutText = getString(R.string.upgrade_failed_timeout);
        failedText = getString(R.string.upgrade_failed);
        secondaryOfflineText = getString(R.string.secondary_offline);
        latestVersionText = getString(R.string.already_latest_version);
        abandonText = getString(R.string.upgrade_abandon);
        completeText = getString(R.string.upgrade_complete);
        upgradingText = getString(R.string.upgrade_in_progress);
        verifyingText = getString(R.string.verifying);
        confirmText = getString(R.string.confirm_upgrade);
        fileMissingText = getString(R.string.file_not_existed);
        fileEmptyText = getString(R.string.file_content_empty);
        checkingText = getString(R.string.version_checking);
        cancelingText = getString(R.string.tip_canceling);

    }

    public Timer timer;
    public TimerTask timerTask;

    @Override
    public void initViews() {
        // Views are looked up before the strings are loaded and the listeners are subscribed,
        // because the listeners and loadFirmwareInfo write into those views.
        super.initViews();
        setStatusBarColor2(Color.BLACK);
        setContentView(R.layout.activity_upgrade_v2);

        progressBar = findViewById(R.id.progress_bar);
        checkButton = findViewById(R.id.check_button);
        versionText = findViewById(R.id.version_info);
        webView = findViewById(R.id.web_view);
        pathText = findViewById(R.id.path_text);
        statusText = findViewById(R.id.status_text);
        bottomView = findViewById(R.id.bottomView);
        progressBar.setKeepScreenOn(true);
        webView.setKeepScreenOn(true);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.file_selector).setOnClickListener(this);
        fileSelector = findViewById(R.id.file_selector);
        checkButton.setOnClickListener(this);
        loadStrings();


        // Each subscription here has a matching unsubscribe in onDestroy.
        EventBus.getPublicationManager().subscribe(this.upgradeListener);
        EventBus.getPublicationManager().subscribe(this.deviceListener);
        EventBus.getPublicationManager().subscribe(this.earbudListener);

        EventBus.getPublicationManager().subscribe(this.versionCallback);

        firmwarePath = SettingsHelper.getUpgradePkgPath(V2EarbudUpgradeActivity.this);
        pathText.setText(FileUtils.formatPath(firmwarePath));
        loadFirmwareInfo();
        fileChooserLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result ->
                {
                    onFileChosen(result);
                });
        try {
            // The file chooser is shown only when the beta setting is on. Any exception is
            // swallowed, which leaves the view as the layout declares it.
            fileSelector.setVisibility(SettingsHelper.isBetaOpened(this) ? View.VISIBLE : View.GONE);
        } catch (Exception e) {

        }
    }

    public final void loadFirmwareInfo() {
        // Reads the path again, because onFileChosen can call this after the settings have
        // changed.
        firmwarePath = SettingsHelper.getUpgradePkgPath(V2EarbudUpgradeActivity.this);
        String content = SettingsHelper.getFirmwareInfo(V2EarbudUpgradeActivity.this, FirmwareVersionHelper.typeOf(AppConfig.deviceName));
        String remoteVersion = SettingsHelper.getRemotePkgVersion(V2EarbudUpgradeActivity.this);

        // With no usable stored package, the version passed in the FIRMWARE_VERSION extra is
        // checked. If that extra is missing, the device is asked, and its answer arrives in
        // deviceListener.
        if (TextUtils.isEmpty(firmwarePath) || !new File(firmwarePath).exists()) {
            firmwareVersion = getIntent().getStringExtra("FIRMWARE_VERSION");
            if (!TextUtils.isEmpty(firmwareVersion)) {
                versionText.setText(AppConstants.versionPrefix + " " + checkingText);
                webView.loadDataWithBaseURL
                        ("", SettingsHelper.getFirmwareInfo(this, FirmwareVersionHelper.typeOf(AppConfig.deviceName)), "text/html", "utf-8", "");
                FirmwareVersionHelper.checkVersion(this, firmwareVersion, versionCheckCallback);
            } else {
                requestDeviceInfo(V2EarbudUpgradeActivity.this, DeviceInfo.APPLICATION_VERSION);
            }
        } else {
            // The firmware info is passed as errorHtml and the path as content. With success true,
            // errorHtml is ignored and the non-empty path makes showVersionInfo show an available
            // update. For example, a stored file /x/fw.bin shows the stored remote version with
            // the check button enabled.
            showVersionInfo(true, remoteVersion, content, firmwarePath);
        }
    }

    /**
     * upgrading is set true here and cleared on COMPLETE, ABORTED or a failure. If none comes
     * within 60 seconds, the upgrade is aborted and reported as failed.
     */
    public final void confirmCommit() {
        upgrading = true;
        showLoading(V2EarbudUpgradeActivity.this, confirmText, false, false);
        // The watchdog is armed before the commit is sent, so even a quick reply finds the timer
        // in place.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (upgrading) {
                    dismissLoading(false);
                    showToast(failedText, false);
                    checkButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    abortUpgrade(false);
                    UpgradeLog.upgrading = false;
                    UpgradeStateManager.getInstance(V2EarbudUpgradeActivity.this).setUpgrading(false);
                    reportResult("failed", "固件升级失败");
                }
            }
        }, 60 * 1000);//60秒后升级失败
        DebugLog.log("发送确认升级命令=================");
        sendConfirmation(UpgradeConfirmation.COMMIT, ConfirmationOption.CONFIRM);
    }

    public void sendConfirmation(UpgradeConfirmation confirmation, ConfirmationOption confirmOption) {
        // The error callback only closes the loading dialog. Success and progress are reported
        // through upgradeListener instead.
        ConfirmationRequest command = new ConfirmationRequest(confirmation, confirmOption, this.createErrorCallback(UpgradeErrorStatus.UPGRADE_PROCESS_ERROR));
        RequestManager sender = EventBus.getRequestManager();
        DebugLog.log("发送升级过程命令===" + " CONFIRMATION:" + confirmation + "    OPTION:" + confirmOption);
        sender.execute(this, command);
    }

    public void requestDeviceInfo(Context context, DeviceInfo info) {

        // The answer is delivered to the subscribed deviceListener, not returned here.
        DeviceInfoRequest request = new DeviceInfoRequest(info);
        RequestManager sender = EventBus.getRequestManager();
        sender.execute(context, request);
    }

    /**
     * Count taps on the check button while an update is not available. A gap of more than 500 ms
     * closes the window, and the next tap starts a new count.
     */
    public int tapCount = 0;
    public boolean tapWindowOpen = false;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.file_selector) {
            if (fileChooserLauncher != null) {
                // The picked path comes back through the launcher registered in initViews, which
                // calls onFileChosen.
                fileChooserLauncher.launch(new Intent(this, V3OtaFileActivity.class));
            }
        } else if (id == R.id.check_button) {
            //检查更新
            checkAndUpgrade(AppConfig.deviceName);
        }
    }

    /**
     * The argument is parsed as a version. The callers here pass AppConfig.deviceName.
     */
    public final void checkAndUpgrade(String localVersion) {

        if (!DeviceAddress.isConnected()) {
            showToast(earbudNotConnectedText, false);
        } else {
            // With no update and no hidden mode, the tap only counts toward the seven-tap
            // override.
            if (!updateAvailable && !hiddenMode) {
                onVersionTap();
            } else {
                // Marks a start as requested. Whichever path below reaches startFileUpgrade then
                // takes the request.
                idle = false;
                EarbudController connection = EventBus.getQtilManager().getEarbudController();
                // Without an earbud controller, the upload starts right away.
                if (connection == null) {
                    startFileUpgrade();
                    return;
                }
                // Depending on this version comparison, the start waits for a voice-status change:
                // a move from state 2 to state 1 starts the upload, and a move from state 2 to any
                // other state shows the secondary-offline toast.
                if (AppSignatureChecker.isNewerVersion("1.0.2b2", VersionParser.parseVersion(localVersion))) {
                    connection.setVoiceStatusListener(new VoiceStatusListener() {
                        @Override
                        public void onVoiceStatus(int previousState, int newState) {
                            if (previousState == 2) {
                                if (newState == 1) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            startFileUpgrade();
                                        }
                                    });
                                } else {
                                    showToast(secondaryOfflineText, true);
                                }
                            }
                        }
                    });
                    connection.requestCommandTwo();
                } else {
                    // No start happens here. The upload begins when an earbud change reaches
                    // earbudListener while idle is still false.
                    new Handler().postDelayed(
                            () -> requestModeSwitch(connection), 200);
                }
            }
        }
    }

    public static void requestModeSwitch(EarbudController connection) {
        connection.setEqualizerA(0, 1);
    }

    /**
     * Set by the seventh quick tap. It lets checkAndUpgrade go on even when updateAvailable is
     * false.
     */
    public boolean hiddenMode = false;

    public final void showCompleteDialog() {
        // Locks on the activity, so checking and setting dialogShown happen as one step.
        synchronized (V2EarbudUpgradeActivity.this){
        if(dialogShown){
            return;
        }
        dialogShown = true;
        LinearLayout view = (LinearLayout) View.inflate(this, R.layout.activity_upgrade_dialog, null);
        dialog = new AlertDialog.Builder(this).create();
        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            //去掉dialog的圆角
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
        }
        dialog.show();
        if (window != null) {
            WindowManager.LayoutParams params =
                    window.getAttributes();
            // 宽度设置为屏幕的8/9
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Integer division runs first, so a 1080-pixel-wide screen gives 1080 / 9 * 8 = 960.
            params.width = ScreenUtils.getScreenWidth(V2EarbudUpgradeActivity.this) / 9 * 8;
            window.setAttributes(params);
        }

        final View confirmButton = dialog.
                findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick
                            (View v) {
                        dialogShown = false
                        ;
                        dialog.dismiss();
                        // The screen closes 500 ms after the dialog is dismissed.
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

    public final void reportResult(String result, String error) {
        // The reported flag keeps only the first outcome of a run. For example, if a watchdog
        // fires after ABORTED has already reported, nothing more is sent.
        if (!reported) {
            reported = true;
            // Whole seconds since startTime: 83,450 ms gives "83s".
            String time = (System.currentTimeMillis() - startTime) / 1000 + "s";
            ReportAction.report(BleApplication.getContext(),
                    new ReportData("2001", time), result);
        }
    }

    public final TaskCallback<Void, Void, Void> createErrorCallback(final UpgradeErrorStatus status) {
        // Only onError acts, and it closes the loading dialog.
        return new TaskCallback<Void, Void, Void>() {
            @Override

            public void onProgress(Void data) {
            }

            @Override

            public void onResult(Void data) {
            }

            @Override
            public void onError(Void data) {
                dismissLoading(true);
            }
        };
    }

    public final synchronized void sendTransferMode(int mode) {
        // At most one send per 3 seconds. A second call 1 s after the first is dropped, and
        // enableTransferMode opens the gate again when the delay ends.
        if (canSendTransferMode) {
            canSendTransferMode = false;
            new Handler().postDelayed(()
                    -> enableTransferMode(), 3000);
            EarbudController connection = EventBus.getQtilManager().getEarbudController();
            if (connection != null) {
                connection.setFeatureValues(mode, 2);
            }
        }
    }

    public boolean canSendTransferMode = true;

    private void enableTransferMode() {
        canSendTransferMode = true;
    }

    /**
     * view1 goes to checkButton, view2 to bottomView and view3 to progressBar. The change runs on
     * the UI thread, and any exception, such as one from views not yet looked up, is logged.
     */
    public final void setViewVisibility
            (final int view1, final int view2, final int view3) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    checkButton.setVisibility(view1);
                    progressBar.setVisibility(view3);
                    bottomView.setVisibility(view2);
                } catch (Exception e) {
                    LogHelper.logError(e);
                }
            }
        });
    }

    public final void confirmTransferComplete() {
        showLoading(V2EarbudUpgradeActivity.this, upgradingText, false, false);
        // Setting interactiveCommit disarms the verification watchdog from full upload.
        // interactiveUpgrade arms the watchdog below, which is cleared when VERIFICATION/COMMIT
        // arrives.
        interactiveCommit = true;
        interactiveUpgrade = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (interactiveUpgrade) {
                    dismissLoading(false);
                    showToast(timeoutText, false);
                    checkButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    abortUpgrade(false);
                    UpgradeLog.upgrading = false;
                    UpgradeStateManager.getInstance(V2EarbudUpgradeActivity.this).setUpgrading(false);
                    reportResult("failed", "固件升级失败，通信超时");
                }    // 交互升级失败
            }
        }, 60 * 1000);
        // The device is told that the transfer is done and that the commit will be confirmed
        // interactively.
        sendConfirmation(UpgradeConfirmation.TRANSFER_COMPLETE,
                ConfirmationOption.INTERACTIVE_COMMIT);

    }

    public final void showVersionInfo(final boolean success, final String
            version, final String errorHtml, final String content) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    webView.loadDataWithBaseURL
                            ("", SettingsHelper.getFirmwareInfo(V2EarbudUpgradeActivity.this, FirmwareVersionHelper.typeOf(AppConfig.deviceName)), "text/html", "utf-8", "");

                    // An empty content string means no update. The device version parsed from
                    // firmwareVersion is then shown with the latest-version note, and the button
                    // is hidden.
                    if (TextUtils.isEmpty(content)) {
                        String version =
                                VersionParser.parseVersion(firmwareVersion);
                        versionText.setText(version + "(" + latestVersionText + ")");
                        checkButton.setVisibility(View.GONE);
                    } else {
                        versionText.setText(AppConstants.versionPrefix + " " + version);
                        checkButton.setVisibility(View.VISIBLE);
                        String remoteVersion =
                                SettingsHelper.getRemotePkgVersion(V2EarbudUpgradeActivity.this);
                        String currentVersion =
                                VersionParser.parseVersion(AppConfig.deviceName);
                        // updateAvailable compares the parsed AppConfig.deviceName with the stored
                        // package version, and the button background shows the result.
                        updateAvailable = AppSignatureChecker.isNewerVersion(currentVersion, remoteVersion);
                        checkButton.setBackgroundResource(updateAvailable ?
                                R.drawable.button_bg : R.drawable.button_bg2);
                    }
                } else {
                    // On failure, the returned errorHtml is loaded into the web view and the
                    // button is hidden.
                    versionText.setText("Net work Error");
                    webView.loadDataWithBaseURL
                            ("", errorHtml, "text/html", "utf-8", "");
                    checkButton.setVisibility(View.GONE);
                }
            }
        });
    }

    public final void showSelectedFile(final String filePath) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // From now on, startFileUpgrade uploads this file instead of the stored package.
                localFilePath = filePath;
                webView.loadDataWithBaseURL
                        ("", filePath, "text/html", "utf-8", "");
                versionText.setText(FileUtils.getFileName(filePath));
                checkButton.setVisibility(View.VISIBLE);
                // A file picked by hand always counts as an update, whatever its version.
                updateAvailable = true;
                checkButton.setBackgroundResource(R.drawable.button_bg);
                pathText.setText(FileUtils.formatPath(filePath));

            }
        });
    }

    // 在已是最新版本时连续快速点击7次，允许强制升级
    public final synchronized void onVersionTap
            () {
        // Each tap restarts the 500 ms timer. Seven taps, each within 500 ms of the last, turn on
        // hiddenMode. A pause of 600 ms after the fourth tap makes the next tap count as the first
        // again and show the toast once more.
        if (!tapWindowOpen) {
            tapWindowOpen = true;
            tapCount = 0;
        }
        tapCount++;
        startTapTimer();
        if (tapCount == 7) {
            // Stopping the timer keeps it from touching the window flag after the override is on.
            cancelTapTimer();

            tapWindowOpen = false;
            hiddenMode = true;
            if (checkButton != null) {
                checkButton.setBackgroundResource(R.drawable.button_bg);
            }
        } else if (tapCount == 1) {
            // The latest-version toast is shown only on the first tap of each window.
            showToast(latestVersionText, true);
        }
    }

    public final void cancelTapTimer
            () {
        if (timer != null) {
            // A cancelled Timer cannot schedule again, so startTapTimer always makes a new one.
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    public final void startTapTimer() {
        cancelTapTimer();

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, 500 ms after the last tap.
                tapWindowOpen = false;

            }
        };
        //500ms count times
        timer.schedule(timerTask, 500);
    }

    public final synchronized void startFileUpgrade() {
        // Only a start requested by checkAndUpgrade, which sets idle to false, gets past this
        // point.
        if (idle) {
            return;
        }
        // idle is reset before the file checks, so a missing or empty file also uses up the
        // request.
        idle = true;
        UpgradeLog.upgrading = true;
        File file;
        // A file picked by hand takes priority over the stored package.
        if (TextUtils.isEmpty(localFilePath)) {
            file = new File(firmwarePath);
        } else {
            file = new File(localFilePath);
        }

        if (!file.exists()) {
            showToast(fileMissingText, false);
            UpgradeLog.upgrading = false;
            return
                    ;
        }

        if (file.length() == 0) {
            showToast(fileEmptyText, false);
            UpgradeLog.upgrading = false;
            return;
        }
        Uri uri = Uri.fromFile(file);
        startTime = System.currentTimeMillis();
        // Resetting the flag lets this run report its own result.
        reported = false;
        UpgradeLauncher.startUpgrade(this, uri, true);

        uploadComplete = false;
        // Starts this run with the verification watchdog armed.
        interactiveCommit = false;

        // Hides the check button and shows the bottom view and the progress bar, starting from 0.
        setViewVisibility(View.GONE, View.VISIBLE, View.VISIBLE);
        progressBar.setProgress(0);
        UpgradeStateManager.getInstance(
                this).setUpgrading(true);
    }

    public final void abortUpgrade(boolean enterCanceling) {
        // Every caller here passes false, so no canceling dialog is shown. Each one calls
        // UpgradeLauncher.initUpgradeManager.
        if (enterCanceling) {
            showLoading(this, cancelingText, false, false);
        }
        UpgradeLauncher.initUpgradeManager(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the four listeners subscribed in initViews.
        EventBus.getPublicationManager().unsubscribe
                (this.earbudListener);
        EventBus.getPublicationManager().unsubscribe(this.upgradeListener);
        EventBus.getPublicationManager().unsubscribe(this.deviceListener);
        EventBus.getPublicationManager().unsubscribe(this.versionCallback);

    }
}
