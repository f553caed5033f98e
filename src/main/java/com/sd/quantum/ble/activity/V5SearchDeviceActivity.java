/*
 * Scans for Bluetooth devices, lists them, and connects to the one the user taps or, when the
 * AUTO_CONNECT extra is true, to the first matching one. A single-thread executor posts message 17
 * every second. messageHandler handles it on the main thread by calling refreshDevices, which
 * copies deviceList (filled by bluetoothListener under lock) into the adapter. A tap runs
 * connectToDevice, which after 500 or 2000 ms calls onDeviceSelected. That method calls
 * connectDevice 300 ms later, and connectDevice uses BluetoothHeadsetManager for SPP and
 * BleGattClient for other types. Connection callbacks post message 0, acted on only while
 * connectReady is set, and onConnectResult then finishes on success or rescans on failure.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.sd.quantum.ble.R;

import com.sd.quantum.ble.model.ConnectedBluetooth;
import com.sd.quantum.ble.widget.HandlerLottieView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.AppConstants;
import unnamed.BleConnector;
import unnamed.BleGattClient;
import unnamed.BluetoothChecks;
import unnamed.BluetoothDeviceManager;
import unnamed.BluetoothHeadsetManager;
import unnamed.BluetoothState;
import unnamed.EventBus;
import unnamed.EmptyEarbudListener;
import unnamed.ConnectionService;
import unnamed.ConnectionStatus;
import unnamed.DeviceAdapter;
import unnamed.DeviceFilter;
import unnamed.DeviceAddress;
import unnamed.GattEventListener;
import unnamed.LocaleUtils;
import unnamed.LogHelper;
import unnamed.NoOpScanCallback;
import unnamed.Scheduler;
import unnamed.UrlConstants;

public class V5SearchDeviceActivity extends BaseActivity {
    /**
     * Overwritten in initViews from the AUTO_CONNECT extra, which defaults to false.
     */
    public boolean autoConnect = true;
    /**
     * Replaced by updateBluetoothTip with the English or Chinese text to match the locale.
     */
    public String bluetoothTip = "请打开设备蓝牙";
    public String deviceName = "";
    public String deviceType = "";
    public String deviceAddress = "";
    public List<ConnectedBluetooth> deviceList;
    public DeviceAdapter deviceAdapter;
    public View scanningView;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only for SPP connects; it is posted 10 s out on mainHandler and removed when a result
     * message is handled.
     */
    public Runnable timeoutTask = null;
    public ScheduledExecutorService scheduledExecutor = null;
    public HandlerLottieView lottieView;
    public View noDeviceView;
    public LinearLayout tipLayout;
    /**
     * Set when a successful connect finishes while the activity is paused; onResume then finishes
     * it if connected is still true.
     */
    public boolean pendingConnect = false;
    // Set while an existing connection is being dropped; connection callbacks are ignored meanwhile
    public boolean suppressCallbacks = false;
    /**
     * Gates message 0. It is armed in onDeviceSelected and cleared by the first result, so later
     * result messages for the same attempt only reset the last activity.
     */
    public boolean connectReady = false;
    /**
     * Becomes true 5 s after connectDevice starts; before that, a BLE disconnection is not
     * reported as a failure.
     */
    public boolean timeoutElapsed = false;
    public ActivityResultLauncher<Intent> permissionLauncher5;
    public final DeviceAdapter.OnDeviceClickListener deviceClickListener = b -> connectToDevice(b);

    public final BluetoothDeviceManager.DeviceListener bluetoothListener = new BluetoothDeviceManager.DeviceListener() {
        @Override
        public void onDevicesChanged(List<ConnectedBluetooth> list) {
            // Replaced under lock because refreshDevices reads the list under the same lock from
            // the main thread.
            synchronized (lock) {
                deviceList = list;
            }
        }
    };

    public boolean connected;
    /**
     * Static and shared by all instances; it gates refreshDevices, showDeviceListIfHidden and
     * finishing after a successful connect.
     */
    public static boolean resumed;
    public final Object lock = new Object();


    /**
     * True from selection until onConnectResult; while true, refreshDevices leaves the list
     * untouched.
     */
    public boolean connectingDevice;

    /**
     * Set by the first connectToDevice call and not cleared in this class, so retryConnect
     * auto-connects at most once.
     */
    public boolean connectStarted;
    public int retryCount;

    public final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // What 0 carries a Boolean connect result in obj, and what 17 is the periodic
                // refresh tick; any exception is swallowed.
                if (0 == msg.what) {
                    resetLastActivity(true);
                    if (connectReady) {
                        connectReady = false;
                        // Cancels the pending SPP 10 s timeout so it cannot report a second
                        // outcome.
                        mainHandler.removeCallbacks(timeoutTask);
                        boolean res = (boolean) msg.obj;
                        onConnectResult(res);
                    }
                } else {
                    if (17 == msg.what) {
                        refreshDevices();
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    public GattEventListener connectionCallback = new NoOpScanCallback() {
        @Override
        public void onDeviceDisconnected(String reason) {
            connected = false;
            // A disconnect always posts a false result.
            Message.obtain(messageHandler, 0, Boolean.valueOf(connected)).sendToTarget();
        }

        @Override
        public void onConnectionChanged(boolean connected) {
            super.onConnectionChanged(connected);
            if (suppressCallbacks) {
                return;
            }
            V5SearchDeviceActivity.this.connected = connected;
            if (connected) {
                // Only the BLE type starts ConnectionService and reports success here; for other
                // types a connected callback only updates connected.
                if ("BLE".equals(deviceType)) {
                    startConnect(deviceAddress, deviceType);
                    Message.obtain(messageHandler, 0, Boolean.valueOf(connected)).sendToTarget();
                }
            } else {
                pendingConnect = false;
                // A disconnect counts as a failure, and frees idle, only once the 5 s timer has
                // fired; earlier disconnects just clear pendingConnect.
                if (timeoutElapsed) {
                    idle = true;
                    Message.obtain(messageHandler, 0, Boolean.valueOf(connected)).sendToTarget();
                }
            }
        }
    };
    public EmptyEarbudListener sppListener = new EmptyEarbudListener() {
        @Override
        public void onStart() {
            if (suppressCallbacks) {
                return;
            }
            // SPP success needs a non-empty connected address from DeviceAddress; with none,
            // nothing is reported and the timeout decides.
            if ("SPP".equals(deviceType)) {
                String mac = DeviceAddress.getConnectedAddress();
                if (TextUtils.isEmpty(mac)) {
                    return;
                } else {
                    startConnect(mac, deviceType);
                    connected = true;
                    Message.obtain(messageHandler, 0, Boolean.valueOf(connected)).sendToTarget();
                    LogHelper.logInfo("020:耳机已连接：");
                }
            }
        }

        @Override
        public void onStop() {
            if (suppressCallbacks) {
                return;
            }
            // Resets idle so a new connectDevice call can proceed, and posts a failure result.
            pendingConnect = false;
            connected = false;
            idle = true;
            Message.obtain(messageHandler, 0, Boolean.valueOf(connected)).sendToTarget();
            LogHelper.logInfo("021:耳机已断开：");
        }
    };

    /**
     * Lets connectDevice run one attempt at a time: set false when an attempt starts and true by
     * the timeout, stop and disconnect paths.
     */
    public boolean idle = true;

    private void onConnectTimeout() {
        timeoutElapsed = true;
    }

    private void requestScanRefresh() {
        Message.obtain(messageHandler, 17).sendToTarget();
    }

    private void startLottieAnimation() {
        HandlerLottieView.applyConfig(lottieView, 1f, 5000, true);
    }

    private void restartScan() {
        // Scanning restarts only when both scan and connect permissions are granted.
        if (BluetoothChecks.hasScanPermission(this) && BluetoothChecks.hasConnectPermission(this)) {
            BluetoothDeviceManager.getInstance(this).startExecutors();
        }
    }


    private void onPermissionResult(ActivityResult result) {
        // Only result code 300 schedules a rescan, 1 s later.
        if (result.getResultCode() == 300) {
            new Handler().postDelayed(this::restartScan, 1000);
        }
    }

    private void sendConnected() {
        Message.obtain(messageHandler, 0, true).sendToTarget();
    }

    private void showTipIfEmpty() {
        // Runs 6 s after scheduleTipCheck and shows the tip only if no device has appeared by
        // then.
        boolean empty = deviceList == null || deviceList.isEmpty();
        if (empty) {
            tipLayout.setVisibility(View.VISIBLE);
        }
    }

    private void retryScanOrShow() {
        // Failure path: scanning was stopped by connectDevice, so it is restarted before choosing
        // between the empty view and the list.
        BluetoothDeviceManager.getInstance(this).startExecutors();
        boolean empty = deviceList == null || deviceList.isEmpty();
        if (empty) {
            showNoDevice();
        } else {
            showDeviceListIfHidden();
        }
    }

    private void finishIfConnectedOrDefer() {
        // If the activity is in the foreground it finishes now; otherwise pendingConnect defers
        // that to onResume.
        if (resumed) {
            try {exitActivity();} catch (Exception e) {}
        } else {
            pendingConnect = true;
        }
    }

    private void showDeviceList() {
        scanningView.setVisibility(View.VISIBLE);
        noDeviceView.setVisibility(View.GONE);
        tipLayout.setVisibility(View.GONE);
    }

    private void connectDeferred(ConnectedBluetooth b) {
        connectDevice(b);
    }

    private void onDeviceSelected(ConnectedBluetooth b) {
        // Arms connectReady and clears suppressCallbacks before the connect starts, so the coming
        // callbacks are processed; connectDevice runs 300 ms later.
        synchronized (lock) {
            resetLastActivity(true);
            deviceName = b.name;
            connectingDevice = true;
            suppressCallbacks = false;
            connectReady = true;
            new Handler().postDelayed(() -> connectDeferred(b), 300);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate because activity-result launchers must be registered before the
        // activity is started; results go to onPermissionResult.
        permissionLauncher5 = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPermissionResult);
    }

    public V5SearchDeviceActivity() {
        deviceList = new ArrayList<>();

    }


    /**
     * 开始扫描蓝牙设备
     */
    public final void startScanIfPermitted() {
        // Scanning starts only when checkBluetoothPermissions returns true; it receives the
        // launcher whose results come back to onPermissionResult.
        if (checkBluetoothPermissions(permissionLauncher5)) {
            BluetoothDeviceManager.getInstance(this).startExecutors();
        }
    }

    /**
     * 发起连接请求
     */
    public final synchronized void connectDevice(ConnectedBluetooth bluetooth) {
        LogHelper.logInfo("开始连接：" + bluetooth);
        // Together with synchronized, a call made while another attempt holds idle false returns
        // without doing anything.
        if (!idle) return;
        idle = false;
        this.deviceAddress = bluetooth.address;
        this.deviceType = bluetooth.type;
        // The scanning manager is torn down before connecting; retryScanOrShow restarts it after a
        // failure.
        BluetoothDeviceManager.getInstance( this).destroy();
        timeoutElapsed = false;
        Scheduler.scheduleDelayed(5000, () -> {
            onConnectTimeout();
        });
        LogHelper.logInfo("开始连接：2");
        startActivityWithRecord(this, AppConstants.CONNECTING, false, false);
        // SPP timeout: after 10 s without a connection it calls connectTo(""), shows failure at
        // 700 ms if idle is still false, then at 800 ms sets idle and posts a false result; the
        // 700 ms step runs first, so it sees idle still false.
        if ("SPP".equals(bluetooth.type)) {
            timeoutTask = new Runnable() {
                public void run() {
                    if (!connected) {
                        LogHelper.logInfo("连接超时：3");
                        BluetoothHeadsetManager.getInstance(V5SearchDeviceActivity.this).connectTo("");
                        resetLastActivity(true);
                        messageHandler.postDelayed(() -> {
                            idle = true;
                            Message.obtain(messageHandler, 0, Boolean.valueOf(connected)).sendToTarget();
                        }, 800);
                        messageHandler.postDelayed(() -> showTimeout(), 700);
                    }
                }

                private void showTimeout() {
                    if (!idle) {
                        showMessage(AppConstants.FAILED, true);
                    }
                }
            };
            mainHandler.postDelayed(timeoutTask, 10000);
            BluetoothHeadsetManager.getInstance( this).connectTo(bluetooth.address);
        } else {
            // Removed before being added so repeated connects do not register the callback twice.
            BleGattClient.listeners.remove(connectionCallback);
            BleGattClient.addListener(connectionCallback);
            BleGattClient.connectTo(this, bluetooth.address).handleTypeChange(3);
        }
    }

    @Override
    public void onOtherClick(View v, int id) {
        if (id == R.id.notes) {
            Uri uri = Uri.parse(UrlConstants.URL);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else if (id == R.id.notes2) {
            startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        }
    }


    /**
     * 更新蓝牙提示文语言
     */
    public final void updateBluetoothTip() {
        bluetoothTip = LocaleUtils.isEnglish(this) ? "Please turn on the device’s Bluetooth" : "请打开设备蓝牙";
    }

    @Override
    public void initViews() {
        super.initViews();
        setStatusBarColor2(getColor(R.color.btn));
        // Enabled while this screen is open; exitActivity sets it back to false.
        BleConnector.enabled = true;
        setContentView(R.layout.activity_device_search);
        tipLayout = this.findViewById(R.id.negative);
        noDeviceView = findViewById(R.id.nof);
        scanningView = findViewById(R.id.ntfy);
        ListView listView = findViewById(R.id.bod);

        findViewById(R.id.yth_frame).setOnClickListener(this);
        findViewById(R.id.notes).setOnClickListener(this);
        findViewById(R.id.notes2).setOnClickListener(this);
        updateBluetoothTip();
        deviceAdapter = new DeviceAdapter(this, new ArrayList<>(), deviceClickListener);
        listView.setAdapter(deviceAdapter);
        EventBus.getPublicationManager().subscribe(sppListener);
        scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
        // First tick after 1500 ms, then every 1000 ms; each tick only posts message 17, so
        // refreshDevices runs on the main thread.
        scheduledExecutor.scheduleAtFixedRate(() -> {
            requestScanRefresh();
        }, 1500, 1000, TimeUnit.MILLISECONDS);
        BluetoothDeviceManager.getInstance(this).addListener(bluetoothListener);
        messageHandler.postDelayed(() -> {
            startScanIfPermitted();
        }, 1000);
        autoConnect = getIntent().getBooleanExtra("AUTO_CONNECT", false);
        lottieView = findViewById(R.id.outcomes);
        lottieView.postDelayed(() -> {
            startLottieAnimation();
        }, 500);
        // The tip starts hidden and is checked again 6 s later.
        tipLayout.setVisibility(View.GONE);
        scheduleTipCheck();
    }

    @SuppressLint("MissingPermission")
    public final void refreshDevices() {
        // No refresh while paused, so the views are not changed in the background.
        if (!resumed) {
            return;
        }
        synchronized (lock) {
            // The list stays frozen while a device is connected or being connected.
            if (connected || connectingDevice) {
                return;
            }
            boolean empty = deviceList.isEmpty();
            boolean enabled = BluetoothState.isBluetoothEnabled(this);
            if (!enabled) {
                showNoDevice();
                // With Bluetooth off, the adapter is cleared even if deviceList still holds
                // devices.
                deviceAdapter.setData(new ArrayList<>());
            } else {
                deviceAdapter.setData(deviceList);
                if (empty) {
                    showNoDevice();
                } else {
                    showDeviceListIfHidden();
                    // A non-empty list triggers one auto-connect attempt through retryConnect.
                    if (!connectStarted && !connected) {
                        retryConnect();
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BluetoothState.active = false;
        BleGattClient.listeners.remove(connectionCallback);
        BluetoothDeviceManager.getInstance(this).listeners.remove(bluetoothListener);
        EventBus.getPublicationManager().unsubscribe(sppListener);
        exitActivity();
    }

    public final void stopScanExecutor() {
        if (scheduledExecutor != null) {
            // shutdownNow stops the ticks, and the null makes later calls do nothing.
            scheduledExecutor.shutdownNow();
            scheduledExecutor = null;
        }
    }

    public final void showNoDevice() {
        synchronized (lock) {
            // Each call posts another 6 s tip check.
            scheduleTipCheck();
            scanningView.setVisibility(View.GONE);
            noDeviceView.setVisibility(View.VISIBLE);
            HandlerLottieView.applyConfig(lottieView, 1f, 4000, true);
        }
    }

    public final void scheduleTipCheck() {
        messageHandler.postDelayed(this::showTipIfEmpty, 6000);
    }

    public final void startConnect(String address, String connectionType) {
        // 1 for SPP and 2 for any other type; connectToDevice reads it back to spot a device that
        // is already connected.
        ConnectionStatus.state = "SPP".equals(connectionType) ? 1 : 2;
        ConnectionService.connect(address, connectionType, deviceName);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        BluetoothState.resumed = true;
        // Set to 3 while this screen is shown; exitActivity sets it back to 1.
        BleGattClient.expectedType = 3;
        // Deferred success: posts a true result at 500 ms and finishes at 1000 ms.
        if (connected && pendingConnect) {
            pendingConnect = false;
            messageHandler.postDelayed(() -> sendConnected(), 500);
            messageHandler.postDelayed(() -> exitActivity(), 1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        BluetoothState.resumed = false;
    }

    public final void onConnectResult(boolean res) {
        connectingDevice = false;
        // Success waits 500 ms before finishing or deferring; failure waits 1500 ms before
        // rescanning.
        if (res) {
            showMessage(AppConstants.SUCCESS, true);
            messageHandler.postDelayed(() -> finishIfConnectedOrDefer(), 500);
        } else {
            showMessage(AppConstants.FAILED, true);
            messageHandler.postDelayed(() -> retryScanOrShow(), 1500);
        }
    }

    public final void showDeviceListIfHidden() {
        // Shows the list after 350 ms, only in the foreground and only if it is not already
        // visible.
        if (resumed && scanningView.getVisibility() != View.VISIBLE) {
            messageHandler.postDelayed(this::showDeviceList, 350);
        }
    }

    public final void connectToDevice(ConnectedBluetooth device) {
        connectStarted = true;
        int state = ConnectionStatus.state;
        // If the tapped device is already the live SPP (state 1) or ready BLE (state 2)
        // connection, the activity just closes.
        if (state == 1) {
            String address = DeviceAddress.getConnectedAddress();
            if (address != null && address.equals(device.address)
                    && DeviceAddress.isConnected()) {
                exitActivity();
                return;
            }
        } else if (state == 2) {
            String address = BleGattClient.targetAddress;
            BleGattClient client = BleGattClient.getInstance();
            if (address != null && address.equals(device.address)
                    && client != null
                    && client.isReady()) {
                exitActivity();
                return;
            }
        }
        boolean btOn = BluetoothState.isBluetoothEnabled(this);
        if (!btOn) {
            showMessage(bluetoothTip, false);
        } else {
            int delay;
            boolean pairing = DeviceAddress.active;
            // When DeviceAddress.active is true, callbacks are suppressed, the connecting screen
            // is shown and selection waits 2000 ms; otherwise it waits 500 ms. Both branches call
            // connectTo("") first.
            if (pairing) {
                BluetoothHeadsetManager.getInstance(this).connectTo("");
                suppressCallbacks = true;
                startActivityWithRecord(
                        V5SearchDeviceActivity.this,
                        AppConstants.CONNECTING, true, true);
                delay = 2000;
            } else {
                BluetoothHeadsetManager.getInstance(this).connectTo("");
                delay = 500;
            }
            new Handler().postDelayed(() -> onDeviceSelected(device), delay);
        }
    }

    public final void exitActivity() {
        // Resets the shared flags this screen set, stops the refresh ticks, then finishes.
        BleConnector.enabled = false;
        stopScanExecutor();
        BleGattClient.expectedType = 1;
        finish();
    }

    public final ConnectedBluetooth findBleDevice() {
        // Returns the first item that is of type BLE or whose address DeviceFilter supports, or
        // null if none matches.
        ConnectedBluetooth bleDev = null;
        for (ConnectedBluetooth item : deviceList) {
            if ("BLE".equals(item.type)) {
                bleDev = item;
                break;
            } else if (DeviceFilter.isSupported(item.address)) {
                bleDev = item;
                break;
            }
        }
        return bleDev;
    }

    public final void retryConnect() {
        ConnectedBluetooth bleDev = findBleDevice();
        if (retryCount < 3) {
            retryCount++;
        }
        // Auto-connects only when AUTO_CONNECT was set and no connect has been started yet.
        if (bleDev != null && !connectStarted) {
            if (autoConnect) {
                connectToDevice(bleDev);
            }
        }
    }
}
