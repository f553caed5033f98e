/*
 * Keeps a merged list of nearby and connected Bluetooth devices and pushes it to registered
 * listeners. startExecutors schedules three repeating jobs. One re-runs onConnectionState every 2
 * s, which starts classic discovery and asks for profile devices of types 2 and 1 and for known
 * devices; their callbacks fill sppDevices and knownAddresses. One calls notifyListeners every 750
 * ms to merge sppDevices, the latest BLE scanResults and the static connectedDevices, and one
 * polls the headset proxy for the active device each second. Discovery broadcasts feed
 * connectedDevices and probeDevice, which records candidates in buds. The constructor, reached
 * through getInstance, must run first, because the static methods read appContext.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sd.quantum.ble.model.ConnectedBluetooth;
import com.sd.quantum.ble.modelv.BudsAdvData;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@SuppressLint("MissingPermission")
public class BluetoothDeviceManager {
    /**
     * Each listener gets the merged list on every notifyListeners call; being a HashSet, adding an
     * equal listener twice registers it once.
     */
    public HashSet<DeviceListener> listeners = new HashSet<>();

    /**
     * Receives the devices for profile request type 2 and merges them into sppDevices with
     * traitType 2, which turns the A2DP flag on.
     */
    public final TaskCallback<List<DiscoveredDevice>, Void, TaskError> a2dpCallback = new DeviceListCallback() {
        @Override
        public void onDevicesLoaded(List<DiscoveredDevice> discoveredDevices) {
            BluetoothDeviceManager.updateSpp(BluetoothDeviceManager.this, discoveredDevices, 2);
        }
    };

    /**
     * Same as a2dpCallback but for request type 1, so merged entries get the headset flag instead.
     */
    public final TaskCallback<List<DiscoveredDevice>, Void, TaskError> headsetCallback = new DeviceListCallback() {
        @Override
        public void onDevicesLoaded(List<DiscoveredDevice> discoveredDevices) {
            BluetoothDeviceManager.updateSpp(BluetoothDeviceManager.this, discoveredDevices, 1);
        }
    };

    /**
     * Collects the address of every reported device into the static knownAddresses set; a null or
     * empty list leaves it unchanged, and repeated addresses collapse. This runs without taking
     * the lock.
     */
    public final TaskCallback<List<DiscoveredDevice>, Void, TaskError> knownAddressCallback = new DeviceListCallback() {
        @Override
        public void onDevicesLoaded(List<DiscoveredDevice> discoveredDevices) {
            if(discoveredDevices != null && !discoveredDevices.isEmpty()) {
                for(DiscoveredDevice device : discoveredDevices) {
                    knownAddresses.add(device.getBluetoothAddress());
                }
            }
        }
    };

    /**
     * updateSppDevices only adds entries or updates existing ones, so a device stays listed across
     * refreshes once seen; notifyListeners passes on only entries whose isConnected is set.
     */
    public final List<ConnectedBluetooth> sppDevices = new ArrayList<>();

    /**
     * Replaced as a whole by the scan callback, so after a scan this field refers to the list the
     * scanner passed in.
     */
    public List<ScanResult> scanResults = new ArrayList<>();

    /**
     * Installed by startExecutors when BLE scanning is enabled; swapping the list under the shared
     * lock means notifyListeners, which iterates under that lock, sees either the old list or the
     * new one, never a switch midway.
     */
    public GattEventListener scanCallback = new NoOpScanCallback() {
        @Override
        public void onDevicesFound(List<ScanResult> allResults) {
            synchronized (BluetoothDeviceManager.getLock()) {
                setScanResults(BluetoothDeviceManager.this, allResults);
            }
        }
    };

    static {
        // connectedDevices has no initializer of its own, so this assignment is what creates the
        // list before any instance exists.
        List<BudsAdvData> buds01 = new ArrayList<BudsAdvData>();
        connectedDevices = new ArrayList<>();
    }

    public static Context appContext;
    public static BluetoothHeadset headsetProxy;
    public static BluetoothDeviceManager instance;
    public static final Object lock = new Object();
    /**
     * Filled by discoveryReceiver with BLE entries and emptied by clearDevices; the receiver adds
     * to it without taking the lock.
     */
    public static List<ConnectedBluetooth> connectedDevices;
    /**
     * This and the next two executors are created by startExecutors and shut down by destroy or by
     * the next startExecutors call.
     */
    public static ScheduledExecutorService connectExecutor;
    public static ScheduledExecutorService stateExecutor;
    public static ScheduledExecutorService activeDeviceExecutor;

    public interface DeviceListener {
        void onDevicesChanged(List<ConnectedBluetooth> devices);
    }

    /**
     * Only ACTION_FOUND broadcasts are handled. Two independent checks run per device: a class
     * match sends it to probe, and a name-and-type match adds it to connectedDevices.
     */
    public static final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                if (device != null) {
                    BluetoothClass deviceClass = device.getBluetoothClass();
                    // 1028：可穿戴耳机设备类
                    if (deviceClass != null && 1028 == deviceClass.getDeviceClass()) {
                        foundAddresses.add(device.getAddress());
                        probe(device);
                    }

                    String deviceName = device.getName();
                    // A type of 2 is BluetoothDevice.DEVICE_TYPE_LE, so LE-only devices pass,
                    // while dual-mode devices (type 3) with the same name do not.
                    if ("QuantumBlueM1".equals(deviceName) && device.getType() == 2) {
                        boolean isProtocolDevice = false;
                        // The loop runs over the whole list without breaking; it only needs to
                        // know whether any entry already has this address, so each address is
                        // added once.
                        for (int i = 0; i < BluetoothDeviceManager.getConnectedDevices().size(); i++) {
                            //判断设备是否重复
                            String macAddr = device.getAddress();
                            if (macAddr != null && macAddr.equals(((ConnectedBluetooth) BluetoothDeviceManager.getConnectedDevices().get(i)).address)) {
                                isProtocolDevice = true;
                            }
                        }
                        if (!isProtocolDevice) {
                            BluetoothDeviceManager.getConnectedDevices().add(new ConnectedBluetooth("BLE", device.getName(), device.getAddress(), true, true));
                        }
                    }
                }
            }
        }
    };

    public static final HashSet<String> foundAddresses = new HashSet<>();
    public static final HashSet<String> knownAddresses = new HashSet<>();
    /**
     * Holds the address of the last non-null active device reported by the headset proxy; when no
     * device is active the previous value is kept.
     */
    public static final AtomicReference<String> activeAddress = new AtomicReference("");
    /**
     * Set by the first startDiscovery call and not reset in this class, so later calls return at
     * once.
     */
    public static boolean discovering = false;

    /**
     * Returns early when the adapter is not available. Otherwise it makes sure discovery is
     * running, and for CONNECTED it issues three asynchronous requests whose callbacks update
     * sppDevices and knownAddresses. Any exception is only logged, which keeps the 2 s repeating
     * task alive.
     */
    public void onConnectionState(Context context, DiscoveryState state) {
        try {
            BluetoothAdapter adapter = BluetoothUtils.getAdapter(appContext);
            if (!BluetoothChecks.isAvailable(appContext, adapter)) {
                return;
            }

            // Called before the switch, so every state, not just CONNECTED, starts discovery once.
            startDiscovery();
            switch (state) {
                case CONNECTED:
                    EventBus.getRequestManager().execute(context, new ProfileDevicesRequest(2, a2dpCallback));
                    EventBus.getRequestManager().execute(context, new ProfileDevicesRequest(1, headsetCallback));
                    EventBus.getRequestManager().execute(context, new KnownDevicesRequest(knownAddressCallback));
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            LogHelper.logError(ex.getMessage());
        }
    }

    /**
     * Every construction overwrites the static appContext. It is assigned before bindHeadsetProxy,
     * which reads appContext to get the adapter.
     */
    public BluetoothDeviceManager(Context context) {
        appContext = context;
        bindHeadsetProxy(context);
    }

    /**
     * The context is used only on the first call; later callers get the existing instance and
     * their context is ignored.
     */
    public static BluetoothDeviceManager getInstance(Context context) {
        synchronized (BluetoothDeviceManager.class) {
            if (instance == null) {
                instance = new BluetoothDeviceManager(context);
            }
            return instance;
        }
    }

    public static final HashSet<BudsAdvData> buds = new HashSet<>();

    public static void probe(BluetoothDevice device) {
        probeDevice(device);
    }

	// 读取GATT特性，根据Characteristic数量识别设备
    public static final UUID uuidSecondary = UUID.fromString("00001101-d102-11e1-9b23-00025b00a5a5");
    /**
     * Service UUID searched for during probing; the other three UUIDs are the characteristics
     * counted inside it.
     */
    public static final UUID uuidPrimary = UUID.fromString("00001100-d102-11e1-9b23-00025b00a5a5");
    public static final UUID uuidThird = UUID.fromString("00001102-d102-11e1-9b23-00025b00a5a5");
    public static final UUID uuidFourth = UUID.fromString("00001103-d102-11e1-9b23-00025b00a5a5");

    /**
     * A null device or address does nothing. Addresses containing the fixed prefix, or names
     * containing "Quantum", are recorded at once without connecting. Any other device gets an LE
     * GATT connection, and its callbacks record it only if the primary service holds enough of the
     * counted characteristics. The lock covers just the checks and starting the connection; the
     * callbacks run later outside it. Exceptions are swallowed.
     */
    public static void probeDevice(BluetoothDevice device) {
        try {
            synchronized (lock) {
                if (device == null) {
                    return;
                }
                String deviceAddress = device.getAddress();
                if (deviceAddress == null) {
                    return;
                }
                // Upper-casing lets lower-case address strings match the prefix.
                if (deviceAddress.toUpperCase().contains("A8:99:DC")) {
                    buds.add(new BudsAdvData(device.getName(), device.getAddress(), 1));
                    return;
                }
                String name = device.getName();
                if (name != null && name.contains("Quantum")) {
                    buds.add(new BudsAdvData(device.getName(), device.getAddress(), 1));
                    return;
                }

                // autoConnect false makes a direct connection attempt, and TRANSPORT_LE with
                // PHY_LE_1M forces an LE link on the 1M PHY.
                device.connectGatt(appContext, false, new BluetoothGattCallback() {
                    @Override
                    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                        super.onConnectionStateChange(gatt, status, newState);
                        // Service discovery starts only once connected, and closing on disconnect
                        // releases the GATT client.
                        if (newState == BluetoothProfile.STATE_CONNECTED && gatt != null) {
                            gatt.discoverServices();
                        } else if (newState == BluetoothProfile.STATE_DISCONNECTED && gatt != null) {
                            gatt.close();
                        }
                    }

                    @Override
                    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                        for (BluetoothGattService service : gatt.getServices()) {
                            if (uuidPrimary.equals(service.getUuid())) {
                                // The count restarts for each matching service. For example, a
                                // service with characteristics secondary, third and fourth gives 3
                                // and is recorded, while one with only secondary and third gives 2
                                // and is not. Duplicate UUIDs count again.
                                int size = 0;
                                for (BluetoothGattCharacteristic gattCharacteristic : service.getCharacteristics()) {
                                    if (uuidSecondary.equals(gattCharacteristic.getUuid()) ||
                                            uuidThird.equals(gattCharacteristic.getUuid()) ||
                                            uuidFourth.equals(gattCharacteristic.getUuid())) {
                                        size++;
                                    }
                                }
                                if (size >= 3) {
                                    buds.add(new BudsAdvData(device.getName(), device.getAddress(), 1));
                                }
                            }
                        }
                        // The connection is dropped after one discovery whether or not the device
                        // matched, so a probe holds the link only briefly.
                        gatt.disconnect();
                        gatt.close();
                    }
                }, BluetoothDevice.TRANSPORT_LE, BluetoothDevice.PHY_LE_1M);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Registers the receiver and starts adapter discovery, ignoring failures in either step; the
     * flag is set first, so a failed attempt is not retried.
     */
    public static void startDiscovery() {
        if (discovering) {
            return;
        }
        discovering = true;
        try {
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            appContext.registerReceiver(discoveryReceiver, filter);
        } catch (Exception ignored) {
        }

        try {
            BluetoothAdapter mBluetoothAdapter = BluetoothUtils.getAdapter(appContext);

            if (mBluetoothAdapter != null) {
                mBluetoothAdapter.startDiscovery();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Null and already-shut-down executors are skipped; shutdownNow also interrupts a task that is
     * running.
     */
    public static void shutdownExecutor(ScheduledExecutorService executor) {
        try {
            if (executor != null && !executor.isShutdown()) {
                executor.shutdownNow();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Stops the three repeating jobs before BLE scanning and the receiver, so no scheduled refresh
     * starts discovery again during teardown. Unregistering a receiver that was never registered
     * throws, and that is ignored.
     */
    public void destroy() {
        shutdownExecutor(connectExecutor);
        shutdownExecutor(stateExecutor);
        shutdownExecutor(activeDeviceExecutor);
        try {
            BluetoothScanManager.stop();
        } catch (Exception ignored) {
        }
        try {
            appContext.unregisterReceiver(discoveryReceiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * Profile 1 is BluetoothProfile.HEADSET. The proxy arrives asynchronously, so headsetProxy
     * stays null, and updateActiveDevice does nothing, until onServiceConnected runs.
     */
    public static void bindHeadsetProxy(Context context) {
        BluetoothUtils.getAdapter(appContext).getProfileProxy(context, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                if (proxy instanceof BluetoothHeadset) {
                    setHeadsetProxy((BluetoothHeadset) proxy);
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {
            }
        }, 1);
    }

    public void addListener(DeviceListener listener) {
        this.listeners.add(listener);
    }

    /**
     * sppDevices is not cleared here, so entries found through profile callbacks still appear
     * after a clear.
     */
    public void clearDevices() {
        synchronized (lock) {
            connectedDevices.clear();
            scanResults.clear();
        }
    }

    /**
     * Run by the 2 s task on the connect executor.
     */
    private void refreshConnections() {
        onConnectionState(appContext, DiscoveryState.CONNECTED);
    }

    /**
     * Run by the 750 ms task on the state executor.
     */
    private void refreshList() {
        notifyListeners();
    }

    /**
     * Calls getActiveDevice on the headset proxy by reflection. A null proxy or a null result
     * leaves activeAddress unchanged, and any reflection failure is swallowed.
     */
    public static void updateActiveDevice() {
        try {
            if (BluetoothDeviceManager.headsetProxy != null) {
                Method method = headsetProxy.getClass().getMethod("getActiveDevice");
                method.setAccessible(true);
                BluetoothDevice activeDevice = (BluetoothDevice) method.invoke(BluetoothDeviceManager.headsetProxy);
                if (activeDevice != null) {
                    String activeAddr = activeDevice.getAddress();
                    activeAddress.set(activeAddr);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Entries named "OWS" that are SPP-only are skipped. Others are matched to sppDevices by
     * address; a match gets the new name and a profile flag, and no match creates an "SPP" entry.
     * For example, device X first reported for type 2 gets A2DP on, and a later type 1 report
     * turns headset on for the same entry. Flags are only turned on here, and a traitType other
     * than 1 or 2 still adds or renames but sets no flag.
     */
    public final void updateSppDevices(List<DiscoveredDevice> deviceList, int traitType) {
        synchronized (lock) {
            for (DiscoveredDevice discoveredDevice : deviceList) {
                if ("OWS".equals(discoveredDevice.getName()) && discoveredDevice.isOnlySpp()) {
                    continue;
                }
                ConnectedBluetooth knownDevice = null;
                boolean found = false;
                for (ConnectedBluetooth dev : sppDevices) {
                    String deviceAddress = dev.address;
                    if (deviceAddress != null && deviceAddress.equals(discoveredDevice.getBluetoothAddress())) {
                        knownDevice = dev;
                        found = true;
                        dev.name = discoveredDevice.getName();
                        break;
                    }
                }
                boolean isA2dp = traitType == 2;
                boolean isHeadset = traitType == 1;
                if (!found) {
                    ConnectedBluetooth btDevice = new ConnectedBluetooth("SPP", discoveredDevice.getName(), discoveredDevice.getBluetoothAddress(), true, true);
                    if (isA2dp) {
                        btDevice.setA2dpOn();
                    }
                    if (isHeadset) {
                        btDevice.setHeadSetOn();
                    }

                    btDevice.matchQualcomm = discoveredDevice.isMatchQualcomm();
                    btDevice.matchZk = discoveredDevice.isMatchZk();
                    sppDevices.add(btDevice);
                } else {
                    if (isA2dp) {
                        knownDevice.setA2dpOn();
                    }
                    if (isHeadset) {
                        knownDevice.setHeadSetOn();
                    }
                }
            }
        }
    }

    /**
     * Builds a new list on each call: connected sppDevices first, then one new BLE entry with its
     * RSSI for each scan result, then connectedDevices entries the list does not already contain
     * by equals. Listeners run while the lock is held, so a slow listener stalls updateSppDevices
     * and the scan callback.
     */
    public final void notifyListeners() {
        synchronized (lock) {
            List<ConnectedBluetooth> mergedList = new ArrayList<>();
            for (ConnectedBluetooth connecteddevice : sppDevices) {
                if (connecteddevice.isConnected) {//获取当前链接设备
                    mergedList.add(connecteddevice);
                }
            }

            for (ScanResult scan : scanResults) {
                BluetoothDevice scanDevice = scan.getDevice();
                if (scanDevice != null) {
                    ConnectedBluetooth btDevice = new ConnectedBluetooth("BLE", scanDevice.getName(), scanDevice.getAddress(), true, true);
                    btDevice.rssi = scan.getRssi();//获取扫描设备信号强度
                    mergedList.add(btDevice);
                }
            }

            for (int i = 0; i < connectedDevices.size(); i++) {//把搜索到的设备加到链接列表
                ConnectedBluetooth dev = connectedDevices.get(i);
                if (!mergedList.contains(dev)) {
                    mergedList.add(dev);
                }
            }

            if (listeners != null && !listeners.isEmpty()) {
                for (DeviceListener listener : listeners) {
                    listener.onDevicesChanged(mergedList);
                }
            }
        }
    }

    /**
     * Shuts down any existing jobs first so repeated calls don't stack. The list task starts at
     * 1010 ms, after the first refresh at 10 ms, then runs every 750 ms; the active-device poll
     * runs every 1000 ms. As with any scheduleAtFixedRate task, an exception that escapes one run
     * cancels later runs. BLE scanning starts only when Defaults.defaultValues contains 2.
     */
    public void startExecutors() {
        shutdownExecutor(connectExecutor);
        shutdownExecutor(stateExecutor);
        shutdownExecutor(activeDeviceExecutor);
        connectExecutor = Executors.newSingleThreadScheduledExecutor();
        stateExecutor = Executors.newSingleThreadScheduledExecutor();
        Runnable task1 = () -> {
            this.refreshConnections();
        };
        connectExecutor.scheduleAtFixedRate(task1, 10, 2000, TimeUnit.MILLISECONDS);

        Runnable task2 = () -> {
            this.refreshList();
        };
        stateExecutor.scheduleAtFixedRate(task2, 1010, 750, TimeUnit.MILLISECONDS);
        activeDeviceExecutor = Executors.newSingleThreadScheduledExecutor();
        activeDeviceExecutor.scheduleAtFixedRate(BluetoothDeviceManager::updateActiveDevice, 10, 1000, TimeUnit.MILLISECONDS);
        if (Defaults.defaultValues.contains(2)) {
            BluetoothScanManager.start(appContext, this.scanCallback);
        }
    }

    /**
     * Static helpers that let the anonymous callbacks reach instance state; the raw List
     * parameters are not checked against their element types.
     */
    public static void setScanResults(BluetoothDeviceManager manager, List results) {
        manager.scanResults = results;
    }

    public static void updateSpp(BluetoothDeviceManager manager, List deviceList, int traitType) {
        manager.updateSppDevices(deviceList, traitType);
    }

    public static Object getLock() {
        return lock;
    }

    public static List getConnectedDevices() {
        return connectedDevices;
    }

    public static void setHeadsetProxy(BluetoothHeadset proxy) {
        headsetProxy = proxy;
    }
}
