/*
 * Runs an earbud firmware upgrade. It shows the version notes, size and state of a stored package,
 * and when the button is pressed it checks the package file and hands it to ZkUpgrader.
 * ZkUpgrader's progress events then drive a progress bar and finally close the screen. If no file
 * was picked and the stored package path points to no file, FirmwareDownloader fetches one, saves
 * its path under "zk_bud_file_path" and runs the upgrade again. On the preview channel the version
 * check is skipped, and a picker activity can return a path that takes precedence. A main-thread
 * handler shows a hint while disconnected, fed by connection events and by onResume.
 */
package com.sd.quantum.ble.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.widget.V5UpgradeProgress;

import java.io.File;

import unnamed.LogHelper;
import unnamed.SettingsHelper;
import unnamed.AppConfig;
import unnamed.AppSignatureChecker;
import unnamed.FirmwareDownloader;
import unnamed.ZkUpgrader;
import unnamed.TipDialog;
import unnamed.LifecycleListener;
import unnamed.EmptyEarbudListener;
import unnamed.AppConstants;
import unnamed.FileUtils;
import unnamed.DeviceManager;
import unnamed.EventBus;

/**
 * Screen for upgrading the earbud firmware from a stored package path, or on the preview channel
 * from a file chosen by the user.
 */
public class V3ZkUpgradeActivity extends BaseActivity {

    public V5UpgradeProgress progressBar;
    public TextView actionButton, versionText, sizeText, hintView;
    public WebView webView;
    public View fileButton;

    /**
     * Set while ZkUpgrader is running and cleared on failure or completion; while it is true,
     * onResume leaves the connection hint alone.
     */
    public boolean upgrading = false;
    public ActivityResultLauncher<Intent> fileLauncher;

    /**
     * Fallback texts used until loadStrings replaces them with string resources.
     */
    public String failMessage = "固件升级失败", latestMessage = "已是最新版本",
            successMessage = "升级完成",
            missingMessage = "文件不存在", emptyMessage = "文件内容为空";


    /**
     * Set only by the completion event; after that, startUpgrade just repeats the success toast
     * instead of flashing again.
     */
    public boolean upgradeDone = false;

    /**
     * Path returned by the file picker; empty means the stored package path under
     * "zk_bud_file_path" is used.
     */
    public String selectedPath = "";

    /**
     * Only message code 100 is handled: obj is a Boolean connection flag, and the hint is made
     * INVISIBLE (keeping its space) when connected and VISIBLE when not. Going through the main
     * looper lets senders on any thread reach the view on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                boolean connected = (boolean) msg.obj;
                if (null != hintView) {
                    hintView.setVisibility(connected ? View.INVISIBLE : View.VISIBLE);
                }
            }
        }
    };

    @Override
    public void initView() {
        super.initView();
        setStatusBarColor2(Color.BLACK);
        setContentView(R.layout.activity_v3zk_upgrade);

        progressBar = findViewById(R.id.pb6_txt_percent);
        actionButton = findViewById(R.id.a21_txt_action);
        versionText = findViewById(R.id.a21_txt_version);
        webView = findViewById(R.id.a21_web_view);
        sizeText = findViewById(R.id.a21_txt_size);
        hintView = findViewById(R.id.a21_txt_hint);

        // Keeps the display on while these views are shown, so the device does not sleep during a
        // flash.
        progressBar.setKeepScreenOn(true);
        webView.setKeepScreenOn(true);

        //back button
        findViewById(R.id.titleButtonBack).setOnClickListener(this);

        //update
        actionButton.setOnClickListener(this);
        fileButton = findViewById(R.id.a21_txt_file);
        //file button
        fileButton.setOnClickListener(this);


        loadStrings();
        // Registered here and removed again in onDestroy.
        EventBus.getPublicationManager().subscribe(upgradeListener);


        showVersionInfo();


        // Results of the picker launched from onViewClick come back to onFileResult.
        fileLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                this::onFileResult);
        try {
            // The manual file picker appears only on the preview channel; any failure while checking
            // leaves the button in its layout default.
            fileButton.setVisibility(SettingsHelper.isPreviewChannel(this) ? View.VISIBLE : View.GONE);
        } catch (Exception ignored) {
        }
    }


    //文件选择
    private void onFileResult(ActivityResult result) {
        // A cancelled pick leaves the current selection unchanged.
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            String path = data.getStringExtra("OTA_FILE_KEY");
            if (!TextUtils.isEmpty(path)) {
                showSelectedFile(path);
            } else {
                // An OK result without a path drops any earlier selection and restores the stored
                // package's details.
                selectedPath = "";
                showVersionInfo();
            }
        }
    }
    /**
     * Replaces the fallback messages with the localized string resources.
     */
    public final void loadStrings() {
        getString(R.string.upgrading);
        failMessage = getString(R.string.upgrade_failed);
        latestMessage = getString(R.string.last_version);
        successMessage = getString(R.string.upgrade_complete);

        missingMessage = getString(R.string.apk_file_not_exist);
        emptyMessage = getString(R.string.apk_file_is_empty);
        getString(R.string.click_upgrade);
    }

    /**
     * 是否是最新版本
     *
     * @return true：最新版本
     */
    public final boolean isLatestVersion() {
        // On the preview channel the version check is skipped so any file can be flashed.
        if (SettingsHelper.isPreviewChannel(this)) {
            return false;
        }
        // Returns false, so an upgrade is offered, when AppSignatureChecker.isNewerVersion reports
        // the stored version as newer for the current device name. Otherwise it toasts
        // latestMessage, so each call from showVersionInfo or startUpgrade on an up-to-date device
        // shows that toast.
        String version = SettingsHelper.getFirmwareVersion(this, 1);
        if (AppSignatureChecker.isNewerVersion(AppConfig.deviceName, version)) {
            return false;
        }
        showToast(latestMessage, false);
        return true;
    }


    /**
     * Fills the screen from stored firmware info: HTML notes into the web view, then the version
     * label, the button state and the size.
     */
    public final void showVersionInfo() {
        String info = SettingsHelper.getFirmwareInfo(this, 1);
        String versionName = SettingsHelper.getFirmwareVersion(this, 1);
        String path = (String) SettingsHelper.getValue(this, "zk_bud_file_path", "");
        String size = FileUtils.getFileInfo(path);


        webView.loadDataWithBaseURL("", info, "text/html", "utf-8", "");
        // Default label; it is replaced below when the device is already current or the size is
        // "-1B".
        versionText.setText(AppConstants.newVersionText + versionName);

        if (isLatestVersion()) {
            versionText.setText(AppConstants.currentVersionText + versionName);
            actionButton.setBackgroundResource(R.drawable.shape_bg_btn_disabled);
            actionButton.setText(AppConstants.currentVersionText);
        } else {
            actionButton.setBackgroundResource(R.drawable.shape_gif_hint_name);
            actionButton.setText(getString(R.string.upgrade));
        }

        // A stored size string takes precedence over the size computed from the local file.
        String fileSize = SettingsHelper.getFirmwareSize(this, 1);
        if (!TextUtils.isEmpty(fileSize)) {
            size = fileSize;
        }
        sizeText.setText(size);

        // A "-1B" size hides the size row and puts the up-to-date message in place of the version
        // text.
        if ("-1B".equalsIgnoreCase(size)) {
            sizeText.setVisibility(View.GONE);
            versionText.setText(latestMessage);
        }

        try {
            File file = new File(path);
            // Only the background changes here. The button stays clickable, and startUpgrade
            // downloads the package when this file is missing.
            if (!file.exists()) {
                actionButton.setBackgroundResource(R.drawable.shape_bg_btn_disabled);
            }
        } catch (Exception ignored) {

        }
    }

    public final void showSelectedFile(String path) {
        // Posted to the UI thread so callers need not be on it. Setting selectedPath makes later
        // startUpgrade calls flash this file instead of the stored package, and the path itself
        // becomes the web view's content.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                selectedPath = path;
                webView.loadDataWithBaseURL("", path, "text/html", "utf-8", "");
                versionText.setText(FileUtils.getFileName(path));
                sizeText.setText(FileUtils.getFileInfo(path));


                actionButton.setBackgroundResource(R.drawable.shape_gif_hint_name);
            }
        });
    }

    /**
     * 升级操作
     */
    public final synchronized void startUpgrade() {
        // Checks run in order: a finished upgrade only repeats the success toast, and an
        // up-to-date device stops here because isLatestVersion has already toasted. Only then is
        // the file resolved, fetched if needed, and validated.
        if (upgradeDone) {
            showToast(successMessage, false);
            return;
        }

        if (isLatestVersion()) {
            return;
        }
        //文件路径
        String filePath = (String) SettingsHelper.getValue(this, "zk_bud_file_path", "");
        // A file chosen on the preview channel overrides the stored package path.
        if (!TextUtils.isEmpty(selectedPath)) {
            filePath = selectedPath;
        }

        // Without a stored package the server's firmware (type 1, as V5UpgradeZBudActivity takes it)
        // is fetched and kept as the package.
        if (TextUtils.isEmpty(selectedPath) && !new File(filePath).exists()) {
            // Code 1 stores the downloaded path and re-enters startUpgrade on the UI thread, which
            // now finds the file and goes on to the checks below. Code 2 shows the failure toast,
            // and other codes are not acted on.
            FirmwareDownloader.download(this, 1, (code, percent, name, path) -> {
                if (code == 1) {
                    SettingsHelper.putValue(this, "zk_bud_file_path", path);
                    runOnUiThread(this::startUpgrade);
                } else if (code == 2) {
                    showToast(failMessage, true);
                }
            });
            return;
        }
        //文件检查
        File file = new File(filePath);
        // Reached with an existing stored file or with a picked path. A picked path that does not
        // exist gets missingMessage here rather than a download.
        if (!file.exists()) {
            showToast(missingMessage, false);
            return;
        }
        if (file.length() == 0) {
            showToast(emptyMessage, false);
            return;
        }
        // The button is hidden so a second start cannot be pressed while flashing; the progress
        // listener shows it again on failure or completion.
        upgrading = true;
        actionButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        ZkUpgrader.startUpgrade(filePath, progressCallback);
    }

    /**
     * Connection start and stop events from the event bus become message 100 with true or false,
     * which drives the hint through the handler.
     */
    public LifecycleListener upgradeListener = new EmptyEarbudListener() {

        @Override
        public void onStart() {
            Message.obtain(handler, 100, true).sendToTarget();
        }

        @Override
        public void onStop() {
            Message.obtain(handler, 100, false).sendToTarget();
        }
    };

    //回调
    public ZkUpgrader.ProgressListener progressCallback = new ZkUpgrader.ProgressListener() {
        @Override
        public void onEvent(int state, String message, float progress, byte[] data) {
            // Events that arrive before initView has bound the views are dropped.
            if (null == progressBar) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // State 2 carries progress, 4 is completion and 3 is failure. 228 shows
                    // AppConstants.upgradingText as a long toast, and any other state shows and
                    // logs its message.
                    if (state == 2) {
                        //进度条
                        progressBar.setProgress(progress);
                    } else if (state == 4) {
                        upgrading = false;
                        // Blocks further flashes; from now on startUpgrade only toasts success.
                        upgradeDone = true;
                        //完成
                        showToast(successMessage, false);
                        actionButton.setVisibility(View.VISIBLE);
                        actionButton.setText(successMessage);
                        progressBar.setVisibility(View.GONE);
                        TipDialog.show(V3ZkUpgradeActivity.this,
                                getString(R.string.upgrade_complete),
                                new TipDialog.OnDismissListener() {
                                    private void closePage() {
                                        finish();
                                    }

                                    @Override
                                    public void onDismiss() {
                                        // The page finishes one second after the dialog is
                                        // dismissed, scheduled on the main-thread handler.
                                        handler.postDelayed(() -> closePage(), 1000);
                                    }
                                });
                    } else if (state == 3) {
                        // upgradeDone stays false and the button reappears, so the user can retry;
                        // the progress is reset to 0 for the next run.
                        upgrading = false;
                        showToast(failMessage, false);
                        actionButton.setVisibility(View.VISIBLE);
                        progressBar.setProgress(0);
                        progressBar.setVisibility(View.GONE);
                    } else if (state == 228) {
                        showToast(AppConstants.upgradingText, true);
                    } else {
                        //异常情况提示
                        showToast(message, false);

                        LogHelper.logError("ZkUpgradeError:" + message);
                    }
                }
            });

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the subscribe in initView. ZkUpgrader.reset runs whenever the screen is
        // destroyed, including during an upgrade.
        EventBus.getPublicationManager().unsubscribe(upgradeListener);
        ZkUpgrader.reset();
    }

    @Override
    public void onResume() {
        super.onResume();
        //获取连接状态
        boolean connected = DeviceManager.isConnected();
        //提示框状态
        if (!upgrading) {

            // While upgrading, the hint keeps whatever the event listener last set.
            Message.obtain(handler, 100, connected).sendToTarget();
        }

    }

    @Override
    public void onViewClick(View view, int id) {

        if (id == R.id.a21_txt_action) {
            //执行升级
            startUpgrade();
        } else if (id == R.id.a21_txt_file) {

            //跳转到文件选择页面
            Intent intent = new Intent(this, V3OtaFileActivity.class);
            // Launches only once initView has registered the launcher; the chosen path comes back
            // through onFileResult.
            if (null != fileLauncher) {
                fileLauncher.launch(intent);
            }
        }
    }
}
