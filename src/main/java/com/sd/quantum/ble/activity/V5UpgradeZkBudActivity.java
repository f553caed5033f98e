/*
 * Runs a firmware upgrade for an earbud and shows its progress. startUpgrade stops if the upgrade
 * is already done or the stored version is not newer, then uses the file chosen through
 * V3OtaFileActivity or downloads one, and beginUpgrade checks that file before handing it to
 * ZkUpgrader. progressCallback then drives the progress bar, button and dialogs. The flags
 * upgrading and upgradeDone and the field filePath are shared by these steps. Every view change
 * goes through runOnUiThread or through handler, which runs on the main looper, and the
 * subscription made in initView is removed in onDestroy.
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
import unnamed.AppSignatureChecker;
import unnamed.DeviceAddress;
import unnamed.DownloadProgressDialog;
import unnamed.TipDialog;
import unnamed.LogHelper;
import unnamed.FirmwareDownloader;
import unnamed.DownloadResultListener;
import unnamed.FileUtils;
import unnamed.MessageIds;
import unnamed.ZkUpgrader;
import unnamed.StringResolver;
import unnamed.LifecycleListener;
import unnamed.EmptyEarbudListener;
import unnamed.EventBus;
import unnamed.SettingsHelper;

public class V5UpgradeZkBudActivity extends BaseActivity
{

    public V5UpgradeProgress progressBar;
    public TextView actionButton;
    public TextView versionView;
    public WebView webView;
    public TextView infoView;
    public TextView statusView;
    public View fileSelectButton;

    /**
     * Set only while ZkUpgrader is working; onResume checks it and leaves the status view alone
     * during an upgrade.
     */
    public boolean upgrading = false;
    /**
     * Default texts; initTexts replaces each of them with a string resource.
     */
    public String failMessage = "固件升级失败";
    public String latestMessage = "已是最新版本";
    public String successMessage = "升级完成";
    public String notFoundMessage = "文件不存在";
    public String emptyMessage = "文件内容为空";


    public DownloadProgressDialog otaHelper;
    /**
     * Once true, startUpgrade only repeats the success message, so this activity instance never
     * starts a second upgrade.
     */
    public boolean upgradeDone = false;
    /**
     * Empty means no local file was chosen, so startUpgrade downloads one. A non-empty value is
     * passed straight to beginUpgrade.
     */
    public String filePath = "";
    public ActivityResultLauncher<Intent> fileLauncher;

    @Override
    public void onViewClick(View view, int id)
    {
        if (id == R.id.u) {
            startUpgrade();
        } else if (id == R.id.i) {
            Intent intent = new Intent(V5UpgradeZkBudActivity.this, V3OtaFileActivity.class);
            if (fileLauncher != null) {
                fileLauncher.launch(intent);
            }
        }
    }

    public final void startUpgrade()
    {
        // Checked before the version check, so after a success the user sees the success message
        // and not the latest-version one.
        if (upgradeDone) {
            showMessage(successMessage, false);
            return;
        }
        if (isLatestVersion())
            return;
        // With no chosen file, the file is downloaded (FirmwareDownloader). Result 1 means it is
        // ready, 3 carries download progress and 2 is a failure. Any other code is ignored, and
        // the dialog stays open.
        if (TextUtils.isEmpty(filePath)) {
            otaHelper = DownloadProgressDialog.show(V5UpgradeZkBudActivity.this);
            FirmwareDownloader.download(this, 1, new DownloadResultListener()
            {
                @Override
                public void onResult(int resultCode, int progress, String fileName, String filePath)
                {
                    if (resultCode == 1) {
                        otaHelper.dismiss();
                        // beginUpgrade changes views, so it is posted to the UI thread. The
                        // callback's own filePath parameter hides the field, so the downloaded
                        // path is used only for this run and the field stays empty, and the next
                        // start downloads again.
                        runOnUiThread(() -> {
                            beginUpgrade(filePath);
                        });
                    } else if (resultCode == 3) {
                        otaHelper.setProgress(progress);
                    } else if (resultCode == 2) {
                        otaHelper.dismiss();
                        showMessage(MessageIds.DEVICE_NOT_READY, true);
                    }
                }
            });
        } else {
            beginUpgrade(filePath);
        }

    }

    public final void initTexts()
    {
        getString(2131756293);
        failMessage = getString(R.string.bn);
        latestMessage = getString(R.string.al);
        successMessage = getString(R.string.f8);
        notFoundMessage = getString(R.string.du);
        emptyMessage = getString(R.string.di);
        getString(2131756296);
    }

    /**
     * Returns false at once in developer mode, so there the version check never blocks an
     * upgrade. Otherwise it returns true, and shows the message, unless the stored version is newer
     * than the earbuds' (as V5UpgradeZBudActivity decides).
     */
    public final boolean isLatestVersion()
    {
        // isBetaOpened is also the check that shows fileSelectButton in initView.
        if (SettingsHelper.isBetaOpened(V5UpgradeZkBudActivity.this))
            return false;
        String version = SettingsHelper.getFirmwareVersion(V5UpgradeZkBudActivity.this, 1);
        if (AppSignatureChecker.isNewerVersion(AppConfig.deviceName, version))
            return false;
        showMessage(latestMessage, false);
        return true;
    }

    @Override
    public void initView()
    {
        super.initView();
        // Feature 1 is the platform's FEATURE_NO_TITLE; a window feature has to be requested
        // before setContentView, which comes next.
        supportRequestWindowFeature(1);
        Window window = this.getWindow();
        setContentView(R.layout.f);
        window.setStatusBarColor(Color.TRANSPARENT);
        progressBar = findViewById(R.id.gq);
        actionButton = findViewById(R.id.u);
        versionView = findViewById(R.id.hf);
        webView = findViewById(R.id.he);
        infoView = findViewById(R.id.t);
        statusView = findViewById(R.id.cs);
        findViewById(R.id.ag);
        fileSelectButton = findViewById(R.id.i);

        progressBar.setKeepScreenOn(true);
        webView.setKeepScreenOn(true);

        // The activity itself is the click listener, and onViewClick sorts the clicks by view id.
        // No branch there handles R.id.cl.
        findViewById(R.id.cl).setOnClickListener(this);
        actionButton.setOnClickListener(this);
        fileSelectButton.setOnClickListener(this);
        initTexts();

        // The listener is added here and removed in onDestroy.
        EventBus.getPublicationManager().subscribe(statusListener);
        refreshInfo();
        // The platform only allows registration before the activity is STARTED, so initView has to
        // keep running early in the lifecycle.
        fileLauncher = this.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onFileResult
        );
        // If the check throws, the button keeps the visibility set in the layout.
        try {
            boolean logined = SettingsHelper.isBetaOpened(V5UpgradeZkBudActivity.this);
            fileSelectButton.setVisibility(logined ? View.VISIBLE : View.GONE);
        } catch (Exception ignored) {
        }
    }

    /**
     * A result that is not OK is ignored. An OK result with no content clears filePath, so the
     * next start goes back to the download.
     */
    private void onFileResult(ActivityResult result)
    {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            // The extra is read only after RESULT_OK, and a null string counts as empty.
            String content = data.getStringExtra("OTA_FILE_KEY");
            if (!TextUtils.isEmpty(content)) {
                // The returned string is stored as filePath, so the next startUpgrade skips the
                // download and passes this string to beginUpgrade as a path.
                showFileContent(content);
            } else {
                filePath = "";
                refreshInfo();
            }
        }
    }

    public final void showFileContent(String content)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The same string is used as the upgrade path, as the HTML loaded into webView,
                // and as input to the file name and info helpers.
                filePath = content;
                webView.loadDataWithBaseURL("", content, "text/html", "utf-8", "");
                versionView.setText(FileUtils.getFileName(content));
                infoView.setText(FileUtils.getFileInfo(content));
                actionButton.setBackgroundResource(R.drawable.br);
            }
        });
    }

    public final void refreshInfo()
    {
        String html = SettingsHelper.getFirmwareInfo(V5UpgradeZkBudActivity.this, 1);
        String version = SettingsHelper.getFirmwareVersion(V5UpgradeZkBudActivity.this, 1);
        String updateDate = SettingsHelper.getFirmwareSize(V5UpgradeZkBudActivity.this, 1);
        webView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
        versionView.setText(MessageIds.CURRENT_VERSION_PREFIX + version);
        // isLatestVersion also shows latestMessage as a side effect, so each refresh, including
        // the one in initView, can show that message. In developer mode it returns false, and the
        // button stays in the upgrade style.
        if (isLatestVersion()) {
            versionView.setText(MessageIds.LATEST_VERSION_LABEL + version);
            actionButton.setBackgroundResource(R.drawable.dq);
            actionButton.setText(MessageIds.LATEST_VERSION_LABEL);
        } else {
            actionButton.setBackgroundResource(R.drawable.br);
            actionButton.setText(getString(R.string.ev));
        }
        infoView.setText(updateDate);

    }

    public final void beginUpgrade(String path)
    {
        // Locks on the activity so that two start requests cannot both pass the file checks and
        // launch ZkUpgrader at the same time.
        synchronized (V5UpgradeZkBudActivity.this) {
            File firm = new File(path);
            // A missing file and an empty file each show their own message and leave the button
            // and flags as they were, so the user can start again.
            if (!firm.exists()) {
                showMessage(notFoundMessage, false);

            } else if (firm.length() == 0) {
                showMessage(emptyMessage, false);

            } else {

                // The button is hidden while ZkUpgrader runs and comes back only on a type 4, 3 or
                // 5 event in progressCallback.
                upgrading = true;
                actionButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                ZkUpgrader.startUpgrade(path, progressCallback);
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unsubscribed so that statusListener no longer posts to handler after the activity is
        // gone.
        EventBus.getPublicationManager().unsubscribe(statusListener);
        ZkUpgrader.reset();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Read on every resume but sent only when no upgrade is running, so the status view does
        // not change in the middle of an upgrade.
        boolean running = DeviceAddress.isConnected();
        if (!upgrading) {
            Message.obtain(handler, 100, running).sendToTarget();
        }
    }

    // Message 100 hides the status view while the state is active and shows it otherwise
    public final Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.what == 100) {
                boolean connected = (boolean) msg.obj;
                // INVISIBLE keeps the view's layout space. For example, msg.obj true hides the
                // view, and false shows it.
                int state = connected ? View.INVISIBLE : View.VISIBLE;
                if (statusView != null) {
                    statusView.setVisibility(state);
                }
            }
        }
    };

    public LifecycleListener statusListener = new EmptyEarbudListener()
    {
        @Override
        public void onStart()
        {
            // onStart posts true, which hides statusView, and onStop posts false, which shows it.
            // Going through the main-looper handler keeps the view change on the UI thread
            // whatever thread calls the listener.
            Message msg = Message.obtain(handler, 100, true);
            msg.sendToTarget();
        }

        @Override
        public void onStop()
        {
            Message msg = Message.obtain(handler, 100, false);
            msg.sendToTarget();
        }
    };

    public ZkUpgrader.ProgressListener progressCallback = new ZkUpgrader.ProgressListener()
    {
        @Override
        public void onEvent(int type, String info, float progress, byte[] data)
        {
            // Events that arrive before initView has found progressBar are dropped. Every other
            // event is handled on the UI thread.
            if (progressBar != null) {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Type 2 carries progress. Types 4, 3 and 5 end the run, 228 only shows a
                        // message, and any other type shows info and logs it.
                        if (type == 2) {
                            progressBar.setProgress(progress);
                        } else if (type == 4) {
                            upgrading = false;
                            // Setting this makes any later startUpgrade just repeat the success
                            // message.
                            upgradeDone = true;
                            showMessage(successMessage, false);
                            actionButton.setVisibility(View.VISIBLE);
                            actionButton.setText(successMessage);
                            progressBar.setVisibility(View.GONE);
                            TipDialog.show(V5UpgradeZkBudActivity.this, getString(R.string.f8), new TipDialog.OnDismissListener()
                            {
                                private void finishActivity()
                                {
                                    finish();
                                }

                                @Override
                                public void onDismiss()
                                {
                                    // Closing the tip dialog finishes the activity 1000 ms later
                                    // through handler, which runs on the main looper.
                                    handler.postDelayed(() -> finishActivity(), 1000);
                                }
                            });


                        } else if (type == 3) {

                            // On failure upgradeDone stays false and the bar is reset to 0, so the
                            // user can press the button and try again.
                            upgrading = false;
                            showMessage(failMessage, false);
                            actionButton.setVisibility(View.VISIBLE);
                            progressBar.setProgress(0);
                            progressBar.setVisibility(View.GONE);

                        } else if (type == 228) {
                            showMessage(MessageIds.UPGRADE_UNAVAILABLE, true);

                        } else if (type == 5) {
                            // Ends the run the same way as type 3, but shows a message from the
                            // string resource, with a built-in fallback text.
                            upgrading = false;
                            showMessage(StringResolver.getString(V5UpgradeZkBudActivity.this, 2131756588, "通话中禁止升级"), true);
                            actionButton.setVisibility(View.VISIBLE);
                            progressBar.setProgress(0);
                            progressBar.setVisibility(View.GONE);
                        } else {
                            showMessage(info, false);
                            // Every unrecognised event is logged with its info text, including
                            // intermediate ones that are not errors.
                            LogHelper.logError("ZkUpgradeError:" + info);
                        }
                    }
                });

            }
        }
    };

}
