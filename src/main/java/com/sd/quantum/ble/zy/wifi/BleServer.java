/*
 * Runs as an Android bound service that makes the device a BLE peripheral. On creation it gets the
 * adapter and advertiser, opens a GATT server with one service, characteristic and descriptor, and
 * starts advertising. Advertise failures go through advertiseCallback, which either falls back to
 * a smaller payload or retries after five seconds. The GATT callback tracks a single peer in
 * connectedDevice and forwards each non-empty write to the chosen characteristic as a broadcast
 * and a dispatchEvent call. The shared advertising flag, set by the start, failure, success and
 * release paths, stops a new start while one is believed active.
 */
package com.sd.quantum.ble.zy.wifi;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelUuid;

import java.util.Arrays;

import unnamed.BleUuids;
import unnamed.MessageCallback;

/**
 * The lint suppression covers every Bluetooth call in the class, so lint does not flag missing
 * permission checks anywhere here.
 */
@SuppressLint({"MissingPermission"})
public class BleServer extends Service {
    // Sent under manufacturer ID 255 by startAdvertisingWithData; with two bytes the size check
    // there gives 24 + 2 = 26, which is within 31, so it is always added.
    public static final byte[] manufacturerData = {17, 34};

    public BluetoothManager bluetoothManager;
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothLeAdvertiser advertiser;
    public BluetoothGattServer gattServer;

    // Only one peer is tracked. A connect from a different address cancels the earlier peer, and
    // the field is cleared on that peer's disconnect or in release.
    public BluetoothDevice connectedDevice;
    // Set to true as soon as a start is issued, before the callback reports. It is reset on
    // failure or release, which lets retryAdvertising and startAdvertisingWithData run again.
    public boolean advertising = false;
    public final IBinder binder = new LocalBinder();

    // Runs from the delayed task in scheduleRetry and does nothing if a start has been issued or
    // confirmed since the failure.
    private void retryAdvertising() {
        if (!this.advertising) {
            startAdvertisingWithData();
        }
    }

    public AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
        @Override // android.bluetooth.le.AdvertiseCallback
        public void onStartFailure(int errorCode) {
            // Clearing the flag first lets a later retry go ahead; case 3 sets it back.
            BleServer.this.advertising = false;
            String errorMsg = "";
            // Code 1 retries at once with the smaller payload from startAdvertisingSimple. Codes 2
            // and 4 retry after five seconds, and code 5 gives up. Any unlisted code sends the
            // broadcast with an empty message.
            switch (errorCode) {
                case 1:
                    String errorMsg2 = "广播数据过大（超过31字节）";
                    BleServer.this.startAdvertisingSimple();
                    errorMsg = errorMsg2;
                    break;
                case 2:
                    String errorMsg3 = "太多广播者，无法启动";
                    BleServer.this.scheduleRetry();
                    errorMsg = errorMsg3;
                    break;
                case 3:
                    // Already started counts as advertising, so a pending retry will not start a
                    // second advertisement.
                    BleServer.this.advertising = true;
                    errorMsg = "广播已启动";
                    break;
                case 4:
                    String errorMsg4 = "内部错误";
                    BleServer.this.scheduleRetry();
                    errorMsg = errorMsg4;
                    break;
                case 5:
                    errorMsg = "设备不支持该功能";
                    break;
            }
            // This intent has no package set, unlike the connection and data broadcasts, so it is
            // not limited to this app.
            BleServer.this.sendBroadcast(new Intent("BLE_SERVER_ADVERTISE_FAILED")
                    .putExtra("errorCode", errorCode)
                    .putExtra("errorMsg", errorMsg));
        }

        @Override // android.bluetooth.le.AdvertiseCallback
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            BleServer.this.sendBroadcast(new Intent("BLE_SERVER_ADVERTISE_STARTED"));
            BleServer.this.advertising = true;
        }
    };
    public BluetoothGattServerCallback gattServerCallback = new BluetoothGattServerCallback() {
        @Override // android.bluetooth.BluetoothGattServerCallback
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            super.onConnectionStateChange(device, status, newState);
            // 2 and 0 are the platform's connected and disconnected states; any other state is
            // ignored.
            if (newState == 2) {
                new StringBuilder().append("设备已连接: ").append(device.getAddress());
                // Only a peer with a different address is cancelled; if the same device
                // reconnects, the reference is simply replaced.
                if (!(BleServer.this.connectedDevice == null || BleServer.this.connectedDevice.getAddress().equals(device.getAddress()))) {
                    BleServer.this.gattServer.cancelConnection(BleServer.this.connectedDevice);
                }
                BleServer.this.connectedDevice = device;
                BleServer.this.sendBroadcast(new Intent("BLE_SERVER_CONNECTED").setPackage(BleServer.this.getPackageName()).putExtra("deviceAddress", device.getAddress()));
                // Event types sent from here: 1 for connect, 2 for disconnect, 3 for received
                // data.
                BleServer.dispatchEvent(1, new byte[0], null);
            } else if (newState == 0) {
                new StringBuilder().append("设备已断开连接: ").append(device.getAddress());
                // A disconnect from a device that is not the tracked one, such as a peer just
                // cancelled for a newcomer, produces no broadcast or event.
                if (BleServer.this.connectedDevice != null && BleServer.this.connectedDevice.getAddress().equals(device.getAddress())) {
                    BleServer.this.connectedDevice = null;
                    BleServer.this.sendBroadcast(new Intent("BLE_SERVER_DISCONNECTED").setPackage(BleServer.this.getPackageName()).putExtra("deviceAddress", device.getAddress()));
                    BleServer.dispatchEvent(2, new byte[0], null);
                }
            }
        }

        @Override // android.bluetooth.BluetoothGattServerCallback
        public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);
            // Writes to any other characteristic are answered with status 257, the platform's
            // generic failure.
            if (BleUuids.CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
                // A null or empty write is acknowledged as successful but is not stored or
                // forwarded.
                if (value == null || value.length <= 0) {
                    if (responseNeeded) {
                        BleServer.this.gattServer.sendResponse(device, requestId, 0, offset, null);
                        return;
                    }
                    return;
                }
                // Decodes with the platform default charset; the raw bytes are also sent as
                // rawData, so binary payloads reach receivers unchanged.
                String dataString = new String(value);
                new StringBuilder().append("收到客户端数据: ").append(dataString).append(" (原始字节长度: ").append(value.length).append(")");
                // Keeps the last written bytes on the characteristic object.
                characteristic.setValue(value);
                BleServer.dispatchEvent(3, value, dataString);
                BleServer.this.sendBroadcast(new Intent("BLE_SERVER_DATA_RECEIVED").setPackage(BleServer.this.getPackageName()).putExtra("data", dataString).putExtra("rawData", value));
                if (responseNeeded) {
                    BleServer.this.gattServer.sendResponse(device, requestId, 0, offset, null);
                    return;
                }
                return;
            }
            if (responseNeeded) {
                BleServer.this.gattServer.sendResponse(device, requestId, 257, offset, null);
            }
        }

        @Override // android.bluetooth.BluetoothGattServerCallback
        public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value);
            // Only the configured descriptor is answered. Success is returned whatever value was
            // written.
            if (BleUuids.DESCRIPTOR_UUID.equals(descriptor.getUuid())) {
                boolean notificationEnabled = Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) || Arrays.equals(value, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                if (responseNeeded) {
                    BleServer.this.gattServer.sendResponse(device, requestId, 0, offset, null);
                }
            }
        }
    };

    // Returned from onBind; it declares no members, so bound clients cannot reach the service
    // through it.
    public class LocalBinder extends Binder {
        public LocalBinder() {
        }
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        // Starting here means binding the service is enough to begin advertising; a false result
        // from start is not acted on.
        start();
    }

    @Override // android.app.Service
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    // initBluetooth must run first because it fills in the manager, adapter and advertiser that
    // the later steps use. Returns false, opening nothing, if any of these is missing or the
    // adapter is off. The name is set before advertising because the advertising data includes the
    // device name.
    public boolean start() {
        if (!initBluetooth()) {
            return false;
        }
        if (!this.bluetoothAdapter.isEnabled()) {
            return false;
        }
        this.bluetoothAdapter.setName("FunEoy");
        setupGattServer();
        startAdvertisingWithData();
        return true;
    }

    public final void setupGattServer() {
        // Closing any earlier server stops a repeated start from leaving two servers open.
        if (this.gattServer != null) {
            this.gattServer.close();
        }
        this.gattServer = this.bluetoothManager.openGattServer(this, this.gattServerCallback);
        if (this.gattServer != null) {
            BluetoothGattService service = new BluetoothGattService(BleUuids.SERVICE_UUID, 0);
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(BleUuids.CHARACTERISTIC_UUID, 30, 17);
            BluetoothGattDescriptor descriptor = new BluetoothGattDescriptor(BleUuids.DESCRIPTOR_UUID, 17);
            // The descriptor starts with the notification-enabled value before any client writes
            // to it.
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            characteristic.addDescriptor(descriptor);
            service.addCharacteristic(characteristic);
            boolean serviceAdded = this.gattServer.addService(service);
        }
    }

    public final boolean initBluetooth() {
        if (this.bluetoothManager == null) {
            // The manager is cached across calls; the adapter and advertiser are read again on
            // every call.
            this.bluetoothManager = (BluetoothManager) getSystemService("bluetooth");
            if (this.bluetoothManager == null) {
                return false;
            }
        }
        this.bluetoothAdapter = this.bluetoothManager.getAdapter();
        if (this.bluetoothAdapter == null) {
            return false;
        }
        // Without multiple-advertisement support start returns false and no GATT server is opened.
        if (!this.bluetoothAdapter.isMultipleAdvertisementSupported()) {
            return false;
        }
        this.advertiser = this.bluetoothAdapter.getBluetoothLeAdvertiser();
        return this.advertiser != null;
    }

    // Fallback after a data-too-large failure: it sends only the service UUID, with no name or
    // manufacturer data. It neither checks nor sets the flag; the callback updates it.
    public final void startAdvertisingSimple() {
        if (this.advertiser != null) {
            this.advertiser.startAdvertising(new AdvertiseSettings.Builder().setAdvertiseMode(2).setTxPowerLevel(3).setConnectable(true).build(), new AdvertiseData.Builder().addServiceUuid(new ParcelUuid(BleUuids.SERVICE_UUID)).build(), this.advertiseCallback);
        }
    }

    public final void scheduleRetry() {
        // The Handler uses the calling thread's Looper, so this must be called on a thread that
        // has one.
        new Handler().postDelayed(() -> BleServer.this.retryAdvertising(), 5000L);
    }

    public final void startAdvertisingWithData() {
        if (this.advertiser != null && !this.advertising) {
            AdvertiseSettings.Builder settingsBuilder = new AdvertiseSettings.Builder().setAdvertiseMode(2).setTxPowerLevel(3).setConnectable(true);
            AdvertiseData.Builder dataBuilder = new AdvertiseData.Builder().addServiceUuid(new ParcelUuid(BleUuids.SERVICE_UUID));
            dataBuilder.setIncludeDeviceName(true);
            // Only add manufacturer data if it fits in the 31-byte advertising payload
            if (24 + manufacturerData.length <= 31) {
                dataBuilder.addManufacturerData(255, manufacturerData);
            }
            this.advertiser.startAdvertising(settingsBuilder.build(), dataBuilder.build(), this.advertiseCallback);
            // Set without waiting for the callback; onStartFailure resets it if the start fails.
            this.advertising = true;
        }
    }

    public void release() {
        if (this.advertiser != null) {
            // Stopping requires the same callback instance that was used to start.
            this.advertiser.stopAdvertising(this.advertiseCallback);
            this.advertising = false;
        }
        if (this.gattServer != null) {
            this.gattServer.close();
            this.gattServer = null;
        }
        // Clears the peer without sending a disconnect broadcast or event.
        this.connectedDevice = null;
    }

    // Called from the GATT callback: connect and disconnect pass an empty array and null, and data
    // passes the raw bytes with their decoded string.
    public static void dispatchEvent(int eventType, byte[] rawData, Object ext) {
        deliverEvent(eventType, rawData, ext);
    }

    public static void deliverEvent(int eventType, byte[] rawData, Object ext) {
    }

    public static void setMsgCallback(MessageCallback callback) {
    }
}
