/*
 * Keeps one BLE GATT connection in static state shared by every caller. connect schedules a
 * delayed task that finds the device by address, opens GATT on the coded PHY and stores the
 * handle. The shared gattCallback then discovers services and enables notifications on the
 * service's write and notify characteristics. It writes their descriptors one at a time and
 * reports "connected" once the queue of refused writes is empty. Incoming notifications are parsed
 * by command byte and forwarded to the OTA message listener, and writeData sends without response.
 * A generation counter lets only the newest connect call store its handle.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

@SuppressLint("MissingPermission")
public class BleGattManager {
    // 服务 UUID
    public static final UUID SERVICE_UUID = UUID.fromString("0000FF12-0000-1000-8000-00805F9B34FB");
    // 写入特征值 UUID
    public static final UUID WRITE_UUID = UUID.fromString("0000FF15-0000-1000-8000-00805F9B34FB");
    // 通知特征值 UUID
    public static final UUID NOTIFY_UUID = UUID.fromString("0000FF14-0000-1000-8000-00805F9B34FB");

    /**
     * Handle of the current connection, set by connect's delayed task or by setGatt and closed by
     * disconnectGatt.
     */
    public static BluetoothGatt bluetoothGatt;
    /**
     * Set when the write characteristic passes through enableNotifications; writeData refuses to
     * send until both this and bluetoothGatt are set.
     */
    public static BluetoothGattCharacteristic writeCharacteristic;
    /**
     * connect sets this true when its delayed task starts, and the next connect call reads it to
     * pick the longer delay.
     */
    public static boolean isBleConnected;
    /**
     * Gates notifyConnectionState. connect clears it when an earlier attempt is marked active, so
     * disconnect reports arriving during the delay are not passed on. The delayed task sets it
     * back to true.
     */
    public static boolean canCallBack;
    // 每次调用 connect 递增，只有最新一次的延时任务会建立连接
    private static volatile int connectGeneration;
    //字节数
    public static int mtuByteCount = 4;

    public static final Queue<BluetoothGattDescriptor> queue = new LinkedList<>();
    /**
     * False until the first successful descriptor write, which then adds a one-time 700 ms pause
     * before draining the queue.
     */
    public static boolean isWriting = false;
    public static ConnectListener connectionCallback;
    public static OtaMessageListener otaMessageListener = null;

    // 连接 GATT
    public static void connect(Context context, String address, ConnectListener callback) {
        // The wait is 1500 ms when an earlier attempt is marked active and 500 ms otherwise.
        boolean connecting = isBleConnected;
        int delay = connecting ? 1500 : 500;
        // mtuRefresh is also the retry counter of the device lookup loop below, so each call
        // resets it.
        mtuRefresh = 0;
        if (connecting) {
            canCallBack = false;
        }
        // The generation is bumped under the lock before the old link is dropped. Any task
        // scheduled by an earlier call then sees a mismatch and quits. For example, after two
        // quick calls only the second task's generation is current.
        final int generation;
        synchronized (BleGattManager.class) {
            generation = ++connectGeneration;
            disconnectGatt();
        }
        Scheduler.scheduleDelayed(delay, new Runnable() {
            @Override
            public void run() {
                // A newer connect call has superseded this one, so the task touches no state.
                if (generation != connectGeneration) {
                    return;
                }
                canCallBack = true;
                setPending(false);
                connectionCallback = callback;
                isBleConnected = true;
                BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                // If the address is not known yet, a scan is started so later lookups can find it.
                // A failure to start the scan is ignored, and the retry loop still runs.
                BluetoothDevice device = DeviceFinder.find(address);
                if (device == null) {
                    try {
                        BluetoothScanManager.start(context, new DeviceScanCallback());
                    } catch (Exception e) {
                        //ignore
                    }
                }
                // 最多重试查找设备
                while (device == null && mtuRefresh <= 5) {
                    // The loop makes up to six lookups, counter 0 through 5, and sleeps 2 s after
                    // each, including the lookup that succeeds. This can hold the scheduler thread
                    // for about 12 s.
                    device = DeviceFinder.find(address);
                        try {
                            Thread.sleep(2000);
                        } catch (Exception exception) {
                            Thread.currentThread().interrupt();
                        }
                    mtuRefresh++;
                }
                // The scan is stopped whether or not it started or the device was found.
                try {
                    BluetoothScanManager.stop();
                } catch (Exception e) {
                    //ignore
                }
                // Falls back to an adapter lookup by address; getRemoteDevice throws
                // IllegalArgumentException for a malformed address.
                if (device == null) {
                    BluetoothAdapter adapter = bluetoothManager.getAdapter();
                    device = adapter.getRemoteDevice(address);
                }
                // autoConnect is false, so this is a direct attempt, and every event for the
                // connection goes to the shared gattCallback.
                BluetoothGatt gatt = device.connectGatt(context, false, gattCallback,2, BluetoothDevice.PHY_LE_CODED_MASK);
                // The generation is checked again because a newer connect may have run during the
                // lookup loop. In that case the new handle is closed instead of replacing the
                // newer one.
                synchronized (BleGattManager.class) {
                    if (generation != connectGeneration) {
                        if (gatt != null) {
                            gatt.close();
                        }
                        return;
                    }
                    bluetoothGatt = gatt;
                }
            }
        });
    }

    // GATT 回调
    public static final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // Service discovery starts as soon as the link is up; the descriptor writes that
            // follow discovery finish the setup.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                isBleConnected = false;
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A dropped handle is closed here, and the loss is reported with newState as the
                // status, subject to canCallBack.
                gatt.close();
                isBleConnected = false;
                notifyConnectionState(false, newState, "已断开");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            setPending(false);
            // Descriptors left over from an earlier session are dropped before new ones can be
            // queued.
            queue.clear();
            Collections.synchronizedCollection(queue).clear();
            // Both matching characteristics of the service go through enableNotifications; only
            // the write one is also kept as writeCharacteristic.
            for (BluetoothGattService service : gatt.getServices()) {
                if (SERVICE_UUID.equals(service.getUuid())) {
                    for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                        if (WRITE_UUID.equals(characteristic.getUuid())) {
                            enableNotifications(gatt,characteristic);
                        } else if (NOTIFY_UUID.equals(characteristic.getUuid())) {
                            enableNotifications(gatt, characteristic);
                        }
                    }
                }
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            // An MTU below 88 or a failed status ends the connection instead of continuing to
            // discovery.
            if (mtu < 88 || status != BluetoothGatt.GATT_SUCCESS) {
                gatt.disconnect();
                LogHelper.logInfo("mtu申请失败");
                return;
            }
            gatt.discoverServices();
        }

        // 收到设备通知的数据
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (characteristic != null) {
                byte[] value = characteristic.getValue();
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("value:").append(ByteUtils.toHexString(value));
                // Null or empty values are ignored. A first byte of 0 sets the header offset to 4,
                // and any other first byte sets it to 0. For example, a packet starting with 00
                // has its command at index 4 and its marker at index 6.
                if (value != null && value.length > 0) {
                    setMtuByteCount((value[0] & 0xFF) == 0 ? 4 : 0);
                    // Packets too short to hold the marker at offset + 2 are dropped; with offset
                    // 4 that is any packet of 6 bytes or fewer.
                    if (value.length <= getMtuByteCount() + 2) {
                        return;
                    }

                    // A marker of 64 or 65 takes priority: it is sent as code 1040 with the marker
                    // value, and command parsing is skipped.
                    if (value[getMtuByteCount() + 2] == 64 || value[getMtuByteCount() + 2] == 65) {
                        dispatch(1040, value[getMtuByteCount() + 2] & 0xFF);
                        return;
                    }

                    // The byte at the offset selects the parser. Values 146, 145 and 144 are
                    // forwarded using the same number as the code, and any other value is dropped
                    // without notice.
                    final int cmdCode = value[getMtuByteCount()] & 0xFF;
                    if (cmdCode == 146) {
                        dispatch(146, PacketParser.parseReply(getMtuByteCount(), value));
                    } else if (cmdCode == 145) {
                        stringBuilder = new StringBuilder();
                        stringBuilder.append("收到数据CMD_OTA_REQUEST：").append(ByteUtils.toHexString(value));
                        dispatch(145, PacketParser.parseRequest(getMtuByteCount(), value));
                    } else if (cmdCode == 144) {
                        dispatch(144, PacketParser.parseNotice(getMtuByteCount(), value));
                    }
                }
            }

        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            // Only a successful write moves setup forward; after a failed descriptor write the
            // queue is left as is and no connected report is sent.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The first success sleeps 700 ms on the callback thread before continuing.
                if (!isWriting) {
                    try {
                        Thread.sleep(700);
                    }catch (Exception e){
                        Thread.currentThread().interrupt();
                    }
                    isWriting = true;
                }
                // Each successful write sends the next queued descriptor, so the queue drains one
                // write at a time. When it is empty, the connection is reported as connected with
                // status 2.
                if (!getQueue().isEmpty()) {
                    if (null != gatt) {
                        gatt.writeDescriptor((BluetoothGattDescriptor) getQueue().poll());
                    }
                } else {
                    dispatchState(true, 2, "已连接");
                }
            }
        }
    };

    public static int mtuRefresh = 0;
    // 断开 GATT 连接
    public static void disconnectGatt() {
        // Disconnect and close run back to back, and any exception is logged instead of thrown.
        try {
        if (bluetoothGatt != null) {
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
        }
        }catch (Exception e){
            LogHelper.logError(e);
        }
    }

    /**
     * Messages are dropped when no listener is set.
     */
    public static void notifyListener(int cmd, Object data) {
        if (otaMessageListener != null) {
            otaMessageListener.onMessage(cmd, data);
        }
    }

    /**
     * Reports are dropped while canCallBack is false or no callback is registered.
     */
    public static void notifyConnectionState(boolean isConnected, int status, String msg) {
        if (canCallBack && connectionCallback != null) {
            connectionCallback.onConnectResult(isConnected, status, msg);
        }
    }

    public static void setOtaMessageListener(OtaMessageListener onListener) {
        otaMessageListener = onListener;
    }

    /**
     * Returns false when there is no stored connection or write characteristic. Otherwise it
     * returns the result of queuing the write, so true means the write was accepted, not that it
     * was delivered.
     */
    public static boolean writeData(byte[] data) {
        if (writeCharacteristic == null || bluetoothGatt == null) {
            return false;
        }

        writeCharacteristic.setValue(data);
        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        return bluetoothGatt.writeCharacteristic(writeCharacteristic);
    }

    /**
     * 开启通知
     */
    public static void enableNotifications(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Local notification delivery is turned on first, then the configuration value is written
        // to every descriptor of the characteristic.
        gatt.setCharacteristicNotification(characteristic, true);
        List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
        if (WRITE_UUID.equals(characteristic.getUuid())){
            writeCharacteristic = characteristic;
        }
        for (BluetoothGattDescriptor descriptor : descriptors) {
            // If a characteristic supports both notify and indicate, the indicate value wins
            // because it is set last.
            boolean isEnableNotification = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
            boolean isEnableIndication = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
            if (isEnableNotification) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            if (isEnableIndication) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            }
            // A refused write, for example while another GATT operation is in flight, is queued
            // for onDescriptorWrite to send later.
            boolean flagDescriptorWrite = gatt.writeDescriptor(descriptor);
            if (!flagDescriptorWrite) {
                queue.offer(descriptor);
            }
        }
    }

    public static int getMtuByteCount() {
        return mtuByteCount;
    }

    public static UUID getSERVICE_UUID() {
        return SERVICE_UUID;
    }

    public static UUID getNOTIFY_UUID() {
        return NOTIFY_UUID;
    }

    public static UUID getWRITE_UUID() {
        return WRITE_UUID;
    }

    public static boolean isWriting() {
        return isWriting;
    }

    public static BluetoothGattCallback getGattCallback() {
        return gattCallback;
    }

    /**
     * Returns the live queue itself with a raw type, so callers can change what onDescriptorWrite
     * will send.
     */
    public static Queue getQueue() {
        return queue;
    }

    public static int getMtuRefresh() {
        return mtuRefresh;
    }

    public static void dispatch(int code, Object result) {
        notifyListener(code, result);
    }

    public static void dispatchState(boolean connected, int status, String msg) {
        notifyConnectionState(connected, status, msg);
    }

    public static void setupCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        enableNotifications(gatt, characteristic);
    }

    public static void setConnectionCallback(ConnectListener connectionCallback) {
        BleGattManager.connectionCallback = connectionCallback;
    }

    public static void setGatt(BluetoothGatt gatt) {
        BleGattManager.bluetoothGatt = gatt;
    }

    public static void setConnected(boolean isConnected) {
        BleGattManager.isBleConnected = isConnected;
    }

    public static void setPending(boolean pending) {
    }

    public static void setMtuByteCount(int mtuByteCount) {
        BleGattManager.mtuByteCount = mtuByteCount;
    }

    public static void setWriting(boolean writing) {
        isWriting = writing;
    }

    /**
     * Writes the same counter that connect uses for its lookup retries.
     */
    public static void setConnectCount(int connectCount) {
        BleGattManager.mtuRefresh = connectCount;
    }
    public static void setCallbackEnabled(boolean callbackEnabled) {
        BleGattManager.canCallBack = callbackEnabled;
    }
}
