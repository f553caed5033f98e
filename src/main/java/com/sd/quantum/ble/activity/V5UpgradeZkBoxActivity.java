/*
 * Runs a firmware upgrade of the charging case over Bluetooth LE from an Android screen. initView
 * wires the views and shows a tip dialog, and closing it starts checkDevice. checkDevice either
 * connects to the case address in AppConfig.boxFirmware or waits on the event bus until the
 * earbuds report the case record. The connection listener stores the link state and reconnects a
 * limited number of times. The action button runs startUpgrade, which downloads firmware type 2
 * unless a local file was chosen, then passes the file to BoxOtaUpgrader, whose callback drives
 * the progress bar and the done or failed states.
 */
package com.sd.quantum.ble.activity;

import android.content.Intent;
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

import com.sd.quantum.ble.gaia.data.ZKBoxFirmware;
import com.sd.quantum.ble.widget.V5UpgradeProgress;

import java.io.File;

import unnamed.AppConfig;
import unnamed.AppSignatureChecker;
import unnamed.BleGattManager;
import unnamed.BoxOtaUpgrader;
import unnamed.BudCallback;
import unnamed.ConnectListener;
import unnamed.DownloadProgressDialog;
import unnamed.EarbudController;
import unnamed.EventBus;
import unnamed.LogHelper;
import unnamed.FileUtils;
import unnamed.FirmwareDownloader;
import unnamed.MessageIds;
import unnamed.DownloadResultListener;
import unnamed.Scheduler;
import unnamed.StringResolver;
import unnamed.SettingsHelper;
import unnamed.TipDialog;

public class V5UpgradeZkBoxActivity extends BaseActivity {
    public TextView actionButton;

    public TextView detailText;

    public V5UpgradeProgress progressBar;

    public TextView statusText;

    public WebView webView;

    public TextView versionText;
    public View fileSelectButton;

    /**
     * Set true in initView and false on back or destroy; connectForUpgrade does nothing while it
     * is false, so no reconnect starts after the screen is left.
     */
    public boolean active = false;

    public ActivityResultLauncher<Intent> activityLauncher;

    /**
     * Written only by the connection listener after its delay; startUpgrade refuses to run while
     * it is false.
     */
    public boolean connected = false;

    /**
     * Set when the upgrader reports state 4; afterwards startUpgrade only repeats the done text,
     * and connectForUpgrade skips connecting.
     */
    public boolean finished = false;

    /**
     * Last progress value from any upgrade event; connectForUpgrade starts no new connection while
     * it is non-zero.
     */
    public float progressValue;

    /**
     * Reset to 0 by checkDevice; the listener reconnects while it is at most 3, so after a first
     * failure the values 0, 1, 2 and 3 give four further attempts, and at 4 the status shows
     * disconnected.
     */
    public int retryCount = 0;

    /**
     * True from upgradeFromFile until state 3 or 4; while true, a lost connection only updates the
     * status text and is not retried.
     */
    public boolean upgrading = false;
    public boolean pending = false;

    /**
     * Built-in fallback texts; loadStrings replaces them with resource strings during initView.
     */
    public String failText = "固件升级失败";
    public String alreadyLatestText = "已是最新版本";
    public String doneText = "升级完成";
    public String fileMissingText = "文件不存在";
    public String fileEmptyText = "文件内容为空";

    /**
     * Empty means no local file was chosen, which makes startUpgrade download the firmware
     * instead; loadOtaFile sets it and an empty chooser result clears it.
     */
    public String filePath = "";

    public DownloadProgressDialog progressDialog;

    /**
     * Main-looper handler: message 100 with a Boolean hides statusText when true (INVISIBLE keeps
     * its layout space) and shows it when false; it also delays finish after completion.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 100) {
                boolean disconnected = ((Boolean) message.obj).booleanValue();
                int visibility = disconnected ? View.INVISIBLE : View.VISIBLE;
                if (statusText != null) {
                    statusText.setVisibility(visibility);
                }
            }
        }
    };

    public ConnectListener connectionListener = new ConnectListener() {
        @Override
        public void onConnectResult(boolean b, int i, String s) {
            // Waits 800 ms after a successful connect and 200 ms after a failure before touching
            // any state.
            int delay = b ? 800 : 200;

            Scheduler.scheduleDelayed(delay, new Runnable() {
                @Override
                public void run() {
                    V5UpgradeZkBoxActivity.this.connected = b;
                    V5UpgradeZkBoxActivity.this.dismissLoading(true);
                    if (b) {
                        V5UpgradeZkBoxActivity.this.showMessage(MessageIds.connectedText, true);
                    } else {
                        V5UpgradeZkBoxActivity.this.showMessage(MessageIds.disconnectedText, true);
                    }
                    try {
                        int currentRetry = V5UpgradeZkBoxActivity.this.retryCount;
                        // With retryCount at 3 this is still true, so the fourth retry runs; at 4
                        // it becomes false.
                        boolean isRetryNeeded = currentRetry <= 3;

                        // Only shows the status text when retries are used up, the link came up,
                        // or an upgrade is running; every other case takes the reconnect branch
                        // below.
                        if (!isRetryNeeded || b || V5UpgradeZkBoxActivity.this.upgrading) {
                            if (V5UpgradeZkBoxActivity.this.statusText != null) {
                                String statusText;
                                if (b) {
                                    statusText = StringResolver.getStringOrDefault(V5UpgradeZkBoxActivity.this, 2131756577, "已连接");
                                } else {
                                    statusText = StringResolver.getStringOrDefault(V5UpgradeZkBoxActivity.this, 2131756578, "已断开");
                                }
                                V5UpgradeZkBoxActivity.this.runOnUiThread(() -> {
                                    V5UpgradeZkBoxActivity.this.statusText.setText(statusText);
                                });
                            }
                        } else {
                            V5UpgradeZkBoxActivity.this.retryCount = currentRetry + 1;

                            ZKBoxFirmware firmware = AppConfig.boxFirmware;
                            if (firmware != null) {
                                V5UpgradeZkBoxActivity.this.connectForUpgrade(firmware.mac_address);
                            } else {
                                if (V5UpgradeZkBoxActivity.this.statusText != null) {
                                    V5UpgradeZkBoxActivity.this.runOnUiThread(() -> {
                                        V5UpgradeZkBoxActivity.this.statusText.setText(StringResolver.getStringOrDefault(V5UpgradeZkBoxActivity.this, 2131756578, "已断开"));
                                    });
                                }
                            }
                        }
                    } catch (Exception ignored){}
                }
            });
        }
    };

    /**
     * State codes: 2 moves the bar, 4 means done, 3 means failed, and any other code shows the
     * message and logs it. Events are dropped when progressBar is null.
     */
    public BoxOtaUpgrader.UpgradeCallback upgradeListener = new BoxOtaUpgrader.UpgradeCallback() {
        @Override
        public void onUpgradeEvent(int state, String message, float progress, byte[] data) {
            if (V5UpgradeZkBoxActivity.this.progressBar != null) {
                V5UpgradeZkBoxActivity.this.runOnUiThread(() -> {
                    // Stored for every state, not only progress events.
                    V5UpgradeZkBoxActivity.this.progressValue = progress;

                    if (state == 2) {
                        V5UpgradeZkBoxActivity.this.progressBar.setProgress(progress);
                    } else if (state == 4) {
                        V5UpgradeZkBoxActivity.this.upgrading = false;
                        V5UpgradeZkBoxActivity.this.finished = true;
                        V5UpgradeZkBoxActivity.this.showMessage(V5UpgradeZkBoxActivity.this.doneText, true);
                        V5UpgradeZkBoxActivity.this.actionButton.setVisibility(View.VISIBLE);
                        V5UpgradeZkBoxActivity.this.actionButton.setText(V5UpgradeZkBoxActivity.this.doneText);
                        V5UpgradeZkBoxActivity.this.progressBar.setVisibility(View.GONE);

                        ZKBoxFirmware firmware = AppConfig.boxFirmware;
                        if (firmware != null) {
                            // Clears the bud-connection flag on the shared case record once the
                            // upgrade completes.
                            firmware.connected_to_bud = false;
                        }

                        TipDialog.show(V5UpgradeZkBoxActivity.this, V5UpgradeZkBoxActivity.this.getString(2131756288), new TipDialog.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                // Closes the screen one second after the completion dialog
                                // is closed.
                                V5UpgradeZkBoxActivity.this.handler.postDelayed(() -> {
                                    V5UpgradeZkBoxActivity.this.finish();
                                }, 1000L);
                            }
                        });
                    } else if (state == 3) {
                        V5UpgradeZkBoxActivity.this.upgrading = false;
                        V5UpgradeZkBoxActivity.this.showMessage(V5UpgradeZkBoxActivity.this.failText, false);
                        V5UpgradeZkBoxActivity.this.actionButton.setVisibility(View.VISIBLE);
                        // Failure resets the bar and shows the action button again, so
                        // startUpgrade can be pressed once more; finished stays false.
                        V5UpgradeZkBoxActivity.this.progressBar.setProgress(0.0f);
                        V5UpgradeZkBoxActivity.this.progressBar.setVisibility(View.GONE);
                    } else {
                        V5UpgradeZkBoxActivity.this.showMessage(message, false);
                        LogHelper.logError("ZkUpgradeError:" + message);
                    }
                });
            }
        }
    };

    private void showConnectingStatus() {
        this.statusText.setText(MessageIds.connectingText);
    }

    private void connectDevice(String macAddress) {
        // Called on a background thread from connectForUpgrade; the outcome arrives through
        // connectionListener.
        BleGattManager.connect(this, macAddress, this.connectionListener);
    }

    private void onFilePicked(ActivityResult result) {
        // Only Activity.RESULT_OK (-1) is handled; any other result keeps the current file choice.
        if (result.getResultCode() == -1) {
            Intent data = result.getData();
            String path = data.getStringExtra("OTA_FILE_KEY");
            // A path from the chooser replaces the server firmware; an empty one clears the choice
            // and restores the server info.
            if (!TextUtils.isEmpty(path)) {
                loadOtaFile(path);
            } else {
                this.filePath = "";
                refreshInfo();
            }
        }
    }

    @Override
    public void onViewClick(View view, int resId) {
        super.onViewClick(view, resId);

        // The chooser button opens V3OtaFileActivity only after the launcher has been registered
        // in initView.
        if (resId == 2131362766) {
            startUpgrade();
        } else if (resId == 2131362128 && this.activityLauncher != null) {
            Intent intent = new Intent(this, V3OtaFileActivity.class);
            this.activityLauncher.launch(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Stops any running transfer and blocks reconnects; onDestroy repeats both, so stop may
        // run twice.
        super.onBackPressed();
        this.active = false;
        BoxOtaUpgrader.stop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.active = false;
        BoxOtaUpgrader.stop();
    }

    @Override
    public void initView() {
        super.initView();

        // Window.FEATURE_NO_TITLE, which must be requested before setContentView.
        supportRequestWindowFeature(1);

        Window window = getWindow();

        setContentView(2131558494);

        // Colour 0 makes the status bar fully transparent.
        window.setStatusBarColor(0);

        // Set before the dialog callback can reach connectForUpgrade, which returns at once while
        // this is false.
        this.active = true;

        this.progressBar = findViewById(2131361941);
        this.actionButton = findViewById(2131362766);
        this.versionText = findViewById(2131362959);
        this.webView = findViewById(2131362955);
        this.detailText = findViewById(2131362765);
        this.statusText = findViewById(2131362737);
        findViewById(2131362505);
        this.fileSelectButton = findViewById(2131362128);

        // Keeps the display on while these views are shown so a long transfer is not cut by screen
        // sleep.
        this.progressBar.setKeepScreenOn(true);
        this.webView.setKeepScreenOn(true);

        // This view's click is not matched in onViewClick, so only the base class handles it.
        findViewById(2131362094).setOnClickListener(this);

        this.actionButton.setOnClickListener(this);
        this.fileSelectButton.setOnClickListener(this);

        loadStrings();

        // The literal is never empty, so refreshInfo always runs here.
        if (!TextUtils.isEmpty("1.2.4")) {
            refreshInfo();
        }

        // The device check only starts from the dialog callback, after the dialog is closed.
        TipDialog.show(this, getString(2131756428), () -> checkDevice());

        // Until this line activityLauncher is null, and onViewClick ignores the chooser button.
        this.activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onFilePicked(result));

        try {
            boolean showFilePicker = SettingsHelper.isBetaOpened(this);
            // The manual file chooser is visible only when isBetaOpened returns true. If the check
            // throws, the button keeps its layout visibility.
            this.fileSelectButton.setVisibility(showFilePicker ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Shows the connecting status whenever the screen is active, even when the checks below then
     * skip the actual connect.
     */
    public final void connectForUpgrade(String macAddress) {
        if (!this.active) {
            return;
        } else {
            if (this.statusText != null) {
                runOnUiThread(() -> showConnectingStatus());
            }
            // No connect after completion or once progress has moved off zero.
            if (this.finished || this.progressValue != 0.0f) {
                return;
            } else {
                showMessage(MessageIds.connectingText, true);
                new Thread(() -> connectDevice(macAddress)).start();
                return;
            }
        }
    }

    /**
     * Checks in order: already done, not connected, already latest; each stops with its own
     * message before any download or flash.
     */
    public final void startUpgrade() {
        if (this.finished) {
            showMessage(this.doneText, false);
            return;
        }

        if (!this.connected) {
            showMessage(getString(2131756337), false);
            return;
        }

        if (isAlreadyLatest()) {
            return;
        }

        if (TextUtils.isEmpty(this.filePath)) {
            // Type codes in the result: 1 gives the downloaded path, 3 is download progress, 2 is
            // failure.
            this.progressDialog = DownloadProgressDialog.show(this);
            FirmwareDownloader.download(this, 2, new DownloadResultListener() {
                @Override
                public void onResult(int type, int progress, String text, String path) {
                    StringBuilder unused = new StringBuilder();
                    unused.append("onResult===").append(type).append("   ").append(progress).append("      ").append(path);

                    if (type == 1) {
                        V5UpgradeZkBoxActivity.this.progressDialog.dismiss();
                        // Posted to the UI thread because upgradeFromFile changes view visibility.
                        V5UpgradeZkBoxActivity.this.runOnUiThread(() -> onPicked(path));

                    } else if (type == 3) {
                        V5UpgradeZkBoxActivity.this.progressDialog.setProgress(progress);

                    } else if (type == 2) {
                        V5UpgradeZkBoxActivity.this.progressDialog.dismiss();
                        V5UpgradeZkBoxActivity.this.showMessage(MessageIds.pickFailedText, true);
                    }
                }

                private void onPicked(String path) {
                    V5UpgradeZkBoxActivity.this.upgradeFromFile(path);
                }
            });

        } else {
            upgradeFromFile(this.filePath);
        }
    }

    /**
     * Loads localized texts into the fields used by the upgrade messages; the two getString calls
     * whose results are dropped change no state.
     */
    public final void loadStrings() {
        getString(2131756293);
        this.failText = getString(2131756285);
        this.alreadyLatestText = getString(2131755437);
        this.doneText = getString(2131756288);
        this.fileMissingText = getString(2131755425);
        this.fileEmptyText = getString(2131755422);
        getString(2131756296);
    }

    /**
     * Returns false when AppSignatureChecker.isNewerVersion(current, latest) is true and true
     * otherwise, showing the already-latest text as a side effect; refreshInfo calls it too, so
     * that text can appear when the screen opens.
     */
    public final boolean isAlreadyLatest() {
        // When isBetaOpened is true this check never blocks an upgrade, so any file can be flashed.
        if (SettingsHelper.isBetaOpened(this)) {
            return false;
        }

        // Without a case record nothing is compared and the upgrade is allowed.
        if (AppConfig.boxFirmware == null) {
            return false;
        }

        // Compares the box's reported version with the latest version stored for firmware type 2.
        // The same type 2 is used by refreshInfo and the download.
        String latestVersion = SettingsHelper.getFirmwareVersion(this, 2);
        String currentVersion = AppConfig.boxFirmware.version;

        boolean isNewer = AppSignatureChecker.isNewerVersion(currentVersion, latestVersion);

        if (isNewer) {
            return false;
        }

        showMessage(this.alreadyLatestText, false);
        return true;
    }

    /**
     * Fills the page from the stored type 2 firmware record: info HTML into the web view, version
     * into versionText, and the size value into detailText.
     */
    public final void refreshInfo() {
        String html = SettingsHelper.getFirmwareInfo(this, 2);
        String version = SettingsHelper.getFirmwareVersion(this, 2);
        String description = SettingsHelper.getFirmwareSize(this, 2);

        this.webView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
        this.versionText.setText(MessageIds.versionPrefix + version);

        // When nothing newer is available the button gets the other background and the
        // upgradingText label instead of the upgrade label.
        if (isAlreadyLatest()) {
            this.versionText.setText(MessageIds.upgradingText + version);
            this.actionButton.setBackgroundResource(2131231231);
            this.actionButton.setText(MessageIds.upgradingText);
        } else {
            this.actionButton.setBackgroundResource(2131231173);
            this.actionButton.setText(getString(2131756291));
        }

        this.detailText.setText(description);
    }

    /**
     * Resets the retry counter before each fresh connection attempt; when the case record is
     * missing it waits for the bus event, which calls this method again.
     */
    public final void checkDevice() {
        ZKBoxFirmware firmware = AppConfig.boxFirmware;
        if (firmware != null) {
            this.retryCount = 0;
            connectForUpgrade(firmware.mac_address);
        } else {
            this.statusText.setText(getString(2131756338));
            // pending stops a second scan from starting. The 20 passed to setScanTimeout (the case
            // status query) is sent only while the earbuds are connected.
            if (!this.pending) {
                // Once the earbuds tell the case (status 0x14), the case is known and connected.
                this.pending = true;
                EventBus.getPublicationManager().subscribe(new BudCallback() {
                    @Override
                    public void deliver(int budCode, Object budData) {
                        // Other codes or payloads are ignored and the subscription stays in place.
                        if (budCode == 0x14 && budData instanceof ZKBoxFirmware) {
                            EventBus.getPublicationManager().unsubscribe(this);
                            pending = false;
                            runOnUiThread(() -> checkDevice());
                        }
                    }
                });
                setScanTimeout(20);
            }
        }
    }

    /**
     * Sends nothing when no earbud controller is available; pending then stays true, so later
     * checkDevice calls send no new query until the 0x14 event arrives.
     */
    public void setScanTimeout(int timeout) {
        EarbudController device = EventBus.getQtilManager().getEarbudController();
        if (device != null) {
            device.sendStatusQuery(timeout);
        }
    }

    /**
     * Posted to the UI thread; the path string itself is loaded into the web view, the file name
     * goes to versionText and the file info to detailText.
     */
    public final void loadOtaFile(final String path) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                V5UpgradeZkBoxActivity.this.filePath = path;
                V5UpgradeZkBoxActivity.this.webView.loadDataWithBaseURL("", path, "text/html", "utf-8", "");
                V5UpgradeZkBoxActivity.this.versionText.setText(FileUtils.getFileName(path));
                V5UpgradeZkBoxActivity.this.detailText.setText(FileUtils.getFileInfo(path));
                V5UpgradeZkBoxActivity.this.actionButton.setBackgroundResource(2131231173);
            }
        });
    }

    /**
     * Synchronized so two calls cannot start the upgrader at once. A missing or zero-length file
     * only shows a message; otherwise the button is hidden, the bar shown and
     * BoxOtaUpgrader.start3 reports back through upgradeListener.
     */
    public final synchronized void upgradeFromFile(String filePath) {
        File file = new File(filePath);

        if (!file.exists()) {
            showMessage(this.fileMissingText, false);
            return;
        }

        if (file.length() == 0) {
            showMessage(this.fileEmptyText, false);
            return;
        }

        this.upgrading = true;
        this.actionButton.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);

        StringBuilder unused = new StringBuilder();
        unused.append("target_path:").append(filePath);

        BoxOtaUpgrader.start3(filePath, this.upgradeListener);
    }
}
