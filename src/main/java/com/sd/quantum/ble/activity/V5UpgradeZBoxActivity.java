/*
 * Drives an over-the-air firmware upgrade of a charging box over Bluetooth LE and shows its
 * progress. Setup binds the views, waits for a please-wait dialog to close, then connects to the
 * box held in AppConfig.boxFirmware, or subscribes a device listener and queries the earbuds when
 * no box is known yet. A background poll reads the box version every two seconds to keep the
 * version label and firmwareType current. The upgrade button runs a chain of checks, then
 * downloads the server image or uses a file picked by the user, and hands the file to
 * BoxOtaUpgrader. Upgrade events arrive in progressCallback, which moves the screen through
 * progress, failure and success.
 */
package com.sd.quantum.ble.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.widget.V5UpgradeProgress;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.AppConfig;
import unnamed.AppConstants;
import unnamed.AppSignatureChecker;
import unnamed.BleGattManager;
import unnamed.BoxOtaUpgrader;
import unnamed.ConnectListener;
import unnamed.DownloadResultListener;
import unnamed.DownloadProgressDialog;
import unnamed.EarbudController;
import unnamed.FileUtils;
import unnamed.FirmwareDownloader;
import unnamed.LogHelper;
import unnamed.ProgressFormatter;
import unnamed.Scheduler;
import unnamed.SettingsHelper;
import unnamed.StringResolver;
import unnamed.TipDialog;
import unnamed.ZkBoxDeviceListener;
import unnamed.EventBus;

public class V5UpgradeZBoxActivity extends BaseActivity {

    public TextView versionTitleTxt;
    public TextView statusTxt;
    public TextView currentVersionTxt;
    public TextView percentTxt;
    public V5UpgradeProgress progressBar;
    public View progressContainer;
    public WebView versionWebView;
    public TextView latestVersionTxt;
    public TextView upgradeInfoTxt;
    public View upgradeContainer;
    public TextView upgradeButton;
    public View firmwareContainer;
    public View tipView;
    public View browseView;

    public boolean upgrading = false;
    public boolean listenerRegistered = false;
    public ZkBoxDeviceListener boxListener;

    /**
     * Fallback texts used until loadStrings replaces them with localized resources during
     * initViews.
     */
    public String upgradeFailedText = "固件升级失败";
    public String latestVersionText = "已是最新版本";
    public String upgradeSuccessText = "升级完成";
    public String fileNotExistText = "文件不存在";
    public String fileEmptyText = "文件内容为空";

    /**
     * Set only by the success event; once true, it blocks new connection attempts, further upgrade
     * clicks and connection toasts.
     */
    public boolean upgradeFinished = false;
    /**
     * Counts automatic reconnects after a failed connection. refreshDevice resets it to zero.
     */
    public int retryCount = 0;
    public DownloadProgressDialog downloadDialog;
    public ActivityResultLauncher<Intent> fileLauncher;
    public boolean connected = false;
    public boolean active = false;
    /**
     * Last progress value from the upgrader. startConnect opens a new connection only while this
     * is still 0, so a reconnect cannot begin once any progress has been reported.
     */
    public float progress;
    /**
     * A non-empty path means the user picked a local image, and onUpgradeClicked flashes it
     * instead of downloading one.
     */
    public String otaFilePath = "";

    /**
     * Runs on the main looper. A message with what 100 carries a Boolean: true hides the status
     * text without removing its space, and false shows it again.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 100) {
                int visibility = (boolean) message.obj ? View.INVISIBLE : View.VISIBLE;
                if (statusTxt != null) statusTxt.setVisibility(visibility);
            }
        }
    };

    // 6 for "(f2hw2)" hardware, otherwise 2; -1 while no box is known
    public int firmwareType = -1;
    /**
     * Non-null only while version polling runs. stopVersionPolling shuts it down and clears it so
     * the next start creates a fresh executor.
     */
    public ScheduledExecutorService versionExecutor = null;
    public ConnectListener connectListener = new ConnectListener() {
        @Override
        public void onConnectResult(boolean success, int error, String errorDesc) {
            // The result is handled after a delay: 800 ms on success, 200 ms on failure.
            Scheduler.scheduleDelayed(success ? 800 : 200, new Runnable() {
                @Override
                public void run() {
                    connected = success;
                    dismissLoading(true);
                    String string = success ? AppConstants.connectedTip : AppConstants.disconnectedTip;
                    if (!upgradeFinished) showMessage(string, true);
                    try {
                        // A failure triggers a retry while the count is 0 to 3 and no upgrade is
                        // running. From a reset, that allows four reconnects; the fifth failure
                        // falls through and shows the disconnected status.
                        if (retryCount <= 3 && !success && !upgrading) {
                            retryCount++;
                            if (AppConfig.boxFirmware != null) {
                                startConnect(AppConfig.boxFirmware.mac_address);
                            } else if (statusTxt != null) {
                                // Here "this" is the enclosing Runnable, whose helper sets the
                                // disconnected text.
                                runOnUiThread(this::showDisconnected);
                            }
                        } else if (statusTxt != null) {
                            String statusString;
                            if (success) statusString = StringResolver.resolve(V5UpgradeZBoxActivity.this, R.string.string_connected, "已连接");
                            else statusString = StringResolver.resolve(V5UpgradeZBoxActivity.this, R.string.string_disconnected, "已断开");
                            runOnUiThread(() -> showStatus(statusString));
                        }
                    } catch (Exception e) {
                    }
                }

                private void showDisconnected() {
                    statusTxt.setText(StringResolver.resolve(V5UpgradeZBoxActivity.this,
                            R.string.string_disconnected, "已断开"));
                }

                private void showStatus(String connectStatus) {
                    statusTxt.setText(connectStatus);
                }
            });
        }
    };

    public BoxOtaUpgrader.UpgradeCallback progressCallback = new BoxOtaUpgrader.UpgradeCallback() {

        @Override
        public void onUpgradeEvent(int i, String s, float f, byte[] bleMac) {
            // Events that arrive before initViews has bound the views are dropped.
            if (progressBar == null) return;
            V5UpgradeZBoxActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress = f;
                    // Event codes as handled here: 2 reports progress, 4 is success, 3 is failure,
                    // and any other code shows and logs the message text.
                    if (i == 2) {
                        progressBar.setProgress(progress);
                        percentTxt.setText(ProgressFormatter.format(progress));
                    } else if (i == 4) {
                        upgrading = false;
                        upgradeFinished = true;
                        showMessage(upgradeSuccessText, true);
                        upgradeButton.setVisibility(View.VISIBLE);
                        upgradeButton.setText(upgradeSuccessText);
                        progressContainer.setVisibility(View.GONE);
                        // Clears the box's connected_to_bud flag in the shared AppConfig record
                        // after a successful flash.
                        if (AppConfig.boxFirmware != null)
                            AppConfig.boxFirmware.connected_to_bud = false;
                        TipDialog.show(V5UpgradeZBoxActivity.this, getString(R.string.string_suc_upgrade), new TipDialog.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                // Once the tip dialog is dismissed, the activity finishes one
                                // second later.
                                handler.postDelayed(this::close, 1000);
                            }

                            private void close() {
                                finish();
                            }
                        });

                    } else if (i == 3) {
                        upgrading = false;
                        showMessage(upgradeFailedText, false);
                        upgradeButton.setVisibility(View.VISIBLE);
                        // After a failure the bar is reset to zero and the button returns, so the
                        // user can start again.
                        progressBar.setProgress(0F);
                        progressContainer.setVisibility(View.GONE);
                    } else {
                        showMessage(s, false);
                        LogHelper.logError("ZkUpgradeError:" + s);
                    }
                }
            });
        }
    };

    private void showVersion(String s) {
        try {
            currentVersionTxt.setText("V." + s);
        } catch (Exception e) {
            LogHelper.logError(e);
        }
    }

    private void showConnecting() {
        statusTxt.setText(AppConstants.connectingTip);
    }

    private void connectDevice(String bleMac) {
        BleGattManager.connect(V5UpgradeZBoxActivity.this, bleMac, connectListener);
    }

    /**
     * Reads the path that the picker returns under "OTA_FILE_KEY". An empty path clears any
     * earlier choice and restores the server version view.
     */
    private void onFilePicked(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent i = result.getData();
            String path = i.getStringExtra("OTA_FILE_KEY");
            if (!TextUtils.isEmpty(path)) {
                showOtaFile(path);
            } else {
                otaFilePath = "";
                refreshVersionInfo();
            }
        }
    }

    @Override
    public void onOtherClick(View v, int id) {
        super.onOtherClick(v, id);
        if (id == R.id.upgrade) {
            onUpgradeClicked();
        } else if (id == R.id.browse_file) {
            if (fileLauncher != null) {
                fileLauncher.launch(new Intent(this, V3OtaFileActivity.class));
            }
        }
    }

    /**
     * Rebuilds the version area from stored server data for the current firmwareType, and restarts
     * version polling. isUpToDate decides whether the upgrade section is hidden or shown, and it
     * may show a toast as a side effect.
     */
    public final void refreshVersionInfo() {
        if (AppConfig.boxFirmware != null) {
            currentVersionTxt.setText("V." + AppConfig.boxFirmware.version);
        }
        startVersionPolling();

        String currentVersion = SettingsHelper.getFirmwareInfo(this, firmwareType);
        String remoteVersion = SettingsHelper.getFirmwareVersion(this, firmwareType);
        String note = SettingsHelper.getFirmwareSize(this, firmwareType);

        // The stored firmware info is rendered as HTML in the web view, with an empty base URL.
        versionWebView.loadDataWithBaseURL("", currentVersion, "text/html", "utf-8", "");
        latestVersionTxt.setText(StringResolver.resolve(this, R.string.string_latest_version, "最新版本") + "：" + remoteVersion);

        if (isUpToDate()) {
            versionTitleTxt.setText(StringResolver.resolve(this, R.string.string_latest_version_used, "已是最新版本"));
            upgradeButton.setBackgroundResource(R.drawable.gradient_outline_button_bg);
            upgradeButton.setText(AppConstants.latestVersionTip);
            progressContainer.setVisibility(View.GONE);
            firmwareContainer.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
            upgradeContainer.setVisibility(View.GONE);
        } else {
            versionTitleTxt.setText(StringResolver.resolve(this, R.string.string_current_version, "当前版本"));
            upgradeButton.setBackgroundResource(R.drawable.bg_wave_purple_gradient);
            upgradeButton.setText(getString(R.string.string_upgrade));
            upgradeContainer.setVisibility(View.VISIBLE);
            firmwareContainer.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.VISIBLE);
        }

        upgradeInfoTxt.setText(note);
    }

    /**
     * With a known box, it resets the retry counter and connects directly. Otherwise it shows the
     * connecting text, subscribes a ZkBoxDeviceListener and sends status query 20 through the
     * earbud controller, but only while listenerRegistered is false.
     */
    public final void refreshDevice() {
        if (AppConfig.boxFirmware != null) {
            retryCount = 0;
            startConnect(AppConfig.boxFirmware.mac_address);
        } else {
            statusTxt.setText(getString(R.string.string_connecting));
            if (!listenerRegistered) {
                EventBus.getPublicationManager().subscribe(boxListener = new ZkBoxDeviceListener(this));
                requestDeviceState(20);
            }
        }
    }

    /**
     * Does nothing when no earbud controller is available.
     */
    public void requestDeviceState(int opId) {
        EarbudController ctrl = EventBus.getQtilManager().getEarbudController();
        if (ctrl != null) {
            ctrl.sendStatusQuery(opId);
        }
    }

    /**
     * Any earlier executor is stopped first, so repeated calls from refreshVersionInfo keep only
     * one poller. The first poll runs after 2000 ms, then every 2000 ms.
     */
    public final void startVersionPolling() {
        stopVersionPolling();
        this.versionExecutor = Executors.newSingleThreadScheduledExecutor();
        long period = 2000L;
        versionExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                pollVersion();
            }
        }, period, period, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs on the polling thread. It rewrites firmwareType from the box version: a version
     * containing "(f2hw2)" gives 6, any other gives 2. It then posts the label update to the UI
     * thread.
     */
    public void pollVersion() {
        if (AppConfig.boxFirmware != null) {
            String v = AppConfig.boxFirmware.version;
            firmwareType = v.contains("(f2hw2)") ? 6 : 2;
            runOnUiThread(() -> showVersion(v));
        } else {
            LogHelper.logWarn("ZK_BOX not connected or EarBudCache.zkBox == null");
        }
    }

    /**
     * Switches the screen to the picked file. The path goes into the web view, and the file's name
     * and info go into the version and info labels. Setting otaFilePath here makes the next
     * upgrade click use this file.
     */
    public final void showOtaFile(String path) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                otaFilePath = path;
                versionWebView.loadDataWithBaseURL("", path, "text/html", "utf-8", "");
                latestVersionTxt.setText(FileUtils.getFileName(path));
                upgradeInfoTxt.setText(FileUtils.getFileInfo(path));
                upgradeButton.setBackgroundResource(2131231114);
            }
        });
    }

    /**
     * Synchronized so that two calls cannot both pass the checks and start the upgrader. A missing
     * file or a zero-length file is rejected with a toast before any state changes.
     */
    public final synchronized void startLocalUpgrade(String path) {
        File f = new File(path);
        if (!f.exists()) {
            showMessage(fileNotExistText, false);
            return;
        }
        if (f.length() == 0) {
            showMessage(fileEmptyText, false);
            return;
        }

        // Setting upgrading stops connectListener from retrying while the flash runs.
        upgrading = true;
        upgradeButton.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);
        BoxOtaUpgrader.start3(path, progressCallback);
    }

    @Override
    public void initViews() {
        super.initViews();
        // Window features must be requested before setContentView.
        supportRequestWindowFeature(1);
        Window window = getWindow();
        setContentView(R.layout.activity_upgrade_zk);
        window.setStatusBarColor(Color.TRANSPARENT);
        // Must be true before refreshDevice runs, because startConnect returns at once while
        // active is false.
        active = true;

        progressBar = (V5UpgradeProgress) findViewById(R.id.progressBar1);
        upgradeButton = (TextView) findViewById(R.id.upgrade);
        latestVersionTxt = (TextView) findViewById(R.id.latest_version_txt);
        versionWebView = (WebView) findViewById(R.id.latest_version);
        upgradeInfoTxt = (TextView) findViewById(R.id.upgrade_info_txt);
        statusTxt = (TextView) findViewById(R.id.lock_name);
        percentTxt = (TextView) findViewById(R.id.progress_percent);
        currentVersionTxt = (TextView) findViewById(R.id.lock_version);
        versionTitleTxt = (TextView) findViewById(R.id.version_title_txt);
        tipView = findViewById(R.id.zk_tip_txt);
        progressContainer = findViewById(R.id.ota_progress_container);
        upgradeContainer = findViewById(R.id.layout_upgrade_container);
        firmwareContainer = findViewById(R.id.layout_firmware_container);
        browseView = findViewById(R.id.browse_file);

        progressBar.setKeepScreenOn(true);
        versionWebView.setKeepScreenOn(true);
        versionWebView.setBackgroundColor(getColor(R.color.colorf5));

        findViewById(R.id.back).setOnClickListener(this);
        upgradeButton.setOnClickListener(this);
        browseView.setOnClickListener(this);

        loadStrings();
        final V5UpgradeZBoxActivity self = this;
        // The device refresh and connection start only after this dialog is dismissed.
        TipDialog.show(this, getString(R.string.please_wait_txt), () -> self.refreshDevice());

        // AndroidX requires result launchers to be registered before the activity reaches STARTED.
        // Clicks on browse_file do nothing while this is null.
        fileLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> self.onFilePicked(result));

        try {
            // Picking a local firmware file is offered only on the preview channel or with the beta
            // plan opened. If the lookup fails, the browse view stays in its layout default.
            boolean allowPick = SettingsHelper.isPreviewChannel(this) || SettingsHelper.isBetaOpened(this);
            browseView.setVisibility(allowPick ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
        }

        // Gives firmwareType its first value from a box already known, using the same "(f2hw2)"
        // rule as pollVersion. Without a box it stays -1, and upgrade clicks are refused.
        if (AppConfig.boxFirmware != null) {
            firmwareType = AppConfig.boxFirmware.version.contains("(f2hw2)") ? 6 : 2;
        }
        refreshVersionInfo();


    }

    @Override
    public void onBackPressed() {
        // Clearing active makes any pending reconnect attempt in startConnect return.
        super.onBackPressed();
        active = false;
        BoxOtaUpgrader.stop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the subscription made in refreshDevice, stops any running upgrade and ends the
        // polling thread.
        if (boxListener != null) EventBus.getPublicationManager().unsubscribe(boxListener);
        active = false;
        BoxOtaUpgrader.stop();
        stopVersionPolling();
    }

    public final void stopVersionPolling() {
        if (this.versionExecutor != null) {
            // shutdownNow also interrupts a poll that is currently running.
            this.versionExecutor.shutdownNow();
            this.versionExecutor = null;
        }
    }

    /**
     * Connecting happens on a new thread so the Bluetooth call stays off the caller's thread. The
     * connecting text is posted to the UI thread because retries call this from the scheduler
     * callback.
     */
    public final void startConnect(String bleMac) {
        if (!active) return;
        if (statusTxt != null) runOnUiThread(this::showConnecting);
        if (!upgradeFinished && progress == 0.0F) {
            showMessage(AppConstants.connectingTip, true);
            new Thread(() -> connectDevice(bleMac)).start();
        }
    }

    /**
     * The checks run in a fixed order: no box type known, already upgraded, not connected, then
     * already current. isUpToDate shows its own toast, so that return adds none.
     */
    public final void onUpgradeClicked() {
        if (firmwareType == -1) {
            showMessage(AppConstants.notConnectedTip, true);
            return;
        }
        if (upgradeFinished) {
            showMessage(upgradeSuccessText, false);
            return;
        }
        if (!connected) {
            showMessage(getString(R.string.string_get_version2), false);
            return;
        }
        if (isUpToDate()) return;

        if (TextUtils.isEmpty(otaFilePath)) {
            // Stops here when FirmwareDownloader reports no usable download URL for this
            // firmwareType.
            if (!FirmwareDownloader.checkDownloadUrl(this, firmwareType)) return;
            downloadDialog = DownloadProgressDialog.show(this);
            FirmwareDownloader.download(this, firmwareType, new DownloadResultListener() {
                @Override
                public void onResult(int i, int i2, String s, final String s1) {
                    // Result codes as handled: 1 carries the downloaded file path in the fourth
                    // argument, 3 carries progress in the second, and 2 is a failure. The upgrade
                    // is started on the UI thread because it changes views.
                    if (i == 1) {
                        downloadDialog.dismiss();
                        runOnUiThread(() -> upgradeFrom(s1));
                    } else if (i == 3) {
                        downloadDialog.setProgress(i2);
                    } else if (i == 2) {
                        downloadDialog.dismiss();
                        showMessage(AppConstants.downloadFailedTip, true);
                    }
                }

                private void upgradeFrom(String s1) {
                    startLocalUpgrade(s1);
                }
            });
        } else {
            startLocalUpgrade(otaFilePath);
        }
    }

    /**
     * Replaces the fallback texts with localized resources. It must run before any upgrade toast
     * is shown.
     */
    public final void loadStrings() {
        upgradeFailedText = getString(R.string.string_upgrade_fail);
        latestVersionText = getString(2131755357);
        upgradeSuccessText = getString(R.string.string_suc_upgrade);
        fileNotExistText = getString(R.string.string_empty);
        fileEmptyText = getString(R.string.string_text_empty);
        getString(R.string.string_retry_after_connected);
    }

    /**
     * With the beta plan opened or on the preview channel the box is never treated as up to date,
     * which allows re-flashing the same or older firmware. With no known box this method also returns false.
     */
    public final boolean isUpToDate() {
        if (SettingsHelper.isBetaOpened(this)) return false;
        if (SettingsHelper.isPreviewChannel(this)) return false;
        if (AppConfig.boxFirmware == null) return false;

        String remoteVersion = SettingsHelper.getFirmwareVersion(this, firmwareType);
        // isNewerVersion is given the box version first and the server version second. When it
        // returns true, the method returns false at once. In every other case it shows
        // latestVersionText and returns true.
        if (AppSignatureChecker.isNewerVersion(AppConfig.boxFirmware.version, remoteVersion)) {
            return false;
        }
        showMessage(latestVersionText, false);
        return true;
    }
}
