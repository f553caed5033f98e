/*
 * Drives one BLE GATT link to a device at a given address and routes what it receives to static
 * listener slots. A connect attempt runs handleTypeChange, then connectGatt, then these callbacks
 * in order: request a 240-byte MTU, discover services, enable notifications or indications one
 * descriptor write at a time, and write an init command whose vendor 29 reply reports the link as
 * up. Incoming frames are parsed into protocol messages and dispatched by command number, most
 * payloads being decrypted first. Outgoing commands go through writeValue on the chosen write
 * characteristic. handleConnectionState publishes up or down state, loads or clears cipher data
 * and decides whether to reconnect, while connectTo swaps the static singleton and timers guard
 * the discovery, reconnect and 7-second connect phases.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.sd.quantum.ble.table.LocalCipherSeed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.litepal.LitePal;
import com.sd.quantum.ble.sm2.ByteUtil;

/**
 * Lint's MissingPermission check is off for the whole class, and none of the Bluetooth calls below
 * check runtime permissions themselves.
 */
@SuppressLint("MissingPermission")
public class BleGattClient {
    /**
     * These UUIDs are matched in onServicesDiscovered and do not always match their names:
     * secondaryServiceUuid and notifyServiceUuid are matched as characteristics under
     * primaryServiceUuid, and writeUuid is matched as a service.
     */
    public static final UUID primaryServiceUuid = UUID.fromString("00001100-d102-11e1-9b23-00025b00a5a5");
    public static final UUID writeCharacteristicUuid = UUID.fromString("00001101-d102-11e1-9b23-00025b00a5a5");
    public static final UUID secondaryServiceUuid = UUID.fromString("00001102-d102-11e1-9b23-00025b00a5a5");
    public static final UUID notifyServiceUuid = UUID.fromString("00001103-d102-11e1-9b23-00025b00a5a5");
    public static final UUID altServiceUuid = UUID.fromString("49535343-FE7D-4AE5-8FA9-9FAFD205E455");
    public static final UUID serialServiceUuid = UUID.fromString("49535343-8841-43F4-A8D4-ECBE34729BB3");
    public static final UUID notifyUuid = UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616");
    public static final UUID writeUuid = UUID.fromString("AA535343-FE7D-4AE5-8FA9-9FAFD205E455");
    public static final UUID indicateUuid = UUID.fromString("AA535343-ACA3-481C-91EC-D85E28A60318");

    /**
     * Set only by connectTo; getInstance returns null until then.
     */
    public static BleGattClient instance = null;

    /**
     * Static, so registrations outlive any one client that connectTo creates.
     */
    public static final List<GattEventListener> listeners = new ArrayList<>();

    public BluetoothGatt gatt;
    public BluetoothDevice remoteDevice;
    public Context context;

    /**
     * connecting is set on STATE_CONNECTED and cleared by resetState. connected is set by
     * handleTypeChange when an attempt starts and cleared on STATE_CONNECTED, by the 7-second
     * timeout and by resetState. While it is true it blocks new attempts, scheduleReconnect and
     * reconnectNow.
     */
    public boolean connecting = false;
    public boolean connected = false;
    /**
     * Set when the descriptor queue runs empty after a successful write, just before the init
     * command; read through isReady.
     */
    public boolean ready = false;

    /**
     * Descriptors whose first write was rejected, waiting their turn in onDescriptorWrite; cleared
     * at each service discovery.
     */
    public Queue<BluetoothGattDescriptor> descriptorQueue = new LinkedList<>();
    public HashSet<String> pendingDescriptorUuids = new HashSet<>();

    /**
     * Makes onDescriptorWrite pause 500 ms only on the first successful descriptor write of a
     * connection; resetState clears it.
     */
    public boolean descriptorsWritten = false;

    /**
     * Handle used by writeValue; null until setupCharacteristic finds writeCharacteristicUuid or
     * indicateUuid, and not cleared by resetState.
     */
    public BluetoothGattCharacteristic writeCharacteristic = null;
    public BluetoothGattCharacteristic notifyCharacteristic = null;

    /**
     * True from each scheduleConnectRetry until onServicesDiscovered; checkConnectTimeout
     * disconnects while it is still set.
     */
    public boolean discovering = false;
    /**
     * Gate for automatic reconnects in scheduleReconnect: set when isExpectedType accepts a type
     * or when the link comes up, cleared by disconnectAll.
     */
    public static boolean active = false;


    /**
     * One static slot per reply kind. A setter replaces the previous listener, and handleData
     * skips any slot that is null.
     */
    public static ResultCallback replyListenerA;
    public static ResultCallback replyListenerB;
    public static ResultCallback replyListenerC;
    public static KeyResultCallback rawDataListener;
    public static DataListener keyListener;
    public static KeyCallback seedListener;
    public static CommandPacketListener statusListener;
    public static CipherListener cipherListener;
    public static SerialCallback serialListener;
    public static DataListener extendedListener;
    public static ConfigCallback configListener;

    /**
     * Address from the latest connectTo; a disconnect of a device with exactly this address is
     * reported through notifyAddressListeners.
     */
    public static String targetAddress = "";

    /**
     * The reconnect Timer and its task, created by scheduleReconnect and cleared together by
     * cancelTimers.
     */
    public Timer reconnectTimer;
    public TimerTask reconnectTask;

    /**
     * Selects which types isExpectedType accepts: only 1 and 3 are handled, and it starts at 1.
     */
    public static int expectedType = 1;

    /**
     * Set when loadCipherSeed gets code 42 or 1; cleared by disconnectAll, resetState and
     * sendInitCommand.
     */
    public static boolean loaded = false;

    /**
     * Passed to connectGatt. Its steps chain in order: MTU request on connect, discovery after the
     * MTU is granted, descriptor writes after discovery, and the init command after the last
     * descriptor write.
     */
    public BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // Handles each notification or indication value; frames matching UpgradeManager constants
        // are diverted before normal parsing.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            byte[] data = characteristic.getValue();
            try {
                // Frames equal to finishAckCmd or chunkAckCmd, or whose copyRange(data, 0, 3)
                // slice equals progressAckCmd or progressCmd, go only to the extended listener and
                // stop here. An exception thrown while comparing is swallowed, and the frame then
                // falls through to handleData.
                if (Arrays.equals(UpgradeManager.finishAckCmd, data)
                        || Arrays.equals(UpgradeManager.progressAckCmd, ByteUtils.copyRange(data, 0, 3))
                        || Arrays.equals(UpgradeManager.progressCmd, ByteUtils.copyRange(data, 0, 3))
                        || Arrays.equals(UpgradeManager.chunkAckCmd, data)
                ) {
                    if (getExtendedListener() != null) {
                        getExtendedListener().onBytes(data);
                    }
                    return;
                }
            } catch (Exception e) {
            }
            handleData(data);
        }

        private void handleData(byte[] data) {
            new StringBuilder().append("value:").append(ByteUtil.bytes2HexString(data));
            // The method acts only when fromContent yields a DataMessage; any other message is
            // dropped with no listener call.
            ProtocolMessage msg = ProtocolMessage.fromContent(data);
            if (msg instanceof DataMessage) {
                new StringBuilder().append("command:").append(msg.getCommand());
                // Reply to the init command sent from sendInitCommand. Its payload is stored as
                // the device address, and only then is the connection reported up. Other vendor
                // 29/feature 0 commands are dropped.
                if (msg.getVendorId() == 29 && msg.getFeatureId() == 0) {
                    if (msg.getCommand() == 5) {
                        AppConfig.deviceAddress = ByteUtils.toAsciiString(((DataMessage) msg).getPayload());
                        handleConnectionState(true);
                    }
                    return;
                }
                // The branches share numbers with the outgoing codes: 0x02 with sendQueryCommand's
                // 2, 0x11 with sendPairCode's 17, 0x14 to 0x16 with sendCommand20 to 22, 0x17 with
                // sendCancelCommand's 23, 0x1D with saveCredentials' 29 and 0x1F with
                // readSerialNumber's 31. Every branch except 112 and 0x02 decrypts the payload
                // with CipherUtils.decrypt first.
                int command = msg.getCommand();
                // The mark from parseResult picks the listener: queryKey goes to listener C,
                // replyKey to listener B, and any other mark to listener A.
                if (command == 112) {
                    OperationResult result = CipherCommandBuilder.parseResult(((DataMessage) msg).getPayload());
                    if (Arrays.equals(result.getMark(), KeyConstants.queryKey)) {
                        if (getReplyListenerC() != null) {
                            getReplyListenerC().onOperationResult(result);
                        }

                    } else if (Arrays.equals(result.getMark(), KeyConstants.replyKey)) {
                        if (getReplyListenerB() != null) {
                            getReplyListenerB().onOperationResult(result);
                        }
                    } else {
                        new StringBuilder().append("文字加密返回:").append(ByteUtil.bytes2HexString(data));
                        if (getReplyListenerA() != null) {
                            getReplyListenerA().onOperationResult(result);
                        }
                    }
                } else if (command == 0X2) {
                    // A null frame from parseResponseHeader is dropped; otherwise its index and
                    // data go to rawDataListener.
                    ByteFrame byteFrame = CipherCommandBuilder.parseResponseHeader(((DataMessage) msg).getPayload());
                    if (byteFrame != null) {
                        if (getRawDataListener() != null) {
                            getRawDataListener().onKeyResult(byteFrame.index, byteFrame.data);
                        }
                    }
                } else if (command == 0X15) {
                    // The decrypted bytes are forwarded with no length check, unlike the 0x14,
                    // 0x16 and 0x11 branches.
                    byte[] decryptedData = CipherUtils.decrypt(((DataMessage) msg).getPayload());
                    if (getKeyListener() != null) {
                        getKeyListener().onBytes(decryptedData);
                    }
                } else if (command == 0X14) {
                    // This branch needs at least 2 decrypted bytes, so a 1-byte result is dropped
                    // silently.
                    byte[] decryptedData = CipherUtils.decrypt(((DataMessage) msg).getPayload());
                    if (decryptedData != null && decryptedData.length >= 2) {
                        // The result is read at offset 0 and the index is copyRange(decryptedData,
                        // 1, 2). A result of 1 gets an empty description; any other value is
                        // looked up in ErrorCodes.
                        int result = ByteUtils.readInt(decryptedData, 0);
                        byte[] index = ByteUtils.copyRange(decryptedData, 1, 2);
                        String desc = (result != 1) ? ErrorCodes.getMessageForCode(result) : "";

                        if (getStatusListener() != null) {
                            getStatusListener().onPacketReceived(result, index, desc);
                        }
                    }
                } else if (command == 0X17) {
                    // Forwarded with no length check, like 0x15.
                    byte[] decryptedData = CipherUtils.decrypt(((DataMessage) msg).getPayload());

                    if (getSeedListener() != null) {
                        getSeedListener().onBytesReceived(decryptedData);
                    }
                } else if (command == 0X16) {
                    // This branch needs at least 13 bytes: the code is read at offset 0, then the
                    // detail range starts at offset 1. A 12-byte reply is dropped silently.
                    byte[] decryptedData = CipherUtils.decrypt(((DataMessage) msg).getPayload());
                    if (decryptedData != null && decryptedData.length >= 13) {
                        int resultCode = ByteUtils.readInt(decryptedData, 0);
                        byte[] details = ByteUtils.copyRange(decryptedData, 1, 12); // 回调结果信息（12字节）

                        String msgStr = (resultCode != 1) ? ErrorCodes.getMessageForCode(resultCode) : "";

                        if (getCipherListener() != null) {
                            getCipherListener().onCipher(resultCode, details, msgStr);
                        }

                    }
                } else if (command == 0X11) {
                    // Any non-empty reply is reported: code 1 maps to AppConstants.successMessage,
                    // and other codes map to ErrorCodes text.
                    byte[] decryptedData = CipherUtils.decrypt(((DataMessage) msg).getPayload());
                    if (decryptedData != null && decryptedData.length > 0) {
                        int resultCode = ByteUtils.readInt(decryptedData, 0);
                        String msgStr = (resultCode != 1) ? ErrorCodes.getMessageForCode(resultCode) : AppConstants.successMessage;
                        if (getSerialListener() != null) {
                            getSerialListener().onSerialResult(resultCode, msgStr);
                        }
                    }
                } else {
                    // Handle command-specific cases
                    if (command == 0X1D) {
                        // 0x1D and 0x1E report only the status read at offset 0, with an empty
                        // byte array in place of data.
                        byte[] decryptedData = CipherUtils.decrypt(((DataMessage) msg).getPayload());
                        if (decryptedData != null && decryptedData.length > 0) {
                            int status = ByteUtils.readInt(decryptedData, 0);
                            if (getConfigListener() != null) {
                                getConfigListener().onChunk(command, status, new byte[0]);
                            }
                        }
                    } else if (command == 0X1E) {
                        byte[] decryptedData = CipherUtils.decrypt(((DataMessage) msg).getPayload());
                        if (decryptedData != null && decryptedData.length > 0) {
                            int status = ByteUtils.readInt(decryptedData, 0);
                            if (getConfigListener() != null) {
                                getConfigListener().onChunk(command, status, new byte[0]);
                            }
                        }
                    } else if (command == 0X1F) {
                        //读取序列号
                        byte[] decryptedData = CipherUtils.decrypt(((DataMessage) msg).getPayload());
                        new StringBuilder().append("readSerialNumber:result").append(ByteUtil.bytes2HexString(decryptedData));
                        if (decryptedData != null && decryptedData.length > 0) {
                            int status = ByteUtils.readInt(decryptedData, 0);
                            byte[] sn = new byte[0];
                            // The serial is returned only on status 1 with at least 33 bytes, via
                            // copyRange(decryptedData, 1, 32). For example, a 20-byte reply with
                            // status 1 still reaches configListener, but with an empty array.
                            if (status == 1 && decryptedData.length >= 33) {
                                sn = ByteUtils.copyRange(decryptedData, 1, 32);
                            }
                            if (getConfigListener() != null) {
                                getConfigListener().onChunk(command, status, sn);
                            }
                        }
                    }

                }
            }

        }

        // On connect it stores the new gatt and asks for a 240-byte MTU, and service discovery
        // waits for onMtuChanged. On disconnect it closes the gatt and resets all state, which
        // also reports the link down.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                cancelTimers();
                setGatt(gatt);
                // A false return means the MTU request did not start. The gatt is then closed at
                // once, but the steps below still run.
                boolean granted = gatt.requestMtu(240);
                if (!granted) {
                    gatt.close();
                }
                scheduleConnectRetry();
                // Clearing connected here undoes the early flag that handleTypeChange set, so the
                // 7-second timeout from scheduleTimeout no longer tears the link down.
                connecting = true;
                connected = false;
            } else if (newState == BluetoothProfile.STATE_CONNECTING) {

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // resetState ends in handleConnectionState(false), which notifies listeners,
                // clears device data and may schedule a reconnect.
                gatt.close();
                resetState();
                new StringBuilder().append("连接状态：" + "断开地址：").append(gatt.getDevice().getAddress());

                BluetoothDevice device = gatt.getDevice();
                // onDeviceDisconnected fires here only for the address last passed to connectTo;
                // targetAddress starts as an empty string.
                if (device != null && targetAddress != null && targetAddress.equals(device.getAddress())) {
                    notifyAddressListeners(targetAddress);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTING) { //3
            } else if (newState == 5) {
                // State value 5 re-arms the same 3-second discovery check as a fresh connect.
                scheduleConnectRetry();
            }

        }

        // Drains descriptorQueue one write per successful callback, since the next queued write is
        // issued only here. A callback with a failed status leaves the queue untouched and does
        // not set ready.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (!descriptorsWritten) {
                    try {
                        // The pause blocks this callback once per connection before the next
                        // write. An interrupt ends the sleep early and restores the thread's
                        // interrupt flag.
                        Thread.sleep(500);
                    } catch (Exception e) {
                        Thread.currentThread().interrupt();
                    }
                    descriptorsWritten = true;
                }
                // With one descriptor accepted at setup and two rejected and queued, the first
                // success writes queued descriptor A and A's success writes B. B's success then
                // finds the queue empty, sets ready and sends the init command.
                if (!descriptorQueue.isEmpty()) {
                    getGatt().writeDescriptor(descriptorQueue.poll());
                } else {
                    ready = true;
                    sendInitCommand();
                }
            }
        }

        // Services are discovered only when the MTU is at least 240 and the status is
        // GATT_SUCCESS. Otherwise disconnectAll clears active before resetting, so the
        // scheduleReconnect reached through resetState does nothing.
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            // For example, a device that settles on 185 is dropped and the failure is logged.
            if (mtu < 240) {
                disconnectAll();
                LogHelper.logInfo("mtu申请失败");
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                disconnectAll();
                return;
            }
            gatt.discoverServices();

        }

        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyUpdate(gatt, txPhy, rxPhy, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // Clearing discovering disarms the pending 3-second check, and the descriptor
            // bookkeeping is emptied before setupCharacteristic refills it.
            discovering = false;
            descriptorQueue.clear();
            pendingDescriptorUuids.clear();
            Collections.synchronizedCollection(descriptorQueue);

            // Three service UUIDs are recognised, each with its own characteristic filter.
            // Characteristics under any other service, or outside the filter, are left alone.
            List<BluetoothGattService> services = gatt.getServices();
            for (BluetoothGattService service : services) {
                if (getPrimaryServiceUuid().equals(service.getUuid())) {
                    List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                    for (BluetoothGattCharacteristic characteristic : characteristics) {
                        if (!getWriteCharacteristicUuid().equals(characteristic.getUuid()) && !getSecondaryServiceUuid().equals(characteristic.getUuid()) && !getNotifyServiceUuid().equals(characteristic.getUuid())) {
                            continue;
                        }
                        setupCharacteristic(gatt, service, characteristic);
                    }
                } else if (getAltServiceUuid().equals(service.getUuid())) {
                    List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                    for (BluetoothGattCharacteristic characteristic : characteristics) {
                        if (!getSerialServiceUuid().equals(characteristic.getUuid()) && !getNotifyUuid().equals(characteristic.getUuid())) {
                            continue;
                        }
                        setupCharacteristic(gatt, service, characteristic);
                    }
                } else if (getWriteUuid().equals(service.getUuid())) {
                    List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                    for (BluetoothGattCharacteristic characteristic : characteristics) {
                        if (getIndicateUuid().equals(characteristic.getUuid())) {
                            setupCharacteristic(gatt, service, characteristic);
                        }
                    }
                }
            }
        }

    };

    /**
     * Guards the check-and-claim of ConnectionStatus.state in handleTypeChange.
     */
    public final Object lock = new Object();
    /**
     * Runs the 7-second timeout from scheduleTimeout; timeoutTaskId keeps its id so
     * handleConnectionState can cancel it under stateLock.
     */
    public final TaskScheduler taskScheduler = new TaskScheduler();
    public Runnable timeoutRunnable = null;
    public final Object stateLock = new Object();
    public long timeoutTaskId = 0L;
    /**
     * True from the start of loadCipherSeed until its load callback runs; read by the 3-second
     * timeout log.
     */
    public boolean scanning = false;

    /**
     * Only stores the context and device; no connection starts until handleTypeChange.
     */
    public BleGattClient(Context context, BluetoothDevice device) {
        this.context = context;
        this.remoteDevice = device;
        descriptorsWritten = false;
    }

    public static void setReplyListenerA(ResultCallback l) {
        BleGattClient.replyListenerA = l;
    }

    public static void setReplyListenerB(ResultCallback l) {
        BleGattClient.replyListenerB = l;
    }

    public static void addListener(GattEventListener listener) {
        listeners.add(listener);
    }

    /**
     * Returns the client from the latest connectTo, or null before the first call.
     */
    public static synchronized BleGattClient getInstance() {
        return instance;
    }

    /**
     * Returns a new client in both branches; an existing instance is first torn down with
     * disconnectAll, which clears active and loaded. targetAddress is updated before
     * getRemoteDevice, which throws IllegalArgumentException for a malformed address.
     */
    public static synchronized BleGattClient connectTo(Context context, String address) {
        targetAddress = address;
        if (instance == null) {
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothDevice device = bluetoothManager.getAdapter().getRemoteDevice(address);
            instance = new BleGattClient(context, device);
        } else {
            instance.disconnectAll();
            instance = null;
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothDevice device = bluetoothManager.getAdapter().getRemoteDevice(address);
            instance = new BleGattClient(context, device);
        }
        return instance;
    }

    /**
     * Runs on its own thread started by handleTypeChange. Scanning and the device manager are
     * stopped before connecting, and DeviceState is set to CONNECTING. Any exception is swallowed,
     * leaving gatt as it was.
     */
    private void connectGatt() {
        try {
            BluetoothScanManager.stop();
            BluetoothDeviceManager.getInstance(context).destroy();
            DeviceState.state.set(DeviceState.Status.CONNECTING);
            // autoConnect false makes a direct attempt, and the LE transport and the 1M PHY mask
            // are requested explicitly.
            gatt = remoteDevice.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE, BluetoothDevice.PHY_LE_1M_MASK);
        } catch (Exception e) {

        }
    }

    /**
     * Used when Bluetooth was off. It goes through scheduleReconnect, which does nothing unless
     * active is set and connected is false.
     */
    private void retryConnect() {
        scheduleReconnect();
    }

    /**
     * Runs 1 s after the link is reported up and repeats the two stop steps that connectGatt
     * performs first.
     */
    private void prepareScan() {
        BluetoothScanManager.stop();
        BluetoothDeviceManager.getInstance(context).destroy();
    }

    /**
     * Static, so it reaches every registered listener whichever client raised the event; null
     * entries are skipped.
     */
    public static void notifyListenersStatus(boolean status) {
        for (GattEventListener listener : listeners) {
            if (listener != null) {
                listener.onConnectionChanged(status);
            }
        }
    }


    /**
     * An instance method writing a static slot, so the listener survives connectTo replacing the
     * client.
     */
    public void setConfigListener(ConfigCallback configListener) {
        BleGattClient.configListener = configListener;
    }

    public void setExtendedListener(DataListener listener) {
        BleGattClient.extendedListener = listener;
    }

    public void setSerialListener(SerialCallback listener) {
        BleGattClient.serialListener = listener;
    }

    /**
     * Fires 3 s after scheduleConnectRetry; discovering is still true if services were not
     * discovered in that time.
     */
    private void checkConnectTimeout() {
        if (discovering) {
            disconnectGatt();
        }
    }

    public void sendPairCode(int option, String pairCode) {
        // Frame payload is the option byte, then the pair code after its length byte, then the
        // pair code's 4-byte checksum. It is sent as command 17.
        byte[] seed = ChecksumUtils.encode(pairCode.getBytes());
        // getBytes uses the platform default charset for both the encoded code and its checksum.
        byte[] msg = ChecksumUtils.checksum(pairCode.getBytes());
        seed = ByteUtils.concat(new byte[]{(byte) option}, seed);
        seed = ByteUtils.concat(seed, msg);
        writeValue(CipherCommandBuilder.buildWithData(17, seed).toBytes());
    }

    public void scheduleConnectRetry() {
        // discovering is set before scheduling so that the delayed check sees this attempt as
        // still in discovery.
        discovering = true;
        Scheduler.scheduleDelayed(3000, () -> checkConnectTimeout());
    }

    /**
     * Called for each matching characteristic during discovery. It switches on local
     * notifications, records the write and notify handles, then gives each descriptor an enable
     * value and writes it at once through the gatt field rather than the gatt parameter.
     */
    public void setupCharacteristic(BluetoothGatt gatt, BluetoothGattService service, BluetoothGattCharacteristic characteristic) {
        gatt.setCharacteristicNotification(characteristic, true);
        List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();

        // writeCharacteristicUuid and indicateUuid both set the write handle, and whichever is set
        // up last is the one writeValue uses.
        if (writeCharacteristicUuid.equals(characteristic.getUuid())) {
            writeCharacteristic = characteristic;
        }
        // notifyCharacteristic is the target of writeNotifyValue.
        if (serialServiceUuid.equals(characteristic.getUuid())) {
            notifyCharacteristic = characteristic;
        }


        if (indicateUuid.equals(characteristic.getUuid())) {
            writeCharacteristic = characteristic;
        }


        // Every descriptor of the characteristic is written, not only the configuration one. A
        // characteristic with neither NOTIFY nor INDICATE keeps the descriptor's current value,
        // but the descriptor is still written.
        for (BluetoothGattDescriptor descriptor : descriptors) {
            boolean notifyEnabled = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
            boolean indicateEnabled = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;

            if (notifyEnabled) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            // The indication value is set after the notify value, so a characteristic with both
            // properties ends up with the indication value.
            if (indicateEnabled) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            }

            // 写入失败的描述符排队，待上一个写入完成后再写
            boolean writeSuccess = this.gatt.writeDescriptor(descriptor);
            // A rejected write is queued for onDescriptorWrite to retry, and an accepted one is
            // recorded by its UUID string.
            if (!writeSuccess) {
                descriptorQueue.offer(descriptor);
            } else {
                pendingDescriptorUuids.add(descriptor.getUuid().toString());
            }
        }
    }

    /**
     * Cancels and nulls both the timer and its task; a second call finds them null and does
     * nothing.
     */
    public final void cancelTimers() {
        if (reconnectTimer != null) {
            reconnectTimer.cancel();
            reconnectTimer = null;
        }
        if (reconnectTask != null) {
            reconnectTask.cancel();
            reconnectTask = null;
        }
    }

    // --------------------------------------------------------
// 设备类型处理（连接设备）
// --------------------------------------------------------
    public void handleTypeChange(int type) {

        // isExpectedType may set active as a side effect. With expectedType 1, type 1 or 2 passes;
        // with expectedType 3, type 2 is rejected here and only logged.
        if (!isExpectedType(type)) {
            LogHelper.logWarn("当前值：" + type + "期望值：" + expectedType + " 不匹配");
            return;
        }

        if (BluetoothState.isBluetoothEnabled(context)) {
            synchronized (lock) {
                // ConnectionStatus.state 0 means idle, and claiming it as 2 under lock ensures only one
                // connect attempt starts. connected is set early so repeated calls skip
                // connecting.
                if (ConnectionStatus.state == 0) {
                    ConnectionStatus.state = 2;
                    if (remoteDevice != null && !connected && !connecting) {
                        connected = true;
                        new Thread(this::connectGatt).start();
                    }
                }
            }
        } else {
            // With Bluetooth off it retries in 3 s through scheduleReconnect, which needs active
            // to be set to do anything.
            Scheduler.scheduleDelayed(3000, this::retryConnect);
        }
    }

    /**
     * active and loaded are cleared before resetState, so the scheduleReconnect that
     * handleConnectionState(false) may call returns at once, and this teardown does not bring the
     * link back by itself.
     */
    public void disconnectAll() {
        loaded = false;
        active = false;
        disconnectGatt();
        resetState();
    }

    /**
     * Disconnects and closes the link but keeps the gatt reference, so getGatt still returns the
     * closed object.
     */
    public final void disconnectGatt() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }


    /**
     * True from the last successful descriptor write until resetState.
     */
    public boolean isReady() {
        return ready;
    }

    /**
     * 判断当前 type 是否匹配期望值
     */
    public final boolean isExpectedType(int currentType) {
        // expectedType 3 accepts only 3 and sets active. expectedType 1 accepts 1, setting active,
        // and also accepts 2 without touching active; 2 is the value scheduleReconnect and
        // reconnectNow pass. Any other expectedType rejects every type.
        if (expectedType == 3) {
            if (currentType != expectedType) {
                return false;
            }
            active = true;
            return true;
        }

        if (expectedType == 1) {
            if (currentType == expectedType) {
                active = true;
                return true;
            }
            return currentType == 2;
        }

        return false;
    }

    /**
     * Started 100 ms after connect when the version check returns false. ScrambleLoader reports an
     * API code; loaded is set on 42 or 1, and any other code is only logged.
     */
    public final synchronized void loadCipherSeed() {
        scanning = true;

        ScrambleLoader.load(SettingsHelper.getUserAccount(context), new SeedLoadCallback() {
            @Override
            public void onResult(int apiCode, String data) {
                scanning = false;
                LogHelper.logInfo("BleScannerConnect加载耳机扰码：" + apiCode);


                // Code 42 triggers a resync that wipes locally stored seeds and has the cache read
                // again on success. Code 1 is a direct success. Both set loaded.
                if (apiCode == 42) {
                    // On code 42 the resync runs on its own. loaded is set and the meeting cipher
                    // sync starts at once without waiting for the sync result, and a successful
                    // sync deletes every LocalCipherSeed row through LitePal and resets
                    // SeedScrambler.
                    SeedSyncManager.sync(false, SettingsHelper.getUserAccount(context), new SyncResultCallback() {
                        @Override
                        public void onResult(boolean success, String data) {
                            if (success) {
                                LitePal.deleteAll(LocalCipherSeed.class);
                                SeedScrambler.reset();
                            }
                        }
                    });
                    MeetingCipherSync.syncMeetingCipher();
                    loaded = true;
                } else if (apiCode == 1) {
                    AppMessage.seedLoaded = true;
                    MeetingCipherSync.syncMeetingCipher();
                    loaded = true;
                } else {
                    LogHelper.logInfo("BleScannerConnect加载耳机扰码：" + apiCode);
                }
            }
        });

        // This check only logs when the load has not answered in 3 s; it does not cancel the load
        // or clear scanning.
        Scheduler.scheduleDelayed(3000, new Runnable() {
            @Override
            public void run() {
                if (scanning) {
                    LogHelper.logInfo("BleScannerConnect加载耳机扰码超时：");
                }
            }
        });
    }

    /**
     * Called with true from handleData after the init reply, and with false from resetState.
     */
    public final void handleConnectionState(boolean isConnected) {
        String bleName;
        synchronized (stateLock) {
            // Cancels the pending 7-second timeout in both directions. The device name is the
            // fixed string "1.2.1" while the link is up and empty while it is down.
            taskScheduler.cancel(timeoutTaskId);
            bleName = isConnected ? "1.2.1" : "";
        }

        AppConfig.deviceName = bleName;

        if (isConnected) {
            active = true;
        } else {
            // Going down clears the address taken from the init reply and the signature state.
            AppConfig.deviceAddress = "";
            AppSignatureChecker.verified = false;
            AppSignatureChecker.signature = "";
        }

        int ver = 100;
        if (isConnected) {
            // isNewerVersion compares the address stored from the init reply with "0.1.0". Seed
            // loading runs 100 ms later only when it returns false.
            if (!AppSignatureChecker.isNewerVersion(AppConfig.deviceAddress, "0.1.0")) {
                Scheduler.scheduleDelayed(100, this::loadCipherSeed);
            }
            Scheduler.scheduleDelayed(1000, this::prepareScan);
        } else {
            // Going down also drops the in-memory scrambler and cipher store.
            SeedScrambler.reset();
            LocalCipherStore.clear();
        }

        // Listeners hear about a connect after 600 ms and a disconnect after 100 ms, each through a
        // one-off Scheduler task.
        int delay = isConnected ? 600 : ver;
        Scheduler.scheduleDelayed(delay, () -> {
            notifyListenersStatus(isConnected);
        });

        // Going down frees ConnectionStatus for the next handleTypeChange and schedules a
        // reconnect unless the bud auto-switch setting is on, in which case pending reconnect
        // timers are cancelled instead. Coming up always cancels them.
        if (!isConnected) {
            ConnectionStatus.state = 0;
            if (!SettingsHelper.isBudAutoSwitch(context)) {
                scheduleReconnect();
            } else {
                cancelTimers();
            }
        } else {
            cancelTimers();
        }
    }

    /**
     * Tells each non-null listener which address dropped; the disconnect callback calls it only
     * for targetAddress.
     */
    public final void notifyAddressListeners(String address) {
        for (GattEventListener listener : listeners) {
            if (listener != null) {
                listener.onDeviceDisconnected(address);
            }
        }
    }

// --------------------------------------------------------
// 重置状态
// --------------------------------------------------------

    public void resetState() {
        // Clears the per-connection flags so that the next handleTypeChange can start a new
        // attempt, then reports the link down.
        if (ConnectionStatus.state == 2) {
            // handleConnectionState(false) below also sets the state to 0, whatever its value.
            ConnectionStatus.state = 0;
        }
        connecting = false;
        ready = false;
        connected = false;
        descriptorsWritten = false;
        loaded = false;
        handleConnectionState(false);
    }

// --------------------------------------------------------
// 内部命令发送（发送初始化指令）
// --------------------------------------------------------
    public final void sendInitCommand() {
        // Builds vendor 29, feature 0, command 5, the same triple handleData waits for before
        // reporting the link up. loaded is cleared so it turns true again only after
        // loadCipherSeed succeeds on this link.
        loaded = false;
        byte[] command = CommandBuilder.build(29, 0, 5).toBytes();
        writeValue(command);
    }

    /**
     * Returns false while no write characteristic has been found; otherwise it returns
     * gatt.writeCharacteristic's result, which only tells whether the write was started. Writes go
     * without response.
     */
    public boolean writeValue(byte[] data) {
        if (writeCharacteristic != null) {
            writeCharacteristic.setValue(data);
            writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

            return gatt.writeCharacteristic(writeCharacteristic);
        }
        return false;
    }

// --------------------------------------------------------
// 数据发送接口
// --------------------------------------------------------

    public void sendQueryCommand() {
        // Command 2 with the single byte 3; replies coded 0x02 go to rawDataListener.
        byte[] command = CipherCommandBuilder.buildWithData(2, new byte[]{(byte) 3}).toBytes();
        writeValue(command);
    }

    public void sendCommand22(byte[] data) {
        // Codes 22, 20 and 21 equal 0x16, 0x14 and 0x15, the branches in handleData that feed
        // cipherListener, statusListener and keyListener.
        byte[] command = CipherCommandBuilder.buildWithData(22, data).toBytes();
        writeValue(command);
    }

    public void sendCommand20(byte[] data) {
        byte[] command = CipherCommandBuilder.buildWithData(20, data).toBytes();
        writeValue(command);
    }

    public void sendCommand21(byte[] data) {
        byte[] command = CipherCommandBuilder.buildWithData(21, data).toBytes();
        writeValue(command);
    }

    public void sendCancelCommand() {
        // Code 23 equals 0x17, the branch that feeds seedListener; this command carries no
        // payload.
        byte[] command = CipherCommandBuilder.buildWithCode(23).toBytes();
        writeValue(command);
    }

    /** Writes the serial number into the earbud: the 12-byte account, the 32-byte serial (answered by 0x1D). */
    public void saveCredentials(String account, String serial) {
        // Arrays.copyOf pads or cuts the serial to exactly 32 bytes: a 3-byte serial gets 29 zero
        // bytes, and a 40-byte one loses its last 8.
        byte[] data = ByteUtils.concat(SeedScrambler.toFixed12Bytes(account), Arrays.copyOf(serial.getBytes(), 32));
        writeValue(CipherCommandBuilder.buildWithData(29, data).toBytes());
    }

    /** Asks the earbud for the serial number it holds (answered by 0x1F). */
    public void readSerialNumber() {
        writeValue(CipherCommandBuilder.buildWithCode(31).toBytes());
    }

    /**
     * Returns writeValue's result, so false also covers the case where no write characteristic
     * exists yet.
     */
    public boolean sendCommand(byte[] macAndSeed, int dstId, int hasSignal, byte[] payload) {
        byte[] command = CipherCommandBuilder.buildSimple(macAndSeed, dstId, hasSignal, payload).toBytes();
        return writeValue(command);
    }

    /**
     * Writes without response to the characteristic recorded for serialServiceUuid. Nothing is
     * sent when it is missing, and no result is returned either way.
     */
    public void writeNotifyValue(byte[] data) {
        if (notifyCharacteristic != null) {
            notifyCharacteristic.setValue(data);
            notifyCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            gatt.writeCharacteristic(notifyCharacteristic);
        }
    }


// --------------------------------------------------------
// 定时器调度方法
// --------------------------------------------------------

    public void scheduleReconnect() {
        // Does nothing while connected is set or when active is false, as after disconnectAll.
        // Otherwise it replaces any pending reconnect timer with a new one.
        if (connected) {
            return;
        }

        if (active) {
            cancelTimers();
            reconnectTimer = new Timer();
            reconnectTask = new TimerTask() {
                private void reconnect() {
                    handleTypeChange(2);

                }

                @Override
                public void run() {
                    if (getGatt() != null) {
                        getGatt().disconnect();
                        getGatt().close();
                    }
                    // Timeline: 100 ms after scheduling, the old gatt is disconnected and closed,
                    // and 200 ms after that handleTypeChange(2) starts a new attempt, about 300 ms
                    // in all.
                    Scheduler.scheduleDelayed(200, this::reconnect);
                }
            };
            reconnectTimer.schedule(reconnectTask, 100);
        }
    }

    /**
     * Starts an attempt at once instead of through the timer, then arms the 7-second timeout.
     */
    public void reconnectNow() {
        if (connected) {
            return;
        }
        cancelTimers();
        handleTypeChange(2);
        // cancelTimers nulled reconnectTimer, and handleTypeChange does not recreate it, so this
        // only schedules when a timer and task exist.
        if (reconnectTimer != null && reconnectTask != null) {
            reconnectTimer.schedule(reconnectTask, 100);
        }

        scheduleTimeout();
    }

    /**
     * Each call replaces timeoutRunnable and timeoutTaskId, so handleConnectionState cancels only
     * the latest timeout.
     */
    public final void scheduleTimeout() {
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                synchronized (stateLock) {
                    // If connected is still true after 7 s, the attempt did not reach
                    // STATE_CONNECTED or resetState, since both clear it. The link is then torn
                    // down, and disconnectAll clears active, so no automatic retry follows.
                    if (connected) {
                        connected = false;
                        disconnectAll();
                        return;
                    }
                }
            }
        };

        // 调度 7000 毫秒后执行
        timeoutTaskId = taskScheduler.schedule(timeoutRunnable, 7000);
    }


    /**
     * Like the other setters, this writes a static slot shared by every client.
     */
    public void setRawDataListener(KeyResultCallback l) {
        BleGattClient.rawDataListener = l;
    }

    public void setReplyListenerC(ResultCallback l) {
        BleGattClient.replyListenerC = l;
    }

    public void setCipherListener(CipherListener listener) {
        BleGattClient.cipherListener = listener;
    }

    public void setKeyListener(DataListener listener) {
        BleGattClient.keyListener = listener;
    }

    public void setSeedListener(KeyCallback listener) {
        BleGattClient.seedListener = listener;
    }

    public void setStatusListener(CommandPacketListener listener) {
        BleGattClient.statusListener = listener;
    }

    /**
     * getGatt and setGatt read and write the gatt field used by the callback and the reconnect
     * task.
     */
    private BluetoothGatt getGatt() {
        return gatt;
    }

    private void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    /**
     * Getters return the slots as they are, possibly null; each caller in handleData and
     * onCharacteristicChanged checks for null first.
     */
    public static SerialCallback getSerialListener() {
        return serialListener;
    }

    public static KeyResultCallback getRawDataListener() {
        return rawDataListener;
    }

    public static ResultCallback getReplyListenerC() {
        return replyListenerC;
    }

    public static CipherListener getCipherListener() {
        return cipherListener;
    }

    public static DataListener getKeyListener() {
        return keyListener;
    }

    public static KeyCallback getSeedListener() {
        return seedListener;
    }

    public static CommandPacketListener getStatusListener() {
        return statusListener;
    }

    public static ConfigCallback getConfigListener() {
        return configListener;
    }

    public static ResultCallback getReplyListenerA() {
        return replyListenerA;
    }

    public static ResultCallback getReplyListenerB() {
        return replyListenerB;
    }

    public static DataListener getExtendedListener() {
        return extendedListener;
    }

    /**
     * onServicesDiscovered matches through these getters, while setupCharacteristic reads the
     * fields directly; both hold the same constants.
     */
    public static UUID getPrimaryServiceUuid() {
        return primaryServiceUuid;
    }

    public static UUID getWriteCharacteristicUuid() {
        return writeCharacteristicUuid;
    }

    public static UUID getSecondaryServiceUuid() {
        return secondaryServiceUuid;
    }

    public static UUID getNotifyServiceUuid() {
        return notifyServiceUuid;
    }

    public static UUID getAltServiceUuid() {
        return altServiceUuid;
    }

    public static UUID getSerialServiceUuid() {
        return serialServiceUuid;
    }

    public static UUID getNotifyUuid() {
        return notifyUuid;
    }

    public static UUID getWriteUuid() {
        return writeUuid;
    }

    public static UUID getIndicateUuid() {
        return indicateUuid;
    }

}
