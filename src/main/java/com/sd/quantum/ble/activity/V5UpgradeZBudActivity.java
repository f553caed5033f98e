/*
 * Runs a firmware upgrade screen for an earbud device. It shows version state and release notes,
 * then upgrades either from a locally picked file or from a firmware download whose saved path is
 * handed to ZkUpgrader. initViews binds the views, subscribes a connection listener, registers the
 * file picker, picks deviceType and calls refreshVersionInfo. onUpgradeClick routes both sources
 * into startUpgrade, and upgradeCallback applies progress and results on the UI thread. The
 * upgrading, upgradeDone and filePath fields are shared across these paths, and onDestroy
 * unsubscribes the listener and resets the upgrader.
 */
package com.sd.quantum.ble.activity;

import android.content.Intent;
import android.graphics.Color;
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

import unnamed.AppConfig;
import unnamed.AppConstants;
import unnamed.AppSignatureChecker;
import unnamed.EmptyEarbudListener;
import unnamed.TipDialog;
import unnamed.FileUtils;
import unnamed.LifecycleListener;
import unnamed.EventBus;
import unnamed.LogHelper;
import unnamed.ProgressFormatter;
import unnamed.DownloadResultListener;
import unnamed.SettingsHelper;
import unnamed.DeviceAddress;
import unnamed.StringResolver;
import unnamed.DownloadProgressDialog;
import unnamed.FirmwareDownloader;
import unnamed.ZkUpgrader;

public class V5UpgradeZBudActivity extends BaseActivity {

    public V5UpgradeProgress progressBar;


    public DownloadProgressDialog upgradeController;


    public View updateInfoView;


    public TextView upgradeButton;

    public View progressLayout;
    public TextView progressText;

    public TextView versionText;
    public TextView statusText;

    public TextView infoText;
    public WebView releaseNotesView;

    public TextView versionInfoText;


    public View selectFileButton;

    public ActivityResultLauncher<Intent> fileLauncher;
    public View downloadView;
    public View detailView;

    /**
     * Initial values only; initStrings replaces each message field with a localized resource
     * string during initViews.
     */
    public String failText = "\u56fa\u4ef6\u5347\u7ea7\u5931\u8d25";

    public String latestText = "\u5df2\u662f\u6700\u65b0\u7248\u672c";

    public String successText = "\u5347\u7ea7\u5b8c\u6210";

    public String fileNotFoundText = "\u6587\u4ef6\u4e0d\u5b58\u5728";
    public String emptyFileText = "\u6587\u4ef6\u5185\u5bb9\u4e3a\u7a7a";
    /**
     * True from a successful startUpgrade until a type 4, 3 or 5 event arrives; while it is set,
     * onResume leaves the hint alone.
     */
    public boolean upgrading = false;

    public TextView hintText;
    /**
     * Set once a success event arrives; after that, onUpgradeClick only repeats the success
     * message.
     */
    public boolean upgradeDone = false;

    /**
     * An empty value means no local file is chosen, so onUpgradeClick downloads instead.
     * showFirmwareFile sets it, and an empty picker result clears it.
     */
    public String filePath ="";

    /**
     * Bound to the main looper so connection events from any thread reach hintText on the UI
     * thread. For what 100, obj true (connected) makes the hint INVISIBLE, which keeps its space,
     * and false shows it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                boolean connected = (boolean) msg.obj;
                int visibility = connected ? View.INVISIBLE : View.VISIBLE;
                if (hintText != null) {
                    hintText.setVisibility(visibility);
                }
            }

        }
    };
    /**
     * Stays -1 until initViews sets it to 5 when deviceName contains "(f2hw2)", or to 1 otherwise;
     * onUpgradeClick refuses with a no-device error while it is -1.
     */
    public int deviceType = -1;

    @Override
    public void initViews() {
        super.initViews();
        // Window features must be requested before setContentView, or Android throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        setContentView(R.layout.activity_upgrade);
        window.setStatusBarColor(Color.TRANSPARENT);
        progressBar = findViewById(R.id.progress);
        upgradeButton = findViewById(R.id.btn_upgrade);
        versionInfoText = findViewById(R.id.tv_version);
        releaseNotesView = findViewById(R.id.web_view);
        infoText = findViewById(R.id.tv_file);
        hintText = findViewById(R.id.tv_hint);
        progressText = findViewById(R.id.tv_progress);
        versionText = findViewById(R.id.tv_version_name);
        statusText = findViewById(R.id.tv_status);
        detailView = findViewById(R.id.tv_update_info);
        progressLayout = findViewById(R.id.progress_layout);
        updateInfoView = findViewById(R.id.ll_file);
        downloadView = findViewById(R.id.ll_progress);
        selectFileButton = findViewById(R.id.btn_select_file);


        // Keeps the screen awake whenever either view is visible.
        progressBar.setKeepScreenOn(true);
        releaseNotesView.setKeepScreenOn(true);
        releaseNotesView.setBackgroundColor(getColor(R.color.colorWhite));


        findViewById(R.id.btn_back).setOnClickListener(this);

        upgradeButton.setOnClickListener(this);
        selectFileButton.setOnClickListener(this);
        initStrings();

        // Matched by the unsubscribe in onDestroy; connection starts and stops arrive through
        // statusListener.
        EventBus.getPublicationManager().subscribe(statusListener);

        // The launcher opens V3OtaFileActivity, and its result comes back through onFileSelected.
        fileLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onFileSelected
        );
        // Local file selection is offered only on the preview or beta channel; if these checks
        // throw, the button keeps its layout default visibility.
        try {
            boolean selectable = SettingsHelper.isPreviewChannel(this) || SettingsHelper.isBetaOpened(this);
            selectFileButton.setVisibility(selectable ? View.VISIBLE : View.GONE);
        }catch (Exception e){

        }
        deviceType = AppConfig.deviceName.contains("(f2hw2)") ? 5 : 1;

        // Runs after deviceType is set, because every settings lookup in refreshVersionInfo is
        // keyed by it.
        refreshVersionInfo();
    }

    /**
     * Only RESULT_OK is handled, so a cancel keeps the current filePath. A non-empty OTA_FILE_KEY
     * path switches the screen to that file, and an empty one clears the file and redraws the
     * stored version view.
     */
    private void onFileSelected(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            String path = result.getData().getStringExtra("OTA_FILE_KEY");
            if (!TextUtils.isEmpty(path)) {
                showFirmwareFile(path);
            } else {
                filePath = "";
                refreshVersionInfo();
            }
        }
    }

    @Override
    public void onOtherClick(View view, int id) {
        if (id == R.id.btn_upgrade) {
            onUpgradeClick();
        } else if (id == R.id.btn_select_file) {
            if (fileLauncher != null) {
                fileLauncher.launch(new Intent(this, V3OtaFileActivity.class));
            }
        }
    }

    /**
     * The checks run in order: a device is known, no upgrade is done yet, the firmware is not
     * already latest; then either the local file or a download is used. For example, with beta
     * opened, isLatestVersion returns false, so the upgrade goes on even if the versions match.
     */
    public final void onUpgradeClick() {
        if (deviceType == -1) {
            showMessage(AppConstants.ERROR_NO_DEVICE_CONNECTED, true);
            return;
        }

        if (upgradeDone) {
            showMessage(successText, false);
            return;
        }

        if (isLatestVersion()) return;

        if (!TextUtils.isEmpty(filePath)) {
            startUpgrade(filePath);
        } else {
            // checkDownloadUrl decides on its own whether to tell the user why it refused.
            if (!FirmwareDownloader.checkDownloadUrl(this, deviceType)) return;
            upgradeController = DownloadProgressDialog.show(this);
            // Code 3 feeds percent to the dialog. Code 1 dismisses it and starts the upgrade on
            // the UI thread with the downloaded path, a parameter that shadows the field and
            // leaves it unchanged. Code 2 dismisses it and shows a processing error.
            FirmwareDownloader.download(this, deviceType, new DownloadResultListener() {

                @Override
                public void onResult(int resultCode, int percent, String firmwareName, String filePath) {
                    if (resultCode == 1) {
                        upgradeController.dismiss();
                        runOnUiThread(() -> startUpgrade(filePath));
                    } else if (resultCode == 3) {
                        upgradeController.setProgress(percent);
                    } else if (resultCode == 2) {
                        upgradeController.dismiss();
                        showMessage(AppConstants.ERROR_PROCESSING, true);
                    }
                }
            });

        }

    }

    /**
     * Fills the message fields that showMessage uses in the click, version and callback paths.
     */
    public final void initStrings() {
        getString(R.string.fw_upgrade);
        // 升级失败
        failText = getString(R.string.fw_fail);
        // 已是最新版本
        latestText = getString(R.string.ui_txt_ota_is_last);
        // 升级完成
        successText = getString(R.string.fw_success);
        // 文件不存在
        fileNotFoundText = getString(R.string.ui_txt_desc_file9);
        // 文件内容为空
        emptyFileText = getString(R.string.ui_txt_file_is_null);
        getString(R.string.fw_loading);

    }

    /**
     * Beta and preview channels never count as latest, so the same firmware can be reinstalled.
     * Otherwise the stored device version is compared with AppConfig.deviceName. When it is not
     * newer, latestText is shown as a side effect and true is returned; because refreshVersionInfo
     * calls this too, the message can appear as soon as the screen opens.
     */
    public final boolean isLatestVersion() {
        if (SettingsHelper.isBetaOpened(this)) {
            return false;
        }
        if (SettingsHelper.isPreviewChannel(this)) {
            return false;
        }
        String devVersion =
                SettingsHelper.getFirmwareVersion(this, deviceType);
        if (!AppSignatureChecker.isNewerVersion(AppConfig.deviceName, devVersion)) {
            showMessage(latestText, false);
            return true;
        }
        return false;
    }

    /**
     * Reads the release notes, version and size stored for deviceType. In the latest state the
     * button gets the "no" background and the file, progress, download and detail views are
     * hidden. Otherwise they are shown, except progressLayout, which only startUpgrade reveals.
     */
    public final void refreshVersionInfo() {
        versionText.setText("V." + AppConfig.deviceName);
        String info = SettingsHelper.getFirmwareInfo(this, deviceType);
        String version = SettingsHelper.getFirmwareVersion(this, deviceType);
        String contact = SettingsHelper.getFirmwareSize(this, deviceType);

        // 更新内容
        releaseNotesView.loadDataWithBaseURL("", info, "text/html", "utf-8", "");
        versionInfoText.setText( StringResolver.getString(this,2131756375,"最新版本")+ "：" + version);
        if (isLatestVersion()) {
            // 已是最新版本
            statusText.setText(StringResolver.getString(this,2131756372,"已是最新版本"));
            upgradeButton.setBackgroundResource(R.mipmap.upgrade_btn_bg_no);
            upgradeButton.setText(AppConstants.LABEL_UPGRADE);
            updateInfoView.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            downloadView.setVisibility(View.GONE);
            detailView.setVisibility(View.GONE);
        } else {
            // 当前版本
            statusText.setText(StringResolver.getString(this,2131756373,"当前版本"));
            upgradeButton.setBackgroundResource(R.mipmap.upgrade_btn_bg);
            upgradeButton.setText(getString(R.string.fw_start_upgrade));
            updateInfoView.setVisibility(View.VISIBLE);
            downloadView.setVisibility(View.VISIBLE);
            detailView.setVisibility(View.VISIBLE);
        }
        // The text from getFirmwareSize fills the file info line in both states.
        infoText.setText(contact);
    }

    /**
     * Posted to the UI thread because callers may be off it. The path string itself is loaded into
     * the notes view, and the file name and info replace the version lines.
     */
    public final void showFirmwareFile(String path) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                filePath = path;
                releaseNotesView.loadDataWithBaseURL("", path, "text/html", "utf-8", "");
                versionInfoText.setText(FileUtils.getFileName(path));
                infoText.setText(FileUtils.getFileInfo(path));
                upgradeButton.setBackgroundResource(R.mipmap.upgrade_btn_bg_file);
            }
        });
    }


    /**
     * Synchronized so that overlapping calls from the picker and download paths run one at a time.
     * A missing or zero-length file is rejected before any state changes, so upgrading is set only
     * when the upgrader actually starts.
     */
    public final synchronized void startUpgrade(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            showMessage(fileNotFoundText, false);
            return;
        }
        if (file.length() == 0) {
            showMessage(emptyFileText, false);
            return;
        }
        upgrading = true;
        upgradeButton.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        ZkUpgrader.startUpgrade(filePath, upgradeCallback);
    }

    /**
     * Maps connection start and stop to message 100 with true or false, so the hint is updated on
     * the main thread.
     */
    public LifecycleListener statusListener = new EmptyEarbudListener() {
        @Override
        public void onStart() {
            Message.obtain(handler, 100, true).sendToTarget();
        }

        @Override
        public void onStop() {
            Message.obtain(handler, 100, false).sendToTarget();
        }
    };

    /**
     * Event types: 2 is progress, 4 success, 3 failure, 5 refusal during a call, 228 no device;
     * any other type shows str and logs it. Each is applied on the UI thread.
     */
    public ZkUpgrader.ProgressListener upgradeCallback = new ZkUpgrader.ProgressListener() {
        @Override
        public void onEvent(int type, String str, float progress, byte[] data) {
            // Skips events that arrive before initViews has bound the views.
            if (progressBar == null) return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (type == 2) {
                        progressBar.setProgress(progress);
                        progressText.setText(ProgressFormatter.format(progress));
                    } else if (type == 4) {
                        upgrading = false;
                        upgradeDone = true;
                        showMessage(successText, false);
                        upgradeButton.setVisibility(View.VISIBLE);
                        upgradeButton.setText(successText);
                        progressLayout.setVisibility(View.GONE);
                        TipDialog.show(V5UpgradeZBudActivity.this,
                                getString(R.string.fw_success),
                                new TipDialog.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        // Finishes the screen one second after the success dialog
                                        // closes; this::finishActivity is the listener's own
                                        // private method below.
                                        handler.postDelayed(this::finishActivity, 1000L);
                                    }
                                    private void finishActivity() {
                                        V5UpgradeZBudActivity.this.finish();
                                    }
                                });
                    } else if (type == 3) {
                        upgrading = false;
                        showMessage(failText, false);
                        upgradeButton.setVisibility(View.VISIBLE);
                        progressBar.setProgress(0);
                        progressLayout.setVisibility(View.GONE);
                    } else if (type == 228) {
                        // Only a message is shown here; upgrading and the progress layout stay as
                        // they are.
                        showMessage(AppConstants.ERROR_NO_DEVICE,true);
                    } else if (type == 5) {
                        upgrading = false;
                        showMessage(StringResolver.getString(V5UpgradeZBudActivity.this,2131756566,"通话中禁止升级"),true);
                        upgradeButton.setVisibility(View.VISIBLE);
                        progressBar.setProgress(0);
                        progressLayout.setVisibility(View.GONE);
                    } else {
                        showMessage(str,false);
                        LogHelper.logInfo("ZkUpgradeError:"+str);
                    }
                }
            });
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes before the upgrader reset, so no connection events are queued for this
        // screen after it is gone.
        EventBus.getPublicationManager().unsubscribe(statusListener);
        ZkUpgrader.reset();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On return to the screen, the hint is refreshed from the live connection state through
        // the same handler, unless an upgrade is running.
        boolean connected = DeviceAddress.isConnected();
        if (!upgrading) {
            Message.obtain(handler, 100, connected).sendToTarget();
        }
    }


}
