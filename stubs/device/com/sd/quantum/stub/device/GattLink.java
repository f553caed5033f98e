// Part of the device stand-ins: one BLE GATT connection of the app to a stand-in device (the QB-200CB
// case, CaseLink; the YC26-E earbuds, FakeYc) on Robolectric's GATT shadows.
package com.sd.quantum.stub.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The device's one service: a characteristic the app writes (without response) and one the device
 * notifies, with a client configuration descriptor. The shadow hands the app's GATT operations to
 * this callback, which passes them on a moment later from the device's own thread, as a radio does;
 * what the app writes reaches receive() on that thread.
 */
abstract class GattLink extends BluetoothGattCallback {

    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    static final int INTERVAL = 30;

    final BluetoothGatt gatt;
    final BluetoothGattCallback app;
    final BluetoothGattCharacteristic notify;
    private final UUID write;
    private final ExecutorService radio;

    /** describeWrite: the written characteristic carries a client configuration descriptor too. */
    GattLink(BluetoothGatt gatt, UUID service, UUID write, UUID notify, boolean describeWrite, String name) {
        this.gatt = gatt;
        this.write = write;
        radio = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, name);
            thread.setDaemon(true);
            return thread;
        });
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        app = shadow.getGattCallback();
        BluetoothGattService gattService = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic written = new BluetoothGattCharacteristic(write,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        this.notify = new BluetoothGattCharacteristic(notify, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        if (describeWrite) {
            written.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        this.notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        gattService.addCharacteristic(written);
        gattService.addCharacteristic(this.notify);
        shadow.addDiscoverableService(gattService);
        shadow.allowCharacteristicNotification(this.notify);
        shadow.setGattCallback(this);
    }

    /** Connects from the device's side, as the radio does some time after connectGatt. */
    void open() {
        radio.execute(gatt::connect);
    }

    abstract void receive(byte[] value);

    /**
     * A notification of the device, at the link's next connection event: no radio answers the
     * app's write sooner than one connection interval (30 ms: Android's balanced
     * links use 30 to 50 ms).
     */
    void send(byte[] value) {
        try {
            Thread.sleep(INTERVAL);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        notify.setValue(value);
        app.onCharacteristicChanged(gatt, notify);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        app.onConnectionStateChange(g, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        radio.execute(() -> app.onServicesDiscovered(g, status));
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
        radio.execute(() -> app.onDescriptorWrite(g, descriptor, status));
    }

    @Override
    public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
        radio.execute(() -> app.onMtuChanged(g, mtu, status));
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
        byte[] value = characteristic.getValue();
        app.onCharacteristicWrite(g, characteristic, status);
        if (write.equals(characteristic.getUuid()) && value != null) {
            byte[] copy = value.clone();
            radio.execute(() -> receive(copy));
        }
    }
}
