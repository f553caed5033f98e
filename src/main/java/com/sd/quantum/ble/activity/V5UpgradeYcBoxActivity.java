/*
 * Downloads the type 3 firmware and sends it to the device over BLE. A press on the action button
 * downloads the file behind a progress dialog. startYCFileUpdate then checks the file and the GATT
 * client, gives UpgradeManager the callback and path, and starts its handshake. Progress, success
 * and failure return through upgradeCallback. Connection changes from the GATT listener and the
 * publication listener all become message 100 on the main-thread handler, which sets the
 * not-connected hint, clears UpgradeManager.sending on loss, and resets the upgrade UI on a
 * connect during an upgrade.
 */
package com.sd.quantum.ble.activity;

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

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.widget.V5UpgradeProgress;

import java.io.File;

import unnamed.BleGattClient;
import unnamed.GattEventListener;
import unnamed.NoOpScanCallback;
import unnamed.DeviceAddress;
import unnamed.EmptyEarbudListener;
import unnamed.EventBus;
import unnamed.FirmwareDownloader;
import unnamed.LifecycleListener;
import unnamed.ResourceWarmer;
import unnamed.UpgradeManager;
import unnamed.MessageIds;
import unnamed.SettingsHelper;
import unnamed.Scheduler;
import unnamed.UpgradeLog;
import unnamed.DownloadResultListener;
import unnamed.DownloadProgressDialog;

public class V5UpgradeYcBoxActivity extends BaseActivity {

    /**
     * True from the start of a transfer until success, failure or a connect message; while true,
     * onResume does not post a connection refresh.
     */
    public boolean upgrading = false;

    /**
     * Defaults used until loadMessages replaces them with localized strings in initView.
     */
    public String failureMessage = "固件升级失败", successMessage = "升级完成",
            fileMissingMessage = "文件不存在", emptyFileMessage = "文件内容为空";

    /**
     * Once true, startYCFileUpdate only repeats the success toast.
     */
    public boolean upgradeDone = false;

    public DownloadProgressDialog upgradeHelper;

    public V5UpgradeProgress progressBar;

    public TextView actionButton, versionText, descriptionView, hintView;

    public WebView releaseNotesView;

    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // obj is the Boolean connection state. Example: a disconnect shows the hint and clears
            // sending; a connect during an upgrade shows the button again and hides the bar at
            // zero.
            if (message.what == 100) {
                boolean isConnected = (Boolean) message.obj;

                int visibility = isConnected ? View.INVISIBLE : View.VISIBLE;

                if (hintView != null) {
                    hintView.setVisibility(visibility);
                }

                if (!isConnected) {
                    UpgradeManager.sending = false;
                } else if (upgrading) {
                    upgrading = false;
                    actionButton.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0.f);
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    };

    public GattEventListener stateListener = new NoOpScanCallback() {
        @Override
        public void onConnectionChanged(boolean connected) {
            // Routed through the handler so the views are updated on the main thread.
            Message.obtain(handler, 100, connected).sendToTarget();
        }
    };


    public LifecycleListener resultCallback = new EmptyEarbudListener() {
        @Override
        public void onStart() {
            // A start is treated as connected and a stop as disconnected.
            Message.obtain(handler, 100, true).sendToTarget();
        }

        @Override
        public void onStop() {
            Message.obtain(handler, 100, false).sendToTarget();
        }
    };

    public UpgradeManager.UpgradeCallback upgradeCallback = new UpgradeManager.UpgradeCallback() {
        @Override
        public void onResult(int status, String message, float progress, byte[] data) {
            // Status 2 moves the bar, 1 is success, 0 is failure, and 3 closes the screen after
            // 1000 ms. Nothing runs while progressBar is still null.
            if (progressBar != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (status == 2) {
                            progressBar.setProgress(progress);
                        } else if (status == 1) {
                            upgrading = false;
                            upgradeDone = true;
                            showToast(successMessage, false);

                            actionButton.setVisibility(View.VISIBLE);
                            actionButton.setText(successMessage);
                            progressBar.setVisibility(View.GONE);

                            // After success the screen closes 1000 ms later.
                            new Handler().postDelayed(this::closeOnError, 1000);
                        } else if (status == 0) {
                            upgrading = false;
                            showToast(failureMessage, false);

                            actionButton.setVisibility(View.VISIBLE);
                            progressBar.setProgress(0.f);
                            progressBar.setVisibility(View.GONE);
                        } else if (status == 3) {
                            new Handler().postDelayed(this::closeOnDone, 1000);
                        }
                    }

                    private void closeOnError() {
                        finish();
                    }

                    private void closeOnDone() {
                        finish();
                    }
                });
            }
        }
    };


    public final void startYCUpdate() {
        // Set before the download starts.
        UpgradeLog.upgrading = true;

        upgradeHelper = DownloadProgressDialog.show(this);

        // The YC firmware is type 3, the type this screen shows.
        FirmwareDownloader.download(this, 3, new DownloadResultListener() {
            @Override
            public void onResult(int status, int progress, String data, String error) {

                // Status 1 means the download finished, and the fourth argument is passed on as
                // the firmware file path. Status 3 updates the dialog and status 2 shows an error
                // toast. The transfer is started on the UI thread.
                if (status == 1) {
                    upgradeHelper.dismiss();
                    runOnUiThread(() -> startUpdate(error));
                } else if (status == 3) {
                    upgradeHelper.setProgress(progress);
                } else if (status == 2) {
                    upgradeHelper.dismiss();
                    showToast(MessageIds.UPGRADE_ERROR, true);
                }
            }
        });
    }

    private void startUpdate(String file) {
        startYCFileUpdate(file);
    }

    public final void loadMessages() {
        getString(R.string.string_value_file_error);
        failureMessage = getString(R.string.string_value_upgrade_failed);
        getString(R.string.last_upgrade_incomplete);
        successMessage = getString(R.string.string_value_upgrade_complete);
        fileMissingMessage = getString(R.string.string_value_file_missing);
        emptyFileMessage = getString(R.string.string_value_file_empty);
        getString(R.string.upgrade_started);
    }

    private void showVersionInfoOnUi() {
        runOnUiThread(this::showVersionInfo);
    }

    public final void showVersionInfo() {
        // All three views read the type 3 entries from settings; the notes are loaded as HTML with
        // an empty base URL.
        releaseNotesView.loadDataWithBaseURL("", SettingsHelper.getFirmwareInfo(this, 3), "text/html", "utf-8", "");
        versionText.setText(MessageIds.VERSION_LABEL + ":" + SettingsHelper.getFirmwareVersion(this, 3));
        descriptionView.setText(SettingsHelper.getFirmwareSize(this, 3));
    }


    @Override
    public void initView() {
        super.initView();

        supportRequestWindowFeature(1);
        Window window = getWindow();
        setContentView(R.layout.activity_upgrade_yc);
        window.setStatusBarColor(Color.TRANSPARENT);

        progressBar = findViewById(R.id.tp_upgrade);
        actionButton = findViewById(R.id.text_upgrade_action);
        versionText = findViewById(R.id.tv_version_name);
        releaseNotesView = findViewById(R.id.web_release_notes);

        descriptionView = findViewById(R.id.tv_version_desc);
        hintView = findViewById(R.id.tv_not_connected);

        findViewById(R.id.tv_device_connected);

        // Keeps the screen awake while this page, and so any transfer, is visible.
        progressBar.setKeepScreenOn(true);
        releaseNotesView.setKeepScreenOn(true);

        findViewById(R.id.ll_back).setOnClickListener(this);
        actionButton.setOnClickListener(this);

        loadMessages();

        // Both listeners are removed in onDestroy.
        EventBus.getPublicationManager().subscribe(resultCallback);
        descriptionView.setText(SettingsHelper.getFirmwareSize(this, 3));
        BleGattClient.addListener(stateListener);

        // With a cached version the info shows at once; otherwise a warm-up is started and the
        // info is read again 3000 ms later on the UI thread.
        if (!TextUtils.isEmpty(SettingsHelper.getFirmwareVersion(this, 3))) {
            showVersionInfo();
        } else {
            // Release notes are not cached yet: fetch them and show them after a delay
            ResourceWarmer.warmUp(this, 3);
            Scheduler.scheduleDelayed(3000, () -> showVersionInfoOnUi());
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.text_upgrade_action) {
            startYCUpdate();
        } else if (id == R.id.ll_back) {
            finish();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void onDestroy() {
        EventBus.getPublicationManager().unsubscribe(resultCallback);
        BleGattClient.listeners.remove(stateListener);
        // Pending messages are dropped so none arrive after the views are gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the hint on return, but leaves the UI alone during a running upgrade.
        boolean isConnected = DeviceAddress.isConnected();

        if (!upgrading) {
            Message.obtain(handler, 100, isConnected).sendToTarget();
        }

    }


    /**
     * Synchronized, with checks in order: already done, file exists, file not empty, client
     * present, client ready. Each failure shows a toast and returns without changing any state.
     */
    public final synchronized void startYCFileUpdate(String file) {
        if (upgradeDone) {
            showToast(successMessage, false);
            return;
        }

        File firmwareFile = new File(file);

        if (!firmwareFile.exists()) {
            showToast(fileMissingMessage, false);
            return;
        }

        if (firmwareFile.length() == 0) {
            showToast(emptyFileMessage, false);
            return;
        }

        if (BleGattClient.getInstance() == null) {
            showToast(MessageIds.DEVICE_UNAVAILABLE, false);
            return;
        }

        if (!BleGattClient.getInstance().isReady()) {
            showToast(MessageIds.DEVICE_UNAVAILABLE, false);
            return;
        }

        // The UI switches before the handshake. The callback and path are set before
        // startHandshake so the manager has both when it begins.
        upgrading = true;
        actionButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        UpgradeManager.setUpgradeCallback(upgradeCallback);
        UpgradeManager.filePath = file;
        UpgradeManager.sending = true;
        UpgradeManager.startHandshake();
    }

}
