/*
 * Runs the app's main screen: four bottom tabs that swap fragments into one container, a side
 * drawer of links, and the flows that bind a connected BLE earbud to the user's account.
 * Connection and login events arrive through bleConnectionListener, loginListener and
 * appStateListener, and the earbud's command replies arrive in bleCommandCallback. A command 31
 * reply carries the earbud's account, which is sent to CardAuthApi.autoBind. The server code then
 * marks the process as bound, shows the bound-elsewhere dialog, or rebinds through bindAccount.
 * Much state lives in static fields of other classes (BleGattClient.targetAddress, BleDeviceState,
 * AppConfig), and background callbacks reach views through runOnUiThread or mainHandler.
 */
package com.sd.quantum.ble.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.ScanCodeActivity;
import com.sd.quantum.ble.R;
import com.sd.quantum.ble.model.AutoBindRequest;
import com.sd.quantum.ble.modelv.corpus.CorpusRespData;
import com.sd.quantum.ble.service.ClipboardService;
import com.sd.quantum.ble.sm2.ByteUtil;
import com.sd.quantum.ble.table.LocalConnectedDevice;
import com.sd.quantum.ble.table.LocalCorpusType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.litepal.LitePal;

import unnamed.ActivityHolder;
import unnamed.AiAssistantGate;
import unnamed.ApkInstaller;
import unnamed.AppConfig;
import unnamed.AppConstants;
import unnamed.AppSignatureChecker;
import unnamed.BleConnector;
import unnamed.BleDeviceState;
import unnamed.BleFragment;
import unnamed.BleGattClient;
import unnamed.BluetoothChecks;
import unnamed.BluetoothDeviceManager;
import unnamed.ByteUtils;
import unnamed.CardAuthApi;
import unnamed.CardController;
import unnamed.ConfigCallback;
import unnamed.ConfirmDialog;
import unnamed.ConnectionCallback;
import unnamed.ConnectionCallbackAdapter;
import unnamed.ConnectionStatus;
import unnamed.CorpusSync;
import unnamed.DeviceInfoStore;
import unnamed.DeviceManager;
import unnamed.DeviceState;
import unnamed.DialogHelper;
import unnamed.EarbudMainFragment;
import unnamed.EmptyEarbudListener;
import unnamed.ErrorMessages;
import unnamed.CardBindErrorMessages;
import unnamed.FileFragment;
import unnamed.FindFragment;
import unnamed.GattEventListener;
import unnamed.LifecycleListener;
import unnamed.LoadingDialogHelper;
import unnamed.LocalFileFragment;
import unnamed.LogHelper;
import unnamed.LoginState;
import unnamed.SettingsHelper;
import unnamed.FirmwareVersionHelper;
import unnamed.EventBus;
import unnamed.NetworkUtils;
import unnamed.NoOpScanCallback;
import unnamed.NotificationSetup;
import unnamed.PermissionCallback;
import unnamed.PermissionChecker;
import unnamed.PermissionUtil;
import unnamed.RandomUtil;
import unnamed.ScreenUtils;
import unnamed.Scheduler;
import unnamed.ServiceStarter;
import unnamed.TextFormatter;

public class V3MainActivity extends BaseActivity {
    /**
     * The four tab fragments are built once in initViews and reused; showFragment puts one of them
     * into the container by index 0 to 3, and before initViews all four are null.
     */
    public EarbudMainFragment firstPageFragment = null;
    public LocalFileFragment secondPageFragment = null;
    public FileFragment thirdPageFragment = null;

    public FindFragment fourthPageFragment = null;

    /**
     * ARGB ints with an 0xFF alpha byte, so both colors are fully opaque; updateTabStyles paints
     * every label with normalTabColor and then the chosen one with selectedTabColor.
     */
    public int selectedTabColor = 0xFF006EFE;
    public int normalTabColor = 0xFF999999;

    /**
     * Index i must match tab i, because selectTab and updateTabStyles use the same index for
     * labels, icons and fragments; initViews fills the list only when it is empty, so a second
     * call does not add duplicates.
     */
    public List<TextView> tabLabels = new ArrayList<>();

    /**
     * Reassigned each time showDeviceInfoDialog inflates its layout, so it points at the input of
     * the latest dialog; it stays null until that dialog has been shown once.
     */
    public EditText serialInput;
    /**
     * Chinese defaults that stay in use until loadLocalizedStrings replaces them with resource
     * strings.
     */
    public String emptySerialMessage = "串号不能为空";
    public String deviceSerialPrefix = "该耳机的串号：";
    public String boundOtherPhonePrefix = "已绑定其他手机号：";
    /**
     * Needs resources to be readable, so it runs from initViews and not from a field initializer.
     */
    public final void loadLocalizedStrings() {
        emptySerialMessage = getString(R.string.serial_empty);
        getString(R.string.status_already_bound);
        deviceSerialPrefix = getString(R.string.device_serial_prefix);
        boundOtherPhonePrefix = getString(R.string.bound_other_phone_prefix);
        exitConfirmText = getString(R.string.confirm_exit);
    }

    public LinearLayout drawerContent =null;//  每页面中的侧边框内容
    public View slideView=null;//  侧边栏内容
    public DrawerLayout drawerLayout;

    public View panelFirst;
    public View panelSecond;

    public TextView tabLabel1;
    public TextView tabLabel3;

    /**
     * Static, so it is shared by every instance; onResume sets it and onPause clears it, and
     * reconnectLastDevice shows its not-connected toast only while it is true.
     */
    public static boolean activityVisible;
    public ImageView tabIcon1;
    public ImageView tabIcon3;

    public View panelThird;
    public ImageView tabIcon2;
    public ImageView tabIcon0;
    public TextView tabLabel2;

    public TextView tabLabel0;
    public TextView versionText;

    public View floatingButton;

    public ActivityResultLauncher<Intent> scanResultLauncher = null;             //扫描二维码页面返回回调
    /**
     * Registered in initViews only when no device was found at startup; otherwise it stays null
     * when it is passed to checkBluetoothPermissions.
     */
    public ActivityResultLauncher<Intent> bindResultLauncher;


    /**
     * Filled from command 31 replies and read again in checkDeviceVersion, so a reconnect to the
     * same address can run auto-bind without asking the earbud again; showBoundDeviceDialog
     * removes the entry.
     */
    public Map<String, String> accountByMac = new HashMap<>();//当前已经连接设备的macAddress
    public String boundAccount = "";//  目前连接设备的绑定账号

    public String exitConfirmText = "确定退出吗";

    //版本升级的回调
    public PermissionCallback upgradeCallback = new PermissionCallback() {
        // Every error first dismisses loading; code 4 finishes the activity, codes 5 and 6 show
        // the version-error or download-failed toast, and any other code only dismisses.
        @Override
        public void onError(int code, String message) {
            dismissLoading(true);
            if ( 4 == code) {
                finish();
            } else if ( 5 == code) {
                showToast(AppConstants.VERSION_ERROR, true);
            } else if  ( 6 == code) {
                showToast(AppConstants.DOWNLOAD_FAILED, true);
            }
        }
    };
    /**
     * Also set by loginListener and appStateListener, and computed in initViews from the current
     * device.
     */
    public boolean loggedIn = false;//  是否登录的标识符
    //登录的回调
    public GattEventListener loginListener=new NoOpScanCallback() {

        // After a login it schedules navigateHome 500 ms later; panelFirst and panelSecond are
        // hidden while logged in and shown otherwise.
        @Override
        public void onConnectionChanged(boolean loggedIn) {
            //更新登录的标识符
            V3MainActivity.this.loggedIn=loggedIn;
            dismissLoading(true);
            if ( loggedIn) {
                Scheduler.scheduleDelayed(500, () -> navigateHome());
            }
            setPanelsVisibilityOnUi( loggedIn ? View.GONE : View.VISIBLE);
        }
    };
    /**
     * onStart marks the user as logged in and shows the panels; onStop clears loggedIn, closes
     * both loading dialogs and empties AppConfig.deviceAddress, which makes checkDeviceVersion
     * return early until the address is set again.
     */
    public LifecycleListener appStateListener = new EmptyEarbudListener() {

        @Override
        public void onStart() {
            loggedIn=true;
            setPanelsVisibilityOnUi(View.VISIBLE);

        }

        @Override
        public void onStop() {
            dismissLoading(true);
            loggedIn=false;
            LoadingDialogHelper.dismissLoadingDialog();
            AppConfig.deviceAddress="";
        }

    };

    /**
     * Replaced on each startBindCheck call; the Handler keeps earlier tasks posted, and those act
     * only while pendingBindCheck is still true.
     */
    public Runnable bindCheckTask = null;
    /**
     * Bound to the main looper, so every task posted here runs on the UI thread whichever thread
     * posts it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    //手动连接耳机的回调
    public final ConnectionCallback  bleConnectionListener = new ConnectionCallbackAdapter() {
        // A move to CONNECTING starts 500 ms polling and shows a toast; any other new state
        // dismisses the loading overlay 500 ms later on the main thread.
        @Override
        public void onResult(DeviceState.Status oldState, DeviceState.Status newState, int code, String message) {
            if(newState== DeviceState.Status.CONNECTING){
                startBlePolling();
                showToast(AppConstants.CONNECTING_TIP, true);
            }else{
                //更新当前的ui

                mainHandler.postDelayed(() -> refresh(), 500);
            }
        }

        private void refresh( ){
            dismissLoading(true);//取消蓝牙连接的遮罩布局
        }


    };
    /**
     * True from startConnectTimeout until the next command reply; onConnectTimeout shows its toast
     * only while it is still true.
     */
    public boolean connecting=false;
    public Runnable connectTimeoutTask = null;

    /**
     * Starts CardController only while LoadingDialogHelper.done is false; handleAppMode schedules
     * it 300 ms after showing the loading dialog.
     */
    public static void initBleScanning() {
        if (!LoadingDialogHelper.done) {
            CardController.start();
        }
    }
    /**
     * Set by startBindCheck and cleared by any command 31 reply; if it is still set when the 2.5 s
     * task runs, the loading overlay is dismissed.
     */
    public boolean pendingBindCheck = false;
    /**
     * Owned by startBlePolling and stopBlePolling; startBlePolling shuts down the previous
     * executor first, so at most one poller is live.
     */
    public ScheduledExecutorService pollExecutor = null;
    /**
     * Every reply first clears connecting, cancels the pending connect timeout and dismisses
     * loading, then branches on the command: 29 and 30 report a write and a release, and 31
     * returns the earbud's stored account.
     */
    public ConfigCallback bleCommandCallback = new ConfigCallback() {
        @Override
        public void onChunk(int command, int result, byte[] data) {

            new StringBuilder().append("command111:").append(command).append("      result:").append(result)
                    .append("      data:").append(ByteUtil.bytes2HexString(data));
            // Any reply counts as the earbud's answer, so the 2.5 s connect timeout posted by
            // startConnectTimeout must not fire afterwards.
            connecting = false;
            mainHandler.removeCallbacks(connectTimeoutTask);
            dismissLoading(true);
            if (command == 29) {
                // Result 1 means success; any other result is turned into text by
                // ErrorMessages.formatErrorMessage.
                final String messageUpdateYC = result == 1 ? AppConstants.UPGRADE_SUCCESS : ErrorMessages.formatErrorMessage(result);
                showToast(messageUpdateYC, true);
                if (result == 1) {
                    setAutoBindEnabled(true);
                }
            } else if (command == 30) {


                //解绑
                if (result == 1) {
                    setAutoBindEnabled(false);
                    // The reply may arrive off the main thread, so the serial dialog is built
                    // through runOnUiThread.
                    runOnUiThread(() -> showInfoDialog());
                } else {
                    final   String messageNoteYC = ErrorMessages.formatErrorMessage(result);
                    showToast(messageNoteYC, true);
                }
            } else if (command == 31) {

                    // Any command 31 reply, success or failure, turns the pending bind-check
                    // timeout into a no-op.
                    pendingBindCheck = false;
                    // On result 1 the whole payload, from offset 0 to data.length, is read as the
                    // account string and stored in boundAccount, BleDeviceState.deviceNumber and
                    // accountByMac.
                    if (result == 1) {
                        /**  开始绑定*/
                        //获取耳机中的绑定账号
                        boundAccount = ByteUtils.readString(data, 0, data.length);

                        BleDeviceState.deviceNumber=boundAccount;

                        // Keyed by the current target address; checkDeviceVersion reads it back
                        // for the same address.
                        accountByMac.put(BleGattClient.targetAddress,boundAccount);//记录Mac地址与绑定账号的映射关系

                        String token = SettingsHelper.getAccountToken(V3MainActivity.this);

                        //开始绑定流程，首先判断网络可用不可用
                        if (NetworkUtils.isConnected(V3MainActivity.this)) {
                            // Without a network only a toast is shown and the bound flag is left
                            // as it was; otherwise a fresh 10-character random string goes with
                            // the token and account, and the answer reaches ycBindCallback.
                            CardAuthApi.autoBind(new AutoBindRequest(RandomUtil.randomString(10), token, boundAccount), ycBindCallback);
                        } else {
                            showToast(AppConstants.FIRMWARE_NOT_READY, true);
                        }
                    } else {
                        new StringBuilder().append("Error:").append(ErrorMessages.formatErrorMessage(result));
                        // Only result 162 clears auto-bind and reopens the serial dialog; other
                        // failures change nothing here beyond the log line below.
                        if (result == 162) {
                            setAutoBindEnabled(false);
                            runOnUiThread(() -> showInfoDialogLater());
                        }
                    }

            }

            // Logged for every command, including commands the branches above do not handle.
            LogHelper.logError("蓝牙操作结果：command" + command + "    result:" + result);
        }

        private void showInfoDialog() {
            showDeviceInfoDialog();
        }

        private void showInfoDialogLater() {
            showDeviceInfoDialog();
        }
    };
    /**
     * Each cleanup block has its own try so that a failure in one still lets the later blocks run,
     * and the process exit at the end is always reached.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        LogHelper.logError("主界面销毁：onDestroy");

        // False only when the device model equals that one string and BleConnector.active is true;
        // in that case the connection and stored device info are left untouched.
        if (!"23113RKC6C".equals(Build.MODEL) || !BleConnector.active) {
            BleConnector.active = false;
            try {
                BleConnector.disconnect();
                DeviceInfoStore.getInstance(this).save("");
                BluetoothDeviceManager.getInstance(this).destroy();
            } catch (Exception ignored) {
            }
        }

        try {
            // Stops ClipboardService only when its stopped flag is set, and resets the flag first.
            if (ClipboardService.stopped) {
                ClipboardService.stopped = false;
                Intent serviceIntent = new Intent(this, ClipboardService.class);
                stopService(serviceIntent);
            }
        } catch (Exception ignored) {
        }

        try {
            // Blanking the stored package path keeps checkPendingUpgrade from offering that file
            // on the next launch.
            SettingsHelper.setUpgradePkgPath(this, "");
        } catch (Exception ignored) {
        }

        try {
            // Killing the process after teardown means no static state (BleGattClient,
            // BleDeviceState flags, account map) survives into the next launch; anything placed
            // after this call never runs.
            System.exit(0);
        } catch (Exception ignored) {
        }
    }

    /**
     * Keeps showBoundDeviceDialog from stacking copies; only that dialog's confirm button clears
     * it.
     */
    public boolean unbindDialogShown = false;

    public static void releaseBleDevice(BleGattClient bleDevice) {
        // Only asks the earbud for its serial number; reconnectLastDevice schedules this 500 ms
        // after installing bleCommandCallback, so the reply reaches that callback.
        bleDevice.readSerialNumber();
    }



    /**
     * 返回码为300时延迟检查权限并注册连接回调
     */
    private void onDeviceLoginResult(ActivityResult result) {
        // Any other result code is ignored; after 1 s checkCameraAndScan connects only if both
        // Bluetooth permissions are held by then.
        if (result.getResultCode() == 300) {
            new Handler().postDelayed(() -> {
                checkCameraAndScan();
            }, 1000);
        }
    }

    /**
     * Parsed with ZXing's IntentIntegrator; null contents, as from a cancelled scan, are ignored,
     * and the text goes into serialInput only if a serial dialog has been built.
     */
    private void onScanResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            String text = IntentIntegrator.parseActivityResult(result.getResultCode(), result.getData()).getContents();
            if (text != null) {
                showToast(text, true);
                if (serialInput != null) {
                    serialInput.setText(text);
                }
            }
        }
    }

    /**
     * Needs both the location and the Bluetooth connect permission, then connects with
     * bleConnectionListener; if either is missing it does nothing.
     */
    private void checkCameraAndScan() {
        if (BluetoothChecks.hasLocationPermission(this) && BluetoothChecks.hasConnectPermission(this)) {
            BleConnector.connect(this, bleConnectionListener);
        }
    }

    private void requestCameraPermission() {
        PermissionUtil.requestCamera(this);
    }

    /**
     * Touches a view, so it must run on the UI thread; setFloatingButtonVisibleOnUi posts it
     * there.
     */
    private void setFloatingButtonVisible(boolean visible) {
        floatingButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs 2.5 s after startConnectTimeout; a command reply clears connecting and removes this
     * task, so the toast appears only when no reply came.
     */
    private void onConnectTimeout() {
        if (connecting) {
            dismissLoading(true);
            showToast(AppConstants.CONNECT_TIMEOUT, true);
        }
    }

    private void dismissLoadingDelayed() {
        dismissLoading(true);
    }

    /**
     * Runs every 500 ms on the poll executor's thread and returns while the state is CONNECTING.
     * Example: CONNECTING at the 500 ms tick and CONNECTED by the 1000 ms tick, so polling stops
     * at 1000 ms and loading is dismissed about 500 ms later.
     */
    private void pollBleConnection() {
        DeviceState.Status currentState = DeviceState.state.get();
        if (currentState == DeviceState.Status.CONNECTING) {
            return;
        }
        // Once the executor is shut down no further ticks are scheduled.
        stopBlePolling();
        Scheduler.scheduleDelayed(500, () -> dismissLoadingDelayed());
    }

    /**
     * Does nothing when no executor is live; nulling the field makes the next startBlePolling
     * build a new one.
     */
    public final void stopBlePolling() {
        if (pollExecutor != null) {
            pollExecutor.shutdownNow();
            pollExecutor = null;
        }
    }

    /**
     * Offers to install only when the stored version is not newer than the current version and
     * the stored file path exists on disk; any other case returns silently.
     */
    public final void checkPendingUpgrade() {
        String newVersion = SettingsHelper.getRemotePkgVersion( this);
        String filePath = SettingsHelper.getUpgradePkgPath( this);
        String localVersion = AppSignatureChecker.getVersionName(V3MainActivity.this);

        if (AppSignatureChecker.isNewerVersion(localVersion,newVersion)) {
            return;
        }

        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        File file = new File(filePath);
        // The saved path may point to a file that no longer exists; a missing file ends the check
        // with no dialog.
        if (!file.exists()) {
            return;
        }

        final File finalFile = file;
       DialogHelper.showMessageDialog(this, getString(R.string.app_need_update), new DialogHelper.ConfirmListener() {
            @Override
            public void onConfirm() {
                try {
                    // Install failures are swallowed, so the dialog closes with no message.
                    ApkInstaller.install(V3MainActivity.this, finalFile, "");
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * 绑定账号启动的回调
     */
    public CardAuthApi.Callback ycBindCallback = new CardAuthApi.Callback() {
        // Answers auto-bind requests started from a command 31 reply or from checkDeviceVersion.
        // 200 enables auto-bind; 8001 does nothing; 8000 shows the bound-elsewhere dialog with
        // msg; 8002 repeats the bind for boundAccount; any other code is dropped.
        @Override
        public void onResult(String code, String msg) {
            dismissLoading(true);
            if ("200".equals(code)) {
                //绑定成功
                setAutoBindEnabled(true);
            } else if (!"8001".equals(code)) {
                if ("8000".equals(code)) {

                    runOnUiThread(() -> showBoundDevice(msg));

                } else if ("8002".equals(code)) {
                    BleGattClient bleDevice =BleGattClient.getInstance();
                    if(bleDevice!=null){
                        // passData is false here, so the server bind is repeated but the earbud
                        // write and connect timeout are skipped.
                        bindAccount(bleDevice, boundAccount,false);
                    }

                }
            }

        }
        private void showBoundDevice(String msg) {
            showBoundDeviceDialog(msg);

        }

        @Override
        public void onError(String code, String msg) {
            dismissLoading(true);
            // Transport errors are mapped to text by CardBindErrorMessages, unlike the raw text
            // shown by bindAccount's onError.
            final   String errorMessage = CardBindErrorMessages.getErrorMessage(code);
            showToast(errorMessage, true);

        }

    };


    /**
     * Starts the login screen by class name with CLEAR_TOP, then kills this process at once; the
     * kill also runs when the start throws, so both paths end the process.
     */
    public final void restartToLogin() {
        try {
            Intent intent = new Intent().setClassName(this, "com.sd.quantum.ble.activity.V2LoginActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Puts the stored account, formatted by TextFormatter, into the drawer title view found in
     * initViews.
     */
    public final void showUserName() {
        String account= SettingsHelper.getUserAccount(this);
        CharSequence showAccount = TextFormatter.format(account);
        versionText.setText(showAccount);
    }

    /**
     * Each call posts a new 2.5 s task; a command 31 reply before then clears pendingBindCheck so
     * the task does nothing.
     */
    public final void startBindCheck() {
        pendingBindCheck = true;
        bindCheckTask = () -> onBindCheckTimeout();
        mainHandler.postDelayed(bindCheckTask, 2500);
    }

    private void onBindCheckTimeout() {
        if (pendingBindCheck) {
            dismissLoading(true);
        }
    }

    /**
     * An empty AppConfig.deviceAddress returns at once; a value starting with "0.0" opens
     * V5UpgradeYcBoxActivity after 2 s; any other value reconnects and, when an account is cached
     * for the current target address, runs server auto-bind with it again.
     */
    public final void checkDeviceVersion() {

        if (TextUtils.isEmpty(AppConfig.deviceAddress)) {
            return;
        }else{
            if (AppConfig.deviceAddress.startsWith("0.0")) {
                Scheduler.scheduleDelayed(2000, new Runnable() {
                    @Override
                    public void run() {

                        // The activity start goes through runOnUiThread, which runs it at once if
                        // this is already the UI thread and posts it otherwise.
                        runOnUiThread(() -> openUpgrade());
                    }

                    private void openUpgrade() {
                        startActivity(new Intent().setClassName(V3MainActivity.this, "com.sd.quantum.ble.activity.V5UpgradeYcBoxActivity"));
                    }
                });
            } else {
                reconnectLastDevice();

                // Looked up by the current target address; a missing or empty value skips the
                // server call and leaves boundAccount as it was.
                String storedOb2 = accountByMac.get(BleGattClient.targetAddress);
                if (!TextUtils.isEmpty(storedOb2)) {
                    boundAccount = storedOb2;
                    BleDeviceState.deviceNumber=storedOb2;
                    CardAuthApi.autoBind(new AutoBindRequest(RandomUtil.randomString(10), SettingsHelper.getAccountToken(this), boundAccount), ycBindCallback);

                }
            }
        }
    }

    /**
     * Needs both a DeviceManager connection and a ready BleGattClient; if either is missing it
     * toasts only while the activity is visible. Otherwise it installs bleCommandCallback, reads
     * the serial 500 ms later and starts the 2.5 s bind check.
     */
    public final void reconnectLastDevice() {
        if (!DeviceManager.isConnected()) {
            if (activityVisible) {
                showToast(AppConstants.DEVICE_NOT_CONNECTED, false);
            }
            return;
        }
        BleGattClient bleDevice = BleGattClient.getInstance();
        if (bleDevice == null || !bleDevice.isReady()) {
            if (activityVisible) {
                showToast(AppConstants.DEVICE_NOT_CONNECTED, false);
            }
            return;
        }
        // Installed before the read is scheduled, so the earbud's reply goes to this activity's
        // command handler.
        bleDevice.setConfigListener(bleCommandCallback);
        Scheduler.scheduleDelayed(500, () -> releaseBleDevice(bleDevice));
        startBindCheck();
    }

    /**
     * Pairs with bleCommandCallback, which clears connecting and removes the task stored in
     * connectTimeoutTask when any reply arrives.
     */
    public final void startConnectTimeout() {
        connecting = true;
        connectTimeoutTask = () -> onConnectTimeout();
        mainHandler.postDelayed(connectTimeoutTask, 2500);
    }

    /**
     * First tick after 500 ms, then every 500 ms; pollBleConnection stops the executor once the
     * state leaves CONNECTING.
     */
    public final void startBlePolling() {
        stopBlePolling();
        pollExecutor = Executors.newSingleThreadScheduledExecutor();
        pollExecutor.scheduleAtFixedRate(() -> pollBleConnection(), 500, 500, TimeUnit.MILLISECONDS);
    }

    /**
     * 打开扫码页面，没有权限时提示或申请相机权限
     */
    public final void startQrScan() {
        if (PermissionUtil.hasCameraPermission(this)) {
            scanResultLauncher.launch(new Intent(this, ScanCodeActivity.class));
            return;
        }
        // A checkPermission result of 1 is treated as denied and only shows a toast; any other
        // value shows an explanation dialog whose confirm asks for the camera permission.
        if (PermissionUtil.checkPermission("CAMARA") == 1) {
            showToast(AppConstants.CAMERA_DENIED, false);
        } else {
            ConfirmDialog.showConfirmDialog(this, getString(R.string.camera_permission_info), () -> requestCameraPermission());
        }
    }

    /**
     * The null check covers calls made before initViews has found the button; the change itself
     * runs on the UI thread.
     */
    public final void setFloatingButtonVisibleOnUi(boolean visible) {
        if (floatingButton != null) {
            runOnUiThread(() -> setFloatingButtonVisible(visible));
        }
    }

    /**
     * Auto-bind is a static flag on BleDeviceState, so it applies to the whole process, not only
     * this activity.
     */
    public final void setAutoBindEnabled(boolean enabled) {
        BleDeviceState.bound = enabled;
    }

    /**
     * An empty mode does nothing. Link type 1 shows the loading dialog and starts the card flow
     * when the earbud has accepted the app, else starts it at once; type 2 goes to the earphone
     * version check.
     */
    public void handleAppMode(String mode) {
        // ConnectionStatus.state 1 starts the card flow and 2 runs the version check; any other
        // value does nothing.
        if (TextUtils.isEmpty(mode)) {
            return;
        }
        boolean serviceEnabled = AppSignatureChecker.check();
        if (ConnectionStatus.state == 1) {

            if (serviceEnabled) {
                LoadingDialogHelper.showLoadingDialog(this);
                // Runs 300 ms after the loading dialog is shown; initBleScanning skips the start
                // if LoadingDialogHelper.done is set by then.
                Scheduler.scheduleDelayed(300, () -> initBleScanning());
            } else {
                CardController.start();
            }
        } else if (ConnectionStatus.state == 2) {
            checkDeviceVersion();
        }
    }

    /**
     * Both panels change together, and only when initViews found both; may be posted from any
     * thread through setPanelsVisibilityOnUi.
     */
    private void setPanelsVisibility(int visibility) {
        if (panelSecond != null && panelFirst != null) {
            panelSecond.setVisibility(visibility);
            panelFirst.setVisibility(visibility);
        }
    }

    public final void setPanelsVisibilityOnUi(int visibility) {
        runOnUiThread(() -> setPanelsVisibility(visibility));
    }

    /**
     * Sends the stored corpus version, or "0" when the local LitePal table is empty; a database
     * error keeps the stored version, and both callback results are ignored.
     */
    public final void syncCorpusData() {
        String token = SettingsHelper.getAccountToken(this);
        String localVersion = SettingsHelper.getCorpusVersion(this);
        try {
            List<LocalCorpusType> localData = LitePal.findAll(LocalCorpusType.class);
            if (localData == null || localData.isEmpty()) {
                localVersion = "0";
            }
        } catch (Exception ignored) {
        }
        CorpusSync.sync(this, token, localVersion, new CorpusSync.Callback() {
            @Override
            public void onSuccess(String code, CorpusRespData data) {

            }

            @Override
            public void onFailure(String code, String message) {

            }
        });
    }

    /**
     * Blanks the stored account and token, sets LoginState.loggedOut and tears down BLE state,
     * swallowing teardown errors so restartToLogin always runs and ends the process.
     */
    private void clearLoginData() {
        SettingsHelper.setUserAccount(this,"");
        SettingsHelper.setAccountToken(this,"");
        LoginState.loggedOut = true;
        try {
            DeviceInfoStore.getInstance(V3MainActivity.this).save("");
            BluetoothDeviceManager.getInstance(V3MainActivity.this).destroy();
            BleConnector.reset();
        } catch (Exception ignored) {
        }
        restartToLogin();
    }

    /**
     * Styles the tabs first, then swaps the fragment; index must be 0 to 3, or tabLabels.get
     * throws.
     */
    public final void selectTab(int index) {
        updateTabStyles(index);
        showFragment(index);
    }

    /**
     * Every icon is first reset to its unselected image, then the switch puts in the selected
     * image for the chosen index only.
     */
    public final void updateTabStyles(int selectedIndex) {
        for (TextView label : tabLabels) {
            label.setTextColor(normalTabColor);
        }
        TextView selectedLabel = tabLabels.get(selectedIndex);
        selectedLabel.setTextColor(selectedTabColor);

        tabIcon0.setImageDrawable(getDrawable(R.drawable.icon_home_noselect));
        tabIcon1.setImageDrawable(getDrawable(R.drawable.icon_tab_clothesmarket));
        tabIcon2.setImageDrawable(getDrawable(R.drawable.icon_tab_map));
        tabIcon3.setImageDrawable(getDrawable(R.drawable.icon_tab_myself));

        switch (selectedIndex) {
            case 0:
                tabIcon0.setImageDrawable(getDrawable(R.drawable.icon_home_selected));
                break;
            case 1:
                tabIcon1.setImageDrawable(getDrawable(R.drawable.icon_tab_clothesmarket_select));
                break;
            case 2:
                tabIcon2.setImageDrawable(getDrawable(R.drawable.icon_tab_map_selected));
                break;
            case 3:
                tabIcon3.setImageDrawable(getDrawable(R.drawable.icon_tab_myself_select));
                break;
        }
    }


    /**
     * Same connection checks as reconnectLastDevice, but it always toasts on failure; on success
     * it binds the typed serial with passData true, so the earbud is written after a server 200.
     */
    public final void bindSerialNumber(String serialNumber) {
        if (!DeviceManager.isConnected()) {
            showToast(AppConstants.DEVICE_NOT_CONNECTED, false);
            return;
        }
        BleGattClient bleDevice = BleGattClient.getInstance();
        if (bleDevice == null || !bleDevice.isReady()) {
            showToast(AppConstants.DEVICE_NOT_CONNECTED, false);
            return;
        }
        bindAccount(bleDevice,serialNumber, true);
    }

    /**
     * Trims before the empty check, so a serial of only spaces is rejected and the dialog stays
     * open.
     */
    private void onSerialConfirm(AlertDialog dialog, View v) {
        String serial = serialInput.getText().toString().trim();
        if (TextUtils.isEmpty(serial)) {
            showToast(emptySerialMessage, false);
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }
            bindSerialNumber(serial);
        }
    }

    /**
     * Confirm binds the typed serial, the QR button scans a serial into the same input, and the
     * exit button forgets the current device.
     */
    public void showDeviceInfoDialog() {

        View view = View.inflate(this, R.layout.view_dialog_bind_accunt, null);


        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        //设置背景颜色
        try {
            // Runs after show(); the width is set to the full screen width and the height wraps
            // the content, and any failure keeps the default window style.
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.width = ScreenUtils.getScreenWidth(this);
            window.setAttributes(attributes);
        } catch (Exception ignored) {
        }

        // Replaces the shared field, so scan results go to this dialog's input.
        this.serialInput = (EditText) view.findViewById(R.id.et_sn_input);
        view.findViewById(R.id.btn_affirm_send).setOnClickListener(v -> onSerialConfirm(dialog, v));
        view.findViewById(R.id.tv_exit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Deletes the saved BLE record for the current address, disconnects every
                // connection and clears the target address.
                if (!TextUtils.isEmpty(BleGattClient.targetAddress)) {
                    LitePal.deleteAll(LocalConnectedDevice.class, "mac_address = ? and device_type = ? ", BleGattClient.targetAddress, "BLE");
                }
                BleGattClient bleDevice = BleGattClient.getInstance();
                if (bleDevice != null) {
                    bleDevice.disconnectAll();
                }
                BleGattClient.targetAddress="";
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.btn_affirm_qr_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startQrScan();
            }
        });
    }

    /**
     * Confirming reopens the serial dialog so another serial can be entered.
     */
    public final void showBindErrorDialog(String msg) {
       ConfirmDialog.showConfirmDialog(V3MainActivity.this, getString(R.string.disconnect_device_tip) + "\n" + msg, new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                showDeviceInfoDialog();
            }
        });
    }

    /**
     * Returns while a copy is already open. Otherwise it forgets the current target (saved record,
     * cached account and address) and then builds its message from the masked account and the part
     * of macAddress after the first hyphen.
     */
    public final void showBoundDeviceDialog(String macAddress) {
        if (unbindDialogShown) {
            return;
        }
        if (!TextUtils.isEmpty(BleGattClient.targetAddress)) {
            LitePal.deleteAll(LocalConnectedDevice.class, "mac_address = ? and device_type = ? ", BleGattClient.targetAddress, "BLE");
            try {
                accountByMac.remove(BleGattClient.targetAddress);
            } catch (Exception e) {
            }
            BleGattClient.targetAddress="";
        }
        unbindDialogShown = true;

        String showMac = macAddress;
        // Example: "a-b-c" splits into three parts and "b" is shown; a value with no hyphen is
        // shown whole.
        if (showMac != null && showMac.contains("-")) {
            String[] parts = showMac.split("-");
            if (parts.length >= 2) {
                showMac = parts[1];
            }
        }

        String showAccount = this.boundAccount;
        // Keeps the last 8 characters behind four asterisks; example: "1234567890AB" has 12
        // characters, substring(4) gives "567890AB", shown as "****567890AB".
        if (showAccount != null && showAccount.length() > 8) {
            showAccount = "****" + showAccount.substring(showAccount.length() - 8);
        }

        String message = deviceSerialPrefix + showAccount + "\n" + boundOtherPhonePrefix + showMac;
        ConfirmDialog.showConfirmDialog(V3MainActivity.this, message, new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                BleGattClient bleDevice = BleGattClient.getInstance();
                if(bleDevice!=null){
                    bleDevice.disconnectAll();
                }
                // The flag is reset only here, by the confirm button.
                unbindDialogShown=false;
            }
        });
    }

    /**
     * An index outside 0 to 3, or a fragment not yet built, leaves the current fragment; replace
     * removes whatever was in fcv_show.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public void showFragment(int index) {
        BleFragment targetFragment = null;

        switch (index) {
            case 0:
                targetFragment = firstPageFragment;
                break;
            case 1:
                targetFragment = secondPageFragment;
                break;
            case 2:
                targetFragment = thirdPageFragment;
                break;
            case 3:
                targetFragment = fourthPageFragment;
                break;
        }

        if (targetFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fcv_show, targetFragment);
            transaction.commit();
        }
    }

    /**
     * Confirming runs clearLoginData, which ends in restartToLogin and so ends the process.
     */
    public void confirmLogout() {
        ConfirmDialog.showConfirmDialog(this, exitConfirmText, () -> clearLoginData());
    }
    //***********************内部类******************************************
    //侧边栏滑动的监听
    public DrawerLayout.SimpleDrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener() {
        // Blends barColor and -1 (opaque white as an ARGB int) by slideOffset, which goes from 0
        // closed to 1 open, and keeps slideView's x on the right edge of drawerContent.
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            super.onDrawerSlide(drawerView,slideOffset);
            // 按滑动进度渐变颜色
            getWindow().setStatusBarColor( ScreenUtils.blendColors(barColor, -1, slideOffset));
            // 侧边栏跟随菜单内容移动
            slideView.setX(drawerContent.getRight());
        }
    };


    @Override
    public void onPause() {
        super.onPause();
        activityVisible=false;
    }

    /**
     * Sets BleGattClient.expectedType to 1 on every resume; a set BleDeviceState.unbound flag is
     * cleared once and triggers reconnectLastDevice.
     */
    @Override
    public void onResume() {
        super.onResume();
        activityVisible=true;
        BleGattClient.expectedType = 1;
        if (BleDeviceState.unbound) {
             BleDeviceState.unbound=false;
            reconnectLastDevice();
        }

        checkPendingUpgrade();
    }

    /**
     * initViews registers this activity as the click listener of each view handled here; tv_close
     * opens the drawer and tv_exit asks to log out.
     */
    @Override
    public void handleClick(View view, int id) {
        if (id == R.id.ll_first_label) {
            selectTab(0);
        } else if (id == R.id.tv_close) {
            openDrawer(true, true);
        } else if (id == R.id.ll_second_label) {
            selectTab(1);
        } else if (id == R.id.ll_third_label) {
            selectTab(2);
        } else if (id == R.id.ll_fourth_label) {
            selectTab(3);
        } else if (id == R.id.right_layout_1) {
            startActivity(new Intent(this, V2SafetyActivity.class));
        } else if (id == R.id.right_layout_3) {
            startActivity(new Intent(this, V2LanguageActivity.class));
        } else if (id == R.id.tv_exit) {
            confirmLogout();
        } else if (id == R.id.ll_wallet_bottom_bar) {
            startActivity(new Intent(this, V5CtpVideoActivity.class));
        } else if (id == R.id.right_layout_six) {
            startActivity(new Intent(this, V3GuideActivity.class));
        }
         else if (id == R.id.right_layout_five) {
            startActivity(new Intent(this, V3HelpActivity.class));
        } else if (id == R.id.right_layout_two) {
            startActivity(new Intent(this, V3ForUsActivity.class));
        } else if (id == R.id.float_view) {
            //打开DeepSeek
            startActivity(new Intent(this, V3DeepSeekActivity.class));
        }
    };


    /**
     * 登录成功后按当前模式继续处理
     */
    private void navigateHome() {
        handleAppMode(AppConfig.mode);
    }

    public final void subscribeAssistantState() {
        AiAssistantGate.check(this, "ai_assistant", enabled -> setFloatingButtonVisibleOnUi(enabled));
    }

    /**
     * Only open true has an effect, opening the left drawer.
     */
    public void openDrawer(boolean open, boolean isDrawer) {
        if (open){
            drawerLayout.openDrawer(Gravity.LEFT);
        }
    }


    /**
     * Order matters: setContentView before any findViewById, the fragments built before
     * showFragment(0), and loggedIn computed before deciding whether to register
     * bindResultLauncher.
     */
    @Override
    public void initViews() {
        super.initViews();
        ActivityHolder.setActivity(this);
        ScreenUtils.setupWindow(this);

        setContentView(R.layout.activity_main_v3);
        slideView = findViewById(R.id.right_navbar);
        drawerLayout = findViewById(R.id.drawerLayout);
        drawerContent=findViewById(R.id.right_menu_content);
        //底部的导航栏
        tabIcon0 = findViewById(R.id.iv_home_first);
        tabIcon1 = findViewById(R.id.iv_home_second);
        tabIcon2 = findViewById(R.id.iv_home_third);
        tabIcon3 = findViewById(R.id.iv_home_fourth);
        tabLabel0 = findViewById(R.id.tv_bottom_first);
        tabLabel1 = findViewById(R.id.tv_bottom_second);
        tabLabel2 = findViewById(R.id.tv_bottom_third);
        tabLabel3 = findViewById(R.id.tv_home_fourth);
        panelThird = findViewById(R.id.ll_fourth_label);
        panelFirst = findViewById(R.id.ll_6_bottom_bar);
        panelSecond = findViewById(R.id.ll_wallet_bottom_bar);

        versionText = findViewById(R.id.right_tv_title);
        if (tabLabels.isEmpty()) {
            tabLabels.add(tabLabel0);
            tabLabels.add(tabLabel1);
            tabLabels.add(tabLabel2);
            tabLabels.add(tabLabel3);
        }


        // 设置点击事件
        findViewById(R.id.ll_first_label).setOnClickListener(this);
        findViewById(R.id.ll_second_label).setOnClickListener(this);
        findViewById(R.id.ll_third_label).setOnClickListener(this);
        panelThird.setOnClickListener(this);

        findViewById(R.id.right_layout_1).setOnClickListener(this);
        findViewById(R.id.right_layout_3).setOnClickListener(this);
        panelSecond.setOnClickListener(this);
        findViewById(R.id.right_layout_five).setOnClickListener(this);
        findViewById(R.id.right_layout_two).setOnClickListener(this);

        findViewById(R.id.tv_close).setOnClickListener(this);
        findViewById(R.id.tv_exit).setOnClickListener(this);
        findViewById(R.id.right_layout_six).setOnClickListener(this);
        floatingButton = findViewById(R.id.float_view);
        floatingButton.setOnClickListener(this);
        loadLocalizedStrings();
        drawerLayout.addDrawerListener(this.drawerListener);
        this.firstPageFragment = new EarbudMainFragment();
        this.secondPageFragment = new LocalFileFragment();
        this.thirdPageFragment = new FileFragment();
        this.fourthPageFragment = new FindFragment();
        showFragment(0);
        showUserName();
        Object device = DeviceManager.getInstance().getCurrentDevice() ;
        // Counts as logged in when there is a current device or DeviceManager reports a
        // connection.
        this.loggedIn = device != null || DeviceManager.isConnected();
        // 检查新版本更新
        PermissionChecker.create2( this,  upgradeCallback, false).checkUpdate();
        FirmwareVersionHelper.checkVersion(this, "1.0.0b1", (success, version, errorHtml, content) -> { });

        EventBus.getPublicationManager().subscribe(appStateListener);
        BleGattClient.addListener(loginListener);


        if (!loggedIn) {
            // Registered only when not logged in, so checkBluetoothPermissions may receive null.
            bindResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onDeviceLoginResult(result));

        }


        // 检查结果是否注册成功
        if (checkBluetoothPermissions(bindResultLauncher)) {
            // Connects at once when permissions are already held; otherwise a later launcher
            // result code of 300 leads to checkCameraAndScan.
            BleConnector.connect(this, bleConnectionListener);
        }
        NotificationSetup.warmUpResources(V3MainActivity.this);
        ServiceStarter.saveInBackground(V3MainActivity.this);
        syncCorpusData();

        try {
            // Clears the stored upgrade path and resets the remote version to "0.0.0", so
            // checkPendingUpgrade has nothing to offer until both are set again.
            SettingsHelper.setUpgradePkgPath(this, "");
            SettingsHelper.setRemotePkgVersion(this, "0.0.0");
        } catch (Exception ignored) {
        }

        subscribeAssistantState();

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
    @Override
    public void onBackPressed() {
        // Back sends the task to the background instead of finishing, so back never reaches
        // onDestroy and its process exit.
        moveTaskToBack(true);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered during creation, as the activity-result API requires before the activity is
        // started.
        scanResultLauncher = registerForActivityResult( new ActivityResultContracts.StartActivityForResult(), result->onScanResult(result));
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }
    /**
     * 绑定的请求
     * @param myBleDevice 当前连接的耳机
     * @param passData2 要绑定的串号
     * @param passData 绑定成功后是否写入耳机
     */
    public final void bindAccount(BleGattClient myBleDevice, String passData2,boolean passData) {

        // The old account is read first because saveCredentials takes both the old and the new
        // value.
        String oldAccount= SettingsHelper.getUserAccount(this);

        // Installed before the request, so any earbud reply reaches bleCommandCallback, which
        // clears the connect timeout.
        myBleDevice.setConfigListener(bleCommandCallback);
        String token = SettingsHelper.getAccountToken(V3MainActivity.this);
        String randomStr = RandomUtil.randomString(10);

        // Set before the server answers, so it holds the attempted serial even when binding fails.
        BleDeviceState.deviceNumber=passData2;
        CardAuthApi.autoBind(new AutoBindRequest(randomStr, token, passData2), new CardAuthApi.Callback() {

            @Override
            public void onResult(String code, String msg) {
                dismissLoading(true);
                if ("200".equals(code)) {
                    boundAccount = passData2;
                    if (passData) {

                        // Only with passData true: the 2.5 s timeout starts and the credentials
                        // are written 500 ms later on a new single-thread executor; auto-bind is
                        // enabled whether or not passData is set.
                        startConnectTimeout();
                        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
                        executor.schedule(() -> {
                            myBleDevice.saveCredentials(oldAccount,passData2);
                        }, 500, TimeUnit.MILLISECONDS);
                    }
                    setAutoBindEnabled(true);
                } else {
                    final   String messageUpdateCL = CardBindErrorMessages.getErrorMessage(code);


                    showToast(messageUpdateCL, true);
                    // Non-200 answers show a toast and then the error dialog, whose confirm leads
                    // back to the serial dialog.
                    runOnUiThread(() -> showBindError(code));
                }
                LogHelper.logError("绑定账号网络请求：code"+code+"    msg:"+msg);
            }

            private void showBindError(String code) {
                showBindErrorDialog(CardBindErrorMessages.getErrorMessage(code));
            }


            @Override
            public void onError(String code, String msg) {
                dismissLoading(true);
                // The raw code and msg are shown here, not a mapped message.
                final String messageUpGrade="failed:code:" + code + "   msg" + msg;

                runOnUiThread(() -> showFailure(messageUpGrade));

                LogHelper.logWarn("绑定账号网络请求：code" + code + "    msg:" + msg);
            }

            private void showFailure(String messageUpGrade) {
                showBindErrorDialog(messageUpGrade);
            }

        });

    }
}
