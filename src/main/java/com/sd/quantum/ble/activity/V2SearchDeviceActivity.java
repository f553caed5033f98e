/*
 * Activity that scans for nearby Bluetooth devices, lists them, and connects to one the user picks
 * or, when auto-connect is on, to one chosen automatically. Every second a scheduler thread posts
 * message 17 to uiHandler, which refreshes the list from scannedDevices; the device manager's
 * listener replaces that list under lock. connectToDevice checks whether the target is already
 * connected and releases any headset link; after a delay, showConnecting runs the animation and
 * startConnect connects over SPP through the headset manager or over BLE through BleGattClient.
 * Results come back from bluetoothListener or sppStateListener as message 0, which is shown only
 * while connectionStarted is set. On success the screen exits, or exits later if it is paused; on
 * failure it returns to the list.
 */
package com.sd.quantum.ble.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.model.ConnectedBluetooth;
import com.sd.quantum.ble.table.LocalConnectedDevice;
import com.sd.quantum.ble.widget.V2BLESearchView;
import com.sd.quantum.ble.widget.V2ConnectView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.litepal.LitePal;

import unnamed.BleConnector;
import unnamed.BleGattClient;
import unnamed.BluetoothChecks;
import unnamed.BluetoothDeviceManager;
import unnamed.BluetoothHeadsetManager;
import unnamed.BluetoothState;
import unnamed.ConnectionService;
import unnamed.ConnectionStatus;
import unnamed.DeviceAdapter;
import unnamed.DeviceAddress;
import unnamed.DeviceFilter;
import unnamed.EmptyEarbudListener;
import unnamed.EventBus;
import unnamed.GattEventListener;
import unnamed.LocaleUtils;
import unnamed.LogHelper;
import unnamed.MessageIds;
import unnamed.NoOpScanCallback;
import unnamed.Scheduler;
import unnamed.ScreenUtils;
import unnamed.UrlConstants;

/**
 * Fields are shared by the main thread, the scheduler thread and listener callbacks;
 * scannedDevices and most view updates are done while holding lock.
 */
public class V2SearchDeviceActivity extends BaseActivity {

    public DeviceAdapter adapter;
    /**
     * Overwritten in initViews by the AUTO_CONNECT extra, which defaults to false; retryConnect
     * connects by itself only while this is true.
     */
    public boolean autoConnect = true;
    public ImageView leftImage;
    public ActivityResultLauncher<Intent> bluetoothLauncher;
    public GattEventListener bluetoothListener;
    //为 true 时忽略连接状态回调
    public boolean connectInProgress = false;

    /**缩放比例（左大右小）*/
    public float bigScale = 1.6f;
    /**
     * Used by showSearchLayout: the left icon grows to 1.6 and the right shrinks to 0.6 while both
     * move to their hidden Y positions.
     */
    public float smallScale = 0.6f;
    public final Interpolator interpolator = new DecelerateInterpolator();
    /**标记是否已经开始连接 */
    public boolean connectionStarted = false;
    /**
     * Runs the SPP timeoutTask, so case 0 of uiHandler can cancel it with removeCallbacks once a
     * result arrives.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Assigned only in startConnect for SPP devices, and replaced on each SPP attempt.
     */
    public Runnable timeoutTask = null;

    /**记录连接的设备名*/
    public String deviceName = "";

    /**动画目标位置（px）*/
    public float leftHiddenY;
    /**
     * Hidden positions sit higher on screen than shown ones: 90 and 105 dp against 180 and 195 dp,
     * set in initAnimationPositions.
     */
    public float rightHiddenY;
    public float leftShownY;
    public float rightShownY;

    /**扫描结果回调 */
    public final BluetoothDeviceManager.DeviceListener connectionListener = new BluetoothDeviceManager.DeviceListener() {
        @Override
        public void onDevicesChanged(List<ConnectedBluetooth> devices) {
            synchronized (lock) {
                // The reference is swapped rather than copied while holding lock, so
                // updateDeviceList reads a whole list; the adapter then receives this same list.
                V2SearchDeviceActivity.this.scannedDevices = devices;
            }
        }
    };
    /**
     * Subscribed to EventBus in initViews and unsubscribed in onDestroy; it reports classic (SPP)
     * earbud connects and disconnects.
     */
    public EmptyEarbudListener sppStateListener;

    /**标记连接是否已超过5秒 */
    public boolean connectTimedOut = false;
    /**
     * deviceType and deviceAddress are set by startConnect from the chosen device; the listeners
     * compare deviceType with "SPP" or "BLE" to decide which callback reports the result.
     */
    public String deviceType = "";
    public String deviceAddress = "";

    /**UI 组件 */
    public ImageView rightImage;
    public V2BLESearchView searchView;
    public V2ConnectView connectView;
    public LinearLayout searchLayout;
    public ListView deviceList;
    public TextView deviceNameText, listHintText, statusText, tipText;
    public View loadingView;

    /**
     * Defaults that initStrings replaces with localized text.
     */
    public String searchingText = "正在搜索附近的蓝牙设备…";
    public String bluetoothOffText = "请打开设备蓝牙";
    /**
     * Created in initViews and shut down by stopScheduler when exitSearch runs.
     */
    public ScheduledExecutorService scheduler = null;
    //页面是否处于前台
    public static boolean resumed = false;
    /**
     * Message 0 carries a Boolean connect result in obj; message 17 requests a list refresh.
     * Exceptions raised while handling are swallowed.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case 0:
                        //显示连接结果
                        if (connectionStarted) {
                            // Clearing the flag first means later result messages are ignored
                            // until showConnecting sets it again.
                            connectionStarted = false;
                            mainHandler.removeCallbacks(timeoutTask);// 取消超时任务
                            // obj is the boxed linked value from a listener, or true from
                            // postConnectSuccess.
                            boolean isSuccess = (boolean) msg.obj;
                            showConnectResult(isSuccess);
                        }
                        break;
                    case 17:
                        // Posted once a second from the scheduler thread, so the refresh itself
                        // runs on the main thread.
                        updateDeviceList();
                        break;
                }
            } catch (Exception ignored) {
            }
        }
    };

    public List<ConnectedBluetooth> scannedDevices = new ArrayList<>();
    public final Object lock = new Object();
    /**
     * startConnect proceeds only while idle; it sets this to false, and disconnect callbacks or
     * the SPP timeout set it back to true.
     */
    public boolean idle = true;
    /**
     * Last known connection state; while true, updateDeviceList leaves the screen unchanged.
     */
    public boolean linked = false;


    /**
     * True from showConnecting until showConnectResult, which freezes list refreshes during an
     * attempt.
     */
    public boolean connectViewActive = false;
    @Override
    public void initViews() {
        super.initViews();
        // Set back to false in exitSearch.
        BleConnector.enabled = true;
        setContentView(R.layout.activity_v2_search_de);
        // UI 绑定
        leftImage = findViewById(R.id.iv_device);
        rightImage = findViewById(R.id.iv_phone);
        searchView = findViewById(R.id.v2_search_view);
        connectView = findViewById(R.id.view_connect);
        searchLayout = findViewById(R.id.ll_search);
        deviceNameText = findViewById(R.id.tv_device_name);
        listHintText = findViewById(R.id.tv_info);
        loadingView = findViewById(R.id.pb_loading);
        statusText = findViewById(R.id.connect_result);
        tipText = findViewById(R.id.connect_tip);
        deviceList = findViewById(R.id.device_list);
        // Computes the pixel positions that every show method animates toward.
        initAnimationPositions();

        findViewById(R.id.iv_left).setOnClickListener(this);
        // 底部按钮监听
        findViewById(R.id.btn_how_to_pair).setOnClickListener(this);
        findViewById(R.id.btn_open_ble_settings).setOnClickListener(this);
        initStrings();
        // The adapter starts empty and is filled by updateDeviceList; its callback is
        // connectToDevice.
        adapter = new DeviceAdapter(this, new ArrayList<>(), this::connectToDevice);
        deviceList.setAdapter(adapter);
        // BLE GATT listener; startConnect registers it just before connecting.
        bluetoothListener = new NoOpScanCallback() {
            @Override
            public void onDeviceDisconnected(String string) {
                // A disconnect always reports failure, because linked is false when the message is
                // sent.
                linked = false;
                Message.obtain(uiHandler, 0, linked).sendToTarget();
            }

            @Override
            public void onConnectionChanged(boolean connected) {
                super.onConnectionChanged(connected);
                // While switching away from a classic device, connection changes are ignored;
                // showConnecting clears the flag.
                if (connectInProgress) {
                    return;
                }
                linked = connected;
                if (linked) {
                    // Only BLE attempts report success on this path; SPP success comes through
                    // sppStateListener.
                    if ("BLE".equals(deviceType)) {
                        reportConnectStart(deviceAddress, deviceType);
                        //直接发到界面获取状态
                        Message.obtain(uiHandler, 0, linked).sendToTarget();
                    }
                } else {
                    // A disconnect cancels any exit deferred to onResume.
                    pendingRestart = false;
                    // Drops during the first 5 s after startConnect are not reported, so the
                    // attempt keeps going; after that, a drop frees idle and shows failure.
                    if (connectTimedOut) {
                        idle = true;
                        //直接发到界面获取状态
                        Message.obtain(uiHandler, 0, linked).sendToTarget();
                    }
                }
            }

        };
        sppStateListener = new EmptyEarbudListener() {
            @Override
            public void onStart() {
                if (connectInProgress) {
                    //切换设备期间不处理
                    return;
                }
                if ("SPP".equals(deviceType)) {
                    String address = DeviceAddress.getConnectedAddress();
                    // If the connected address can't be read, the event is dropped and no result
                    // is shown.
                    if (TextUtils.isEmpty(address)) {
                        return;
                    }
                    // Records the device and sets ConnectionStatus.state to 1 before sending
                    // success.
                    reportConnectStart(address, deviceType);
                    linked = true;
                    //直接发到界面获取状态
                    Message.obtain(uiHandler, 0, linked).sendToTarget();
                    LogHelper.logError("020:耳机已连接：");
                }
            }

            @Override
            public void onStop() {
                if (connectInProgress) {
                    //切换设备期间不处理
                    return;
                }
                // Any stop outside a device switch counts as failure and allows a new attempt.
                pendingRestart = false;
                linked = false;
                idle = true;
                Message.obtain(uiHandler, 0, linked).sendToTarget();
                LogHelper.logError("021:耳机已断开：");

            }
        };
        EventBus.getPublicationManager().subscribe(sppStateListener);
        deviceList.setOnItemClickListener((parent, view, position, id) -> {
            // 取出对应蓝牙设备
            ConnectedBluetooth device = (ConnectedBluetooth) adapter.getItem(position);
            connectToDevice(device);
        });
        //定时刷新设备列表
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // First run after 1.5 s, then every 1 s; the task only posts message 17, because views
        // must be touched on the main thread.
        scheduler.scheduleAtFixedRate(this::requestDeviceListUpdate, 1500, 1000, TimeUnit.MILLISECONDS);
        // Removed again in onDestroy.
        BluetoothDeviceManager.getInstance(this).addListener(connectionListener);
        //延迟请求开启蓝牙
        new Handler().postDelayed(this::requestBluetoothEnableDelayed, 1000);
        //读取最近连接的设备类型
        List<LocalConnectedDevice> devices = LitePal.order("update_time desc").find(LocalConnectedDevice.class);
        localDevices = devices;
        // update_time desc puts the newest saved device first; an empty type falls back to "SPP".
        if (devices != null && !devices.isEmpty()) {
            LocalConnectedDevice lastDevice = devices.get(0);
            lastDeviceType = lastDevice.getDevice_type();
            lastDevice.getMac_address();
            lastDeviceType = TextUtils.isEmpty(lastDeviceType) ? "SPP" : lastDeviceType;
        }
        autoConnect = getIntent().getBooleanExtra("AUTO_CONNECT", false);
    }


    public List<LocalConnectedDevice> localDevices;

    /**
     * bluetoothOffText is chosen by LocaleUtils.isEnglish instead of coming from resources.
     */
    public final void initStrings() {
        searchingText = getString(R.string.search_ing);
        bluetoothOffText = LocaleUtils.isEnglish(this) ? "Please turn on the device’s Bluetooth" : "请打开设备蓝牙";
    }

    @Override
    public void onViewClick(View view, int viewId) {
        if (viewId == R.id.btn_how_to_pair) {
            Uri uri = Uri.parse(UrlConstants.URL);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } else if (viewId == R.id.btn_open_ble_settings) {
            // 跳转到系统蓝牙设置
            Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ActivityResult launchers have to be registered before the activity is started; the
        // result goes to onEnableResult.
        bluetoothLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onEnableResult
        );

    }

    /**
     * Returns the first device in list order that is BLE or whose address DeviceFilter accepts,
     * and null for an empty list. For example, [unsupported SPP, BLE] returns the BLE device.
     */
    public final ConnectedBluetooth findConnectableDevice() {
        for (ConnectedBluetooth device : scannedDevices) {
            if ("BLE".equals(device.type)) {
                return device;
            }
            if (DeviceFilter.isSupported(device.address)) {
                return device;
            }
        }
        return null;
    }

    /**连接重试次数 */
    public int retryCount = 0;

    @SuppressLint("MissingPermission")
    public final void updateDeviceList() {
        // Refreshes are skipped while the screen is paused.
        if (!resumed) {
            return;
        }
        synchronized (lock) {
            if (connectViewActive || linked) {
                return;//如果连接中不刷新设备列表
            }
            // Emptiness is read before the adapter gets the list.
            boolean listEmpty = scannedDevices.isEmpty();
            //蓝牙已开启时刷新列表
            if (BluetoothState.isBluetoothEnabled(this)) {
                adapter.setData(scannedDevices);
                if (listEmpty) {
                    showSearching();
                } else {
                    showSearchLayout();
                    // connectToDevice sets connectAttempted and nothing here clears it, so after
                    // any attempt, manual or automatic, no further automatic connect happens.
                    if (!connectAttempted && !linked) {
                        retryConnect();
                    }
                }
            } else {
                showSearching();
                adapter.setData(new ArrayList<>());
            }
        }
    }

    public final void retryConnect() {
        ConnectedBluetooth validDevice = findConnectableDevice();
        if (retryCount < 3) {
            retryCount++;
        }
        // Connects only when a device was found, no attempt has been made yet, and auto-connect is
        // on.
        if (validDevice != null && !connectAttempted && autoConnect) {
            connectToDevice(validDevice);
        }
    }

    public final void stopScheduler() {
        if (scheduler != null) {
            // shutdownNow stops the periodic task, and nulling the field makes a second call, such
            // as exitSearch from onDestroy, do nothing.
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    /**显示搜索中 */
    public final void showSearching() {
        // Shows the radar in state 1 with the searching text, hides the list and connect view, and
        // moves both icons back to their shown positions at scale 1 over 300 ms.
        synchronized (lock) {
            searchLayout.setVisibility(View.VISIBLE);
            searchView.setState(1);// 搜索状态
            deviceList.setVisibility(View.GONE);
            listHintText.setVisibility(View.GONE);
            searchView.setVisibility(View.VISIBLE);
            statusText.setTextColor(0xFF999999);
            statusText.setText(searchingText);
            statusText.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.VISIBLE);
            deviceNameText.setVisibility(View.GONE);
            connectView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);

            // 动画展示左右图标
            leftImage.animate().y(leftShownY).scaleX(1f).scaleY(1f).setInterpolator(interpolator).setDuration(300).start();
            rightImage.animate().y(rightShownY).scaleX(1f).scaleY(1f).setInterpolator(interpolator).setDuration(300).start();
        }
    }

    /**最近连接的设备类型 */
    public String lastDeviceType = "";
    //已发起连接
    public boolean connectAttempted = false;


    /**连接成功时页面不在前台，待恢复后退出 */
    public boolean pendingRestart = false;

    @Override
    public void onPause() {
        super.onPause();
        // The resumed flags are static and mirrored into BluetoothState so other code can see
        // whether this screen is in front.
        resumed = false;
        BluetoothState.resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        BluetoothState.resumed = true;
        // Set to 3 while this screen is active; exitSearch restores 1.
        BleGattClient.expectedType = 3;
        //已连接且待退出时，补发成功消息后退出
        if (linked && pendingRestart) {
            pendingRestart = false;
            uiHandler.postDelayed(this::postConnectSuccess, 500);// 发送连接成功消息
            uiHandler.postDelayed(this::closeSearchLater, 1000);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches all three listeners before exitSearch stops the scheduler.
        BluetoothState.active = false;
        EventBus.getPublicationManager().unsubscribe(sppStateListener);
        BluetoothDeviceManager.getInstance(this).listeners.remove(connectionListener);
        BleGattClient.listeners.remove(bluetoothListener);
        exitSearch();
    }

    /**退出搜索 */
    public final void exitSearch() {
        // Called on success, when the target is already connected, and from onDestroy.
        BleConnector.enabled = false;
        stopScheduler();
        BleGattClient.expectedType = 1;
        finish();
    }

    /**初始化动画坐标 */
    public final void initAnimationPositions() {
        // Converted from dp, so the positions scale with screen density.
        leftHiddenY = ScreenUtils.dpToPx(this, 90);
        rightHiddenY = ScreenUtils.dpToPx(this, 105);
        leftShownY = ScreenUtils.dpToPx(this, 180);
        rightShownY = ScreenUtils.dpToPx(this, 195);
    }

    /**
     * 延迟请求启用蓝牙
     */
    private void requestBluetoothEnableDelayed() {
        requestBluetoothEnable();
    }

    /**提示开启蓝牙 */
    public final void requestBluetoothEnable() {
        // Scanning starts only when the permission check returns true.
        if (checkBluetoothPermissions(bluetoothLauncher)) {
            BluetoothDeviceManager.getInstance(this).startExecutors();
        }
    }

    /**
     * 蓝牙开启回调处理（开启后刷新UI）
     */
    private void onEnableResult(ActivityResult result) {
        // Only result code 300 triggers the check; after 1 s, scanning starts if the connect and
        // location permissions are both granted.
        if (result.getResultCode() == 300) {
            new Handler().postDelayed(this::startSearchIfPermitted, 1000);
        }
    }

    /**
     * 如果蓝牙和定位权限已开启，则启动搜索
     */
    private void startSearchIfPermitted() {
        if (BluetoothChecks.hasConnectPermission(this) && BluetoothChecks.hasLocationPermission(this)) {
            BluetoothDeviceManager.getInstance(this).startExecutors();
        }
    }

    /**
     * 显示设备列表
     */
    private void showDeviceList() {
        // Runs 350 ms after showSearchLayout starts its 300 ms icon animation, so the list appears
        // once the icons have moved.
        deviceList.setVisibility(View.VISIBLE);
        listHintText.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**显示连接动画
     *
     * @param bluetooth 目标设备
     */
    private void showConnecting(ConnectedBluetooth bluetooth) {
        synchronized (lock) {
            resetLastActivity(true);
            deviceName = bluetooth.name;
            connectViewActive = true;
            // Clearing this here lets the listeners handle the new attempt once a device switch
            // has finished.
            connectInProgress = false;
            statusText.setText(MessageIds.connecting);
            searchLayout.setVisibility(View.GONE);
            statusText.setTextColor(0xFF999999);
            statusText.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            searchView.setVisibility(View.VISIBLE);
            connectView.setState(2);
            connectView.setVisibility(View.VISIBLE);
            deviceNameText.setText(bluetooth.name);
            deviceNameText.setVisibility(View.VISIBLE);
            searchView.setState(2);
            deviceList.setVisibility(View.GONE);
            listHintText.setVisibility(View.GONE);
            leftImage.animate().y(leftShownY).scaleX(1f).scaleY(1f).setInterpolator(interpolator).setDuration(300).start();
            rightImage.animate().y(rightShownY).scaleX(1f).scaleY(1f).setInterpolator(interpolator).setDuration(300).start();

            // Armed so the coming result message is shown; the 300 ms delay lets the icon
            // animation finish before connecting.
            connectionStarted = true;
            new Handler().postDelayed(() -> connectAfterDelay(bluetooth), 300);
        }
    }

    /**
     * 真正连接设备（UI动画后调用） @param bluetooth 目标设备
     */
    private void connectAfterDelay(ConnectedBluetooth bluetooth) {
        startConnect(bluetooth);
    }

    /***连接超时处理封装 */
    private void markConnectTimedOut() {
        connectTimedOut = true;
    }

    /**显示连接结果 */
    public final void showConnectResult(boolean success) {
        connectViewActive = false;
        // State 3 (success) or 4 (failure) drives both views, with green or red status text.
        int state = success ? 3 : 4;// 成功为3，失败为4
        int color = success ? 0xFF07C160 : 0xFFFF0000;
        String message = success ? MessageIds.connectSuccess : MessageIds.connectFailed;

        statusText.setTextColor(color);
        statusText.setText(message);

        searchView.setState(state);
        deviceList.setVisibility(View.GONE);
        listHintText.setVisibility(View.GONE);

        statusText.setVisibility(View.VISIBLE);
        tipText.setVisibility(View.GONE);

        connectView.setState(state);
        loadingView.setVisibility(View.GONE);
        searchView.setVisibility(View.VISIBLE);

        deviceNameText.setVisibility(View.VISIBLE);
        connectView.setVisibility(View.VISIBLE);
        // Success leaves after 500 ms; failure waits 1.5 s, then restarts scanning and shows the
        // list or the searching view.
        if (success) {
            new Handler().postDelayed(() -> {
                exitOrDefer();
            }, 500);
        } else {
            new Handler().postDelayed(this::refreshAfterFailure, 1500);
        }

    }

    /**
     * 延迟关闭搜索流程
     */
    private void closeSearchLater() {
        exitSearch();
    }

    /***退出或延迟处理流程  */
    private void exitOrDefer() {
        // When paused, pendingRestart defers the exit to onResume.
        if (resumed) {
            try {
                exitSearch();
            } catch (Exception e) {
            }
        } else {
            pendingRestart = true;
        }
    }

    /***重新获取列表  */
    private void refreshAfterFailure() {
        // Scanning is restarted because startConnect destroyed the device manager.
        BluetoothDeviceManager.getInstance(this).startExecutors();
        if (scannedDevices == null || scannedDevices.isEmpty()) {
            showSearching();
        } else {
            showSearchLayout();
        }
    }

    /**发送连接成功消息 */
    private void postConnectSuccess() {
        Message.obtain(uiHandler, 0, true).sendToTarget();
    }

    /**请求更新设备列表 */
    private void requestDeviceListUpdate() {
        Message.obtain(uiHandler, 17).sendToTarget();
    }

    /**显示搜索布局 */
    public final void showSearchLayout() {
        // Acts only when the list is hidden, so the once-a-second refresh does not replay the
        // animation.
        if (resumed && deviceList.getVisibility() != View.VISIBLE) {
            searchLayout.setVisibility(View.VISIBLE);
            connectView.setVisibility(View.GONE);
            deviceNameText.setVisibility(View.GONE);
            searchView.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
            leftImage.animate().y(leftHiddenY).scaleX(bigScale).scaleY(bigScale).setInterpolator(interpolator).setDuration(300).start();
            rightImage.animate().y(rightHiddenY).scaleX(smallScale).scaleY(smallScale).setInterpolator(interpolator).setDuration(300).start();
            new Handler().postDelayed(this::showDeviceList, 350);
        }
    }

    /**
     * 记录上次连接的设备类型和MAC地址
     *
     * @param deviceAddress 设备MAC地址
     * @param type          设备类型（SPP/BLE）
     */
    public final void reportConnectStart(String deviceAddress, String type) {
        // ConnectionStatus.state 1 is SPP and 2 is anything else; connectToDevice reads it to notice that
        // the chosen device is already connected.
        ConnectionStatus.state = "SPP".equals(type) ? 1 : 2;
        // deviceName is the value showConnecting stored for this attempt.
        ConnectionService.connect(deviceAddress, type, deviceName);
    }

    /**
     * Steps in order: mark an attempt, exit at once if the chosen address is already connected in
     * the recorded mode, stop if Bluetooth is off, release any headset link, then show the
     * connecting view after a delay. For example, with state 1, connected address AA and chosen
     * address AA, the screen exits without reconnecting.
     */
    public final void connectToDevice(ConnectedBluetooth bluetooth) {
        connectAttempted = true;
        if (ConnectionStatus.state == 1) {//如果是连接的经典蓝牙
            String address = DeviceAddress.getConnectedAddress();
            if (address != null && address.equals(bluetooth.address) && DeviceAddress.isConnected()) {//该设备已连接则直接退出
                exitSearch();
                return;
            }
        } else if (ConnectionStatus.state == 2) {//如果是连接的ble蓝牙
            String address = BleGattClient.targetAddress;
            BleGattClient ble = BleGattClient.getInstance();
            if (address != null && address.equals(bluetooth.address) && ble != null && ble.isReady()) {
                exitSearch();
                return;
            }
        }
        // With Bluetooth off, only a tip is shown, and connectAttempted stays true.
        if (!BluetoothState.isBluetoothEnabled(this)) {
            showTip(bluetoothOffText, false);
            return;
        }
        int delay;
        // With a classic link open, connectInProgress makes the listeners ignore the coming
        // disconnect, and the wait is 2000 ms; otherwise the wait is 500 ms.
        if (DeviceAddress.isConnected()) {//已有经典蓝牙连接时先断开
            BluetoothHeadsetManager.getInstance(this).connectTo("");
            //如果连接其他蓝牙，显示连接动画弹框
            connectInProgress = true;
            showLoadingDialog(this, MessageIds.switchingDevice, true, true);
            delay = 2000;
        } else {
            BluetoothHeadsetManager.getInstance(this).connectTo("");
            delay = 500;
        }

        //延迟后显示连接动画
        new Handler().postDelayed(() -> showConnecting(bluetooth), delay);


    }

    /**
     * Synchronized on the activity; with the idle guard, a second call during a running attempt,
     * such as a double tap, returns at once.
     */
    public final synchronized void startConnect(ConnectedBluetooth bluetooth) {
        LogHelper.logError("开始连接：" + bluetooth);
        if (!idle) {
            return;
        }
        idle = false;
        deviceAddress = bluetooth.address;
        deviceType = bluetooth.type;
        //停止扫描
        BluetoothDeviceManager.getInstance(this).destroy();
        connectTimedOut = false;
        // Each attempt schedules a one-off task, and it only sets connectTimedOut after 5 s.
        Scheduler.scheduleDelayed(5000, () -> {
            markConnectTimedOut();
        });//5秒后标记超时
        LogHelper.logError("开始连接：2");
        // SPP gets a 10 s timeout: if still not linked, the headset link is dropped, a failure tip
        // shows at 700 ms, and at 800 ms idle is freed and the result is sent.
        if ("SPP".equals(bluetooth.type)) {
            timeoutTask = new Runnable() {
                private void closeSearch() {
                    idle = true;
                    Message.obtain(uiHandler, 0, linked).sendToTarget();
                }

                private void showFailure() {
                    // The tip shows only while idle is still false, which holds before closeSearch
                    // runs at 800 ms.
                    if (!idle) {
                        showTip(MessageIds.connectFailed, true);
                    }
                }

                @Override
                public void run() {
                    if (!linked) {
                        LogHelper.logError("连接超时：3");
                        BluetoothHeadsetManager.getInstance(V2SearchDeviceActivity.this).connectTo("");
                        uiHandler.postDelayed(this::closeSearch, 800);
                        uiHandler.postDelayed(this::showFailure, 700);
                    }
                }
            };
            mainHandler.postDelayed(timeoutTask, 10000);//给出10秒的时间去连接
            BluetoothHeadsetManager.getInstance(this).connectTo(bluetooth.address);
        } else {
            // Removing before adding keeps the listener registered once across repeated attempts.
            BleGattClient.listeners.remove(bluetoothListener);
            BleGattClient.addListener(bluetoothListener);
            BleGattClient ble = BleGattClient.connectTo(this, bluetooth.address);
            // The argument 3 is passed to handleTypeChange as given; results come back through
            // bluetoothListener, which is set just before.
            ble.handleTypeChange(3);
        }
    }
}
