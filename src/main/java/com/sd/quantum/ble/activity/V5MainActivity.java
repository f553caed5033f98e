/*
 * Hosts the app's four-tab main screen and starts the device connection. initViews builds the
 * views and the four fragments, shows tab 0 and registers the permission launcher. It connects
 * only once location and connect permissions are both granted; otherwise it opens the permission
 * screen and retries from that screen's result. A CONNECTING result starts a 500 ms poller that
 * stops itself once the shared DeviceState leaves that state, then refreshes through
 * resetLastActivity. onResume rechecks the system font scale and offers any pending APK install.
 */
package com.sd.quantum.ble.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.sd.quantum.ble.widget.HandlerLottieView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.ActivityHolder;
import unnamed.AiAssistantGate;
import unnamed.ApkInstaller;
import unnamed.AppConstants;
import unnamed.AppSignatureChecker;
import unnamed.BleConnector;
import unnamed.BluetoothChecks;
import unnamed.ConfigLoader;
import unnamed.ConnectionCallback;
import unnamed.ConnectionCallbackAdapter;
import unnamed.DeviceInitializer;
import unnamed.DeviceState;
import unnamed.DialogHelper;
import unnamed.EarbudMainFragment;
import unnamed.ExitHelper;
import unnamed.FileFragment;
import unnamed.FindFragment;
import unnamed.LocalFileFragment;
import unnamed.LogHelper;
import unnamed.NotificationSetup;
import unnamed.PermissionCallback;
import unnamed.PermissionChecker;
import unnamed.Scheduler;
import unnamed.ServiceStarter;
import unnamed.SettingsHelper;
import unnamed.StringResolver;
import unnamed.TextAnimator;
import unnamed.WindowBackground;

public class V5MainActivity extends BaseActivity {

    /**
     * While false, initViews registers permissionLauncher4 before checkPermissions uses it.
     */
    public boolean launcherRegistered = false;

    // ===== UI =====
    public View rootView;
    public View aiAssistantButton = null;

    public HandlerLottieView tabBudsIcon;
    public HandlerLottieView tabFileIcon;
    public HandlerLottieView tabFindIcon;
    public HandlerLottieView tabMineIcon;

    public TextView tabBudsLabel;
    public TextView tabFileLabel;
    public TextView tabFindLabel;
    public TextView tabMineLabel;

    /**
     * Filled in tab order (buds, file, find, mine), so an index here matches the pages index and
     * the selectTab position; the isEmpty guard stops a second initViews from adding the labels
     * twice.
     */
    public final List<TextView> tabLabels = new ArrayList<>();

    // ===== Fragment =====
    public final List<Fragment> pages = new ArrayList<>();

    // ===== Handler / Executor =====
    public final Handler mainHandler = new Handler(Looper.getMainLooper()) {
    };

    /**
     * Opens the permission screen; its result goes to onPermissionResult.
     */
    public ActivityResultLauncher<Intent> permissionLauncher4;

    /**
     * Receives the result of the update check started in initViews. It always calls
     * resetLastActivity first; then request code 4 closes this screen, codes 5 and 6 each show a
     * fixed message, and any other code does nothing more.
     */
    public final PermissionCallback versionCallback = (requestCode, packageName) -> {
        resetLastActivity(true);
        if (4 == requestCode) {
            finish();
        } else if (5 == requestCode) {
            showMessage(AppConstants.VERSION_CODE_FIVE_MESSAGE, true);
        } else if (6 == requestCode) {
            showMessage(AppConstants.VERSION_CODE_SIX_MESSAGE, true);
        }
    };

    // 是否支持动画效果
    public boolean useAnimation = true;
    /**
     * On CONNECTING it starts the poller and shows the connecting message; any other state
     * schedules resetLastActivity 500 ms later on the main looper.
     */
    public final ConnectionCallback connectionListener = new ConnectionCallbackAdapter() {

        @Override
        public void onResult(DeviceState.Status phoneActiveState, DeviceState.Status deviceState,
                                   int deviceType, String address) {

            if (deviceState == DeviceState.Status.CONNECTING) {
                V5MainActivity.this.startPeriodicCheck();
                showMessage(AppConstants.CONNECTING_MESSAGE, true);
            } else {
                mainHandler.postDelayed(this::resetState, 500L);
            }
        }

        private void resetState() {
            V5MainActivity.this.resetLastActivity(true);
        }
    };

    /**
     * Connects only if both permissions are granted by now; otherwise it returns silently with no
     * prompt.
     */
    private void tryConnect() {
        if (BluetoothChecks.hasLocationPermission(V5MainActivity.this)) {
            if (BluetoothChecks.hasConnectPermission(V5MainActivity.this)) {
                BleConnector.connect(V5MainActivity.this, connectionListener);
            }
        }
    }

    /**
     * Only result code 300 triggers a retry, delayed by 1 s; new Handler() binds to the calling
     * thread's looper, which is the main thread for an activity result callback.
     */
    private void onPermissionResult(ActivityResult result) {
        if (result.getResultCode() == 300) {
            new Handler().postDelayed(this::tryConnect, 1000);
        }
    }

    // ===== Other =====
    public ScheduledExecutorService scheduler = null;

    @Override
    public void initViews() {
        super.initViews();
        supportRequestWindowFeature(1);
        Window window = getWindow();

        setContentView(2131558480);

        // ---------- UI ----------
        rootView = findViewById(2131362276);
        // Built with the AI flag set to true at first; updateWindowBackground later replaces it
        // according to the gate's answer.
        rootView.setBackground(new WindowBackground(this, true));
        tabBudsIcon = findViewById(2131362104);
        tabFileIcon = findViewById(2131362132);
        tabFindIcon = findViewById(2131362135);
        tabMineIcon = findViewById(2131362159);

        tabBudsLabel = findViewById(2131362790);
        tabFileLabel = findViewById(2131362845);
        tabFindLabel = findViewById(2131362857);
        tabMineLabel = findViewById(2131362913);

        aiAssistantButton = findViewById(2131362089);

        // ---------- Tabs ----------
        if (tabLabels.isEmpty()) {
            tabLabels.add(tabBudsLabel);
            tabLabels.add(tabFileLabel);
            tabLabels.add(tabFindLabel);
            tabLabels.add(tabMineLabel);
        }

        // ---------- Pages ----------
        pages.add(new EarbudMainFragment());
        pages.add(new LocalFileFragment());
        pages.add(new FileFragment());
        pages.add(new FindFragment());

        // ---------- Click ----------
        findViewById(2131362281).setOnClickListener(this);
        findViewById(2131362312).setOnClickListener(this);
        findViewById(2131362319).setOnClickListener(this);
        findViewById(2131362346).setOnClickListener(this);
        aiAssistantButton.setOnClickListener(this);

        // ---------- Init ----------
        // 将状态栏设置为透明
        window.setStatusBarColor(Color.TRANSPARENT);

        // Runs after labels, icons and pages exist, because selectTab indexes all three.
        selectTab(0);
        ActivityHolder.setActivity(V5MainActivity.this);

        if (!launcherRegistered) {
            // AndroidX requires result launchers to be registered before the activity is started.
            permissionLauncher4 = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                V5MainActivity.this.onPermissionResult(result);
            });
        }
        // Connects at once only when both permissions are already present; otherwise the
        // connection waits for onPermissionResult.
        if (checkPermissions(permissionLauncher4)) {
            BleConnector.connect(V5MainActivity.this, connectionListener);
        }
        // Its outcome arrives in versionCallback.
        PermissionChecker.create2(this, versionCallback, false).checkUpdate();

        NotificationSetup.warmUpResources(this);

        // 初始化窗口背景
        updateWindowBackground(false);
        // 初始化Earbud数据
        DeviceInitializer.clearEncryptFiles(V5MainActivity.this);
        // 启动服务
        ServiceStarter.saveInBackground(this);

        // 加载自定义参数
        ConfigLoader.load(V5MainActivity.this);

        checkAiAssistantTip();

        try {
            // Clearing the stored package path and resetting the remote version leave
            // promptInstallApk with nothing to offer until new values are stored.
            SettingsHelper.setUpgradePkgPath(V5MainActivity.this, "");
            SettingsHelper.setRemotePkgVersion(V5MainActivity.this, "0.0.0");
        } catch (Exception ignored) {
        }

        checkFontScale();

    }

    /**
     * Location is checked first, and connect only if location passed. For the first missing
     * permission whose recorded state isn't 1, it opens the permission screen and returns false.
     * When that state is 1 it instead shows the matching tip as an error and returns false. It
     * returns true only when both are granted.
     */
    public boolean checkPermissions(ActivityResultLauncher<Intent> launcher) {
        boolean hasPermission = true;
        String permissionTip = getString(2131755050);
        // 检测权限
        if (!BluetoothChecks.hasLocationPermission(V5MainActivity.this)) {
            if (BluetoothChecks.getPermissionState("BLUETOOTH_LOCATION") != 1) {
                Intent intent = new Intent(V5MainActivity.this, V2PermissionActivity.class)
                        .putExtra("PERMISSION_TYPE", "BLUETOOTH_LOCATION");

                launcher.launch(intent);
                return false;
            }
            hasPermission = false;
            permissionTip = getString(2131755053);
        }
        if (hasPermission) {
            if (!BluetoothChecks.hasConnectPermission(V5MainActivity.this)) {
                if (BluetoothChecks.getPermissionState("BLUETOOTH_CONNECT") != 1) {
                    Intent intent = new Intent(V5MainActivity.this, V2PermissionActivity.class)
                            .putExtra("PERMISSION_TYPE", "BLUETOOTH_CONNECT");
                    launcher.launch(intent);
                    return false;
                }
                hasPermission = false;
                permissionTip = getString(2131755051);
            }
        }

        if (!hasPermission) {
            showError(permissionTip);
            return false;
        }
        return true;
    }

    /**
     * 定时检查连接状态
     */
    public final void startPeriodicCheck() {
        // 停止已存在的执行器
        stopScheduler();
        // 创建新的执行器
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // 每500ms检查一次状态
        scheduler.scheduleAtFixedRate(this::checkConnectionState,
                500L, 500L, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs on the executor thread. Once DeviceState leaves CONNECTING, the task shuts down its own
     * executor and asks Scheduler to run refreshStatus 500 ms later.
     */
    private void checkConnectionState() {
        DeviceState.Status currentState = DeviceState.state.get();

        // 状态不再是CONNECTING时，停止执行器并刷新
        if (currentState != DeviceState.Status.CONNECTING) {
            stopScheduler();
            Scheduler.scheduleDelayed(500, this::refreshStatus);
        }
    }

    private void refreshStatus() {
        resetLastActivity(true);
    }

    public final void stopScheduler() {
        // 中断定时任务
        ScheduledExecutorService service = scheduler;
        if (service != null) {
            service.shutdownNow();
            scheduler = null;
        }
    }

    @Override
    public void onOtherClick(View view, int id) {

        // The four tab containers map to positions 0–3; the AI button opens the assistant screen
        // with an enter transition; other ids are ignored.
        if (id == 2131362089) {
            startActivity(new Intent(V5MainActivity.this, V5AiAssistantActivity.class));
            overridePendingTransition(2130771980, 0);

        } else if (id == 2131362281) {
            selectTab(0);

        } else if (id == 2131362312) {
            selectTab(1);

        } else if (id == 2131362319) {
            selectTab(2);

        } else if (id == 2131362346) {
            selectTab(3);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands off to ExitHelper.exitApp, tagged with this class's name.
        ExitHelper.exitApp(this, "V5MainActivity");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, so a change made in system settings while the app was in the
        // background is caught.
        checkFontScale();

        promptInstallApk();
    }

    // 检查字体大小是否已更改
    public final void checkFontScale() {
        // Reads the system-wide configuration rather than this activity's resources.
        Configuration configuration = Resources.getSystem().getConfiguration();

        float lastFontScale = SettingsHelper.getLastFontScale(this);
        // Stores the new scale before comparing. A stored 0 counts as no previous reading. For
        // example, stored 1.0 and current 1.15: 1.15 is saved and the prompt shows after 1 s; the
        // next resume sees 1.15 on both sides and stays quiet.
        SettingsHelper.setLastFontScale(this, configuration.fontScale);
        if (lastFontScale != 0 && lastFontScale != configuration.fontScale) {
            mainHandler.postDelayed(this::showReconnectPrompt, 1000);
            LogHelper.logWarn("V5MainActivity:检测到手机系统字体大小改变");
        }
    }

    private void showReconnectPrompt() {
        String message = StringResolver.resolve(
                V5MainActivity.this, 2131756567, "请重新连接耳机");
        showMessage(message, false);
    }

    // 安装本地apk文件操作
    public final void promptInstallApk() {
        // Shows the dialog only if the stored remote version is newer than the installed version
        // name, a path is stored and the file exists; confirming starts the install, and install
        // errors are ignored.
        String pkgVersion = SettingsHelper.getRemotePkgVersion(V5MainActivity.this);
        String pkgPath = SettingsHelper.getUpgradePkgPath(V5MainActivity.this);

        if (!AppSignatureChecker.isNewerVersion(AppSignatureChecker.getVersionName(V5MainActivity.this), pkgVersion)) {
            return;
        }
        if (TextUtils.isEmpty(pkgPath)) {
            return;
        }
        File apk = new File(pkgPath);
        if (!apk.exists()) {
            return;
        }
        DialogHelper.showMessageDialog(this, getString(2131756195), new DialogHelper.ConfirmListener() {
            @Override
            public void onConfirm() {
                try {
                    ApkInstaller.install(V5MainActivity.this, apk, "");
                } catch (Exception e) {
                }
            }
        });
    }

    // 检测是否有需要开启的AI助手
    public final void checkAiAssistantTip() {
        // The gate's answer controls both the AI button's visibility and the background variant.
        AiAssistantGate.check(V5MainActivity.this, "ai_assistant",
                enabled -> updateWindowBackground(enabled));
    }

    /**
     * Hides the whole root view while LocalFileFragment is in edit mode and shows it again
     * afterwards; the null check covers calls made before rootView is set.
     */
    public final LocalFileFragment.ModeListener modeListener = new LocalFileFragment.ModeListener() {
        @Override
        public void onModeChanged(boolean isEditMode) {
            if (rootView != null) {
                rootView.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
            }
        }
    };

    public LocalFileFragment.ModeListener getModeListener() {
        return modeListener;
    }

    /**
     * Styles are updated before the fragment is swapped.
     */
    public final void selectTab(int pos) {
        updateTabStyles(pos);
        showFragment(pos);
    }

    /**
     * Every label is reset to grey and every icon to its default image first, so only the chosen
     * tab ends up highlighted; with animation on, the label colour is animated in updateTabIcon
     * instead of being set here.
     */
    public final void updateTabStyles(int pos) {
        for (TextView tv : tabLabels) {
            tv.setTextColor(0xFF8C8C8C);
        }
        if (!useAnimation) {
            tabLabels.get(pos).setTextColor(0xFF006CFF);
        }

        tabBudsIcon.setImageResource(2131231366);
        tabFileIcon.setImageResource(2131231368);
        tabFindIcon.setImageResource(2131231370);
        tabMineIcon.setImageResource(2131231372);

        switch (pos) {
            case 0:
                updateTabIcon(tabBudsIcon, tabBudsLabel, "animator/animate_bottom_buds.json", 2131231365);
                break;
            case 1:
                updateTabIcon(tabFileIcon, tabFileLabel, "animator/animate_bottom_file.json", 2131231367);
                break;
            case 2:
                updateTabIcon(tabFindIcon, tabFindLabel, "animator/animate_bottom_find.json", 2131231369);
                break;
            case 3:
                updateTabIcon(tabMineIcon, tabMineLabel, "animator/animate_bottom_mine.json", 2131231371);
                break;
        }
    }

    /**
     * With animation, it plays the tab's Lottie asset and fades the label from grey to blue over
     * 300 ms; without it, it shows the given static icon, and the label was already coloured by
     * updateTabStyles.
     */
    public final void updateTabIcon(HandlerLottieView lottie, TextView label,
                                    String lottiePath, int normalIcon) {

        if (useAnimation) {
            // 动画版本
            lottie.setAnimation(lottiePath);
            HandlerLottieView.applyConfig(lottie, 1.0f, 300, false);
            TextAnimator.animateTextColor(label, 0xFF8C8C8C, 0xFF006CFF, 300L);
        } else {
            // 普通版本
            lottie.setImageResource(normalIcon);
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public void showFragment(int pos) {
        // Replaces the container's content with the stored instance, so the same four fragments
        // are reused on every switch; commit() schedules the transaction rather than running it at
        // once.
        Fragment fragment = pages.get(pos);
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(2131362019, fragment);
            transaction.commit();
        }
    }

    // 更新窗口背景
    public final void updateWindowBackground(boolean showAiAssistant) {
        // Does nothing until aiAssistantButton has been found, which initViews does before its
        // first call here.
        if (aiAssistantButton != null) {
            // The visibility and background changes go through runOnUiThread because the
            // AiAssistantGate callback may run off the main thread.
            runOnUiThread(() -> setAiButtonVisible(showAiAssistant));
            runOnUiThread(() -> rootView.setBackground(new WindowBackground(V5MainActivity.this, showAiAssistant)));
        }
    }

    private void setAiButtonVisible(boolean visible) {
        aiAssistantButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
