/*
 * Tracks which Bluetooth headset device is active and keeps retrying a connection to a chosen
 * target address. connectTo stores the address, starts DeviceAddress and polling, and subscribes
 * stateListener to EventBus. Polling asks the headset profile proxy for its active device once per
 * second and pushes a DeviceMatchResult to the HeadsetDeviceListener. When stateListener reports a
 * stop and auto-switch is off, polling gives way to a retry timer that asks the static
 * DeviceConnector to connect every three seconds, and a start event swaps back. The headset proxy
 * arrives asynchronously after construction, and until then polls do nothing.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.sd.quantum.ble.model.IODeviceInfo;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("MissingPermission")
public class BluetoothHeadsetManager {
    /**
     * Single shared instance created by getInstance; listener is static too, so setListener on any
     * instance replaces it for all of them.
     */
    public static BluetoothHeadsetManager instance;
    public static DeviceConnector listener;
    public Context context;
    public HeadsetDeviceListener connectionListener;
    /**
     * Target device address; empty means no target, which stops reconnection and makes
     * startReconnect return without scheduling anything.
     */
    public String address = "";
    /**
     * Held by connectTo while it updates address and starts or stops DeviceAddress.
     */
    public final Object lock = new Object();
    public BluetoothManager bluetoothManager;
    public BluetoothAdapter adapter;
    public BluetoothHeadset headset;

    public Timer pollTimer = null;
    public TimerTask pollTask = null;
    public Timer retryTimer = null;
    public TimerTask retryTask = null;
    /**
     * True when the last poll found the active device's address equal to address.
     */
    public boolean isTargetActive = false;

    public DeviceMatchResult connectedDevice;

    /**
     * onStart moves from retrying to polling; onStop starts the retry timer only while the
     * auto-switch setting is off, and otherwise polling keeps running.
     */
    public EmptyEarbudListener stateListener = new EmptyEarbudListener(){
        @Override
        public void onStart() {
            super.onStart();
            logMessage("已连接");
            startPolling();
            cancelReconnectTimer();
        }

        @Override
        public void onStop() {
            super.onStop();
            logMessage("断开");
            if(!SettingsHelper.isBudAutoSwitch(context)){
                logMessage("设置重连任务");
                startReconnect();
            }
        }
    };

    public BluetoothHeadsetManager(Context context) {
        this.initBluetooth(context);
    }

    /**
     * The context from the first call is kept; later calls return the existing instance and ignore
     * their argument.
     */
    public static BluetoothHeadsetManager getInstance(Context context) {
        synchronized (BluetoothHeadsetManager.class) {
            if (instance == null) {
                instance = new BluetoothHeadsetManager(context);
            }
            return instance;
        }
    }

    /**
     * Both the Timer and its task are dropped because a cancelled Timer cannot schedule again, so
     * startPolling must build a new one.
     */
    public final void cancelPolling() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
    }

    public final void cancelReconnectTimer() {
        if (retryTimer != null) {
            retryTimer.cancel();
            retryTimer = null;
        }
        if (retryTask != null) {
            retryTask.cancel();
            retryTask = null;
        }
    }

    public DeviceMatchResult getConnectedDevice() {
        return connectedDevice;
    }

    /**
     * getProfileProxy binds asynchronously, so headset stays null until onServiceConnected runs.
     */
    public final void initBluetooth(Context paramContext) {
        this.context = paramContext;
        this.bluetoothManager = (BluetoothManager) paramContext.getSystemService(Context.BLUETOOTH_SERVICE);
        this.adapter = this.bluetoothManager.getAdapter();
        // 1 = BluetoothProfile.HEADSET
        this.adapter.getProfileProxy(paramContext, new BluetoothProfile.ServiceListener() {
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                if (proxy instanceof BluetoothHeadset) {
                    headset = (BluetoothHeadset) proxy;
                }
            }

            public void onServiceDisconnected(int profile) {
            }
        }, 1);
    }

    /**
     * Runs on the poll timer thread, so notifyConnectionChanged and the listener it calls run
     * there too. The returned map is always empty; results travel only through connectedDevice and
     * the listener.
     */
    public Map<String, Object> queryActiveDevice() {
        if (headset != null) {
            try {
                // getActiveDevice is called through reflection
                Method getActiveDev = this.headset.getClass().getMethod("getActiveDevice");
                getActiveDev.setAccessible(true);
                BluetoothDevice device = (BluetoothDevice) getActiveDev.invoke(this.headset);
                if (device != null) {
                    String deviceName = device.getName();
                    String deviceAddress = device.getAddress();
                    // Matches on the exact address string, so with an empty target a real active
                    // device never counts as the target.
                    isTargetActive = TextUtils.equals(address, deviceAddress);
                    connectedDevice = new DeviceMatchResult(isTargetActive, deviceName, deviceAddress);
                }else{
                    connectedDevice = new DeviceMatchResult(false, "", "");
                }
                // A failed device-info lookup leaves deviceInfo null instead of stopping the
                // notification.
                IODeviceInfo ioDeviceInfo = null;
                try {
                    ioDeviceInfo = AudioFocusHelper.getDeviceInfo(context);
                }catch(Exception exception){}
                connectedDevice.deviceInfo = ioDeviceInfo;
                notifyConnectionChanged();
            } catch (Exception e) {
                try {
                    int version = Build.VERSION.SDK_INT;
                    // When the reflective lookup throws NoSuchMethodException on API 27 or lower,
                    // the device is reported as matching, with empty name and address; other
                    // failures notify nothing.
                    if(version <= 27 && e instanceof NoSuchMethodException){
                        connectedDevice = new DeviceMatchResult(true, "", "");
                        notifyConnectionChanged();
                    }
                    StringBuilder deviceMatchMessage = new StringBuilder();
                    deviceMatchMessage.append("SDVVersion:").append(version).append("   Brand:").append(Build.BRAND).append("    deviceMatchResult:").append(3).append(e.toString());
                }catch (Exception ignore){}
            }
        }
        return new HashMap<>();
    }

    /**
     * An empty address tears down reconnection and DeviceAddress but leaves any running poll timer
     * in place; a non-empty one restarts polling from scratch.
     */
    public void connectTo(String address) {
        synchronized (lock) {
            this.address = address;
            if (TextUtils.isEmpty(address)) {
                cancelReconnectTimer();
                DeviceAddress.getInstance(context).stop();
            } else {
                DeviceAddress.active = true;
                DeviceAddress.getInstance(context).start(this.address);
                startPolling();
                EventBus.getPublicationManager().subscribe(stateListener);
            }
        }
    }

    public final void notifyConnectionChanged() {
        if(connectionListener != null){
            connectionListener.onDeviceChanged(connectedDevice);
        }
    }

    public void setListener(DeviceConnector listener) {
        BluetoothHeadsetManager.listener = listener;
    }

    /**
     * Cancelling first keeps a single poll timer: the first query runs after 500 ms, then one runs
     * every 1000 ms.
     */
    public final void startPolling() {
        cancelPolling();
        pollTimer = new Timer();
        pollTask = new TimerTask(){
            @Override
            public void run() {
                queryActiveDevice();
            }
        };
        pollTimer.schedule(pollTask, 500, 1000);
    }

    /**
     * The id argument is ignored; one listener is kept and each call replaces it.
     */
    public void setConnectionListener(int id, HeadsetDeviceListener connectionListener0) {
        this.connectionListener = connectionListener0;
    }

    /**
     * Stops polling and any earlier retry timer first; with an empty address nothing new is
     * scheduled.
     */
    public final void startReconnect() {
        cancelPolling();
        cancelReconnectTimer();
        if(TextUtils.isEmpty(address)) return;
        retryTimer = new Timer();
        retryTask = new TimerTask(){
            @Override
            public void run() {
                // With no static listener set, each tick does nothing and the timer keeps firing.
                if(listener != null){
                    if (!SettingsHelper.isBudAutoSwitch(context)) {
                        // A connect is issued only while ConnectionStatus.state is 0 and
                        // BleGattClient.expectedType is not 3. Otherwise the tick is skipped and
                        // the timer keeps running.
                        if (ConnectionStatus.state == 0 && BleGattClient.expectedType != 3) {
                            DeviceState.state.set(DeviceState.Status.CONNECTING);
                            listener.connect(new DeviceEntry("", address));
                        }
                    }else{
                        // Once auto-switch is turned on, the retry timer cancels itself from
                        // inside its own tick.
                        cancelReconnectTimer();
                    }
                }
            }
        };
        // The first attempt runs after 700 ms, then one runs every 3000 ms until cancelled.
        retryTimer.schedule(retryTask, 700, 3000);
    }

    public void onConnectionState(boolean state) {
    }

    public static void logMessage(String message) {
    }

}
