/*
 * Implements every device-listener callback with an empty body, so a subclass can override only
 * the events it needs. On its own it ignores readiness, disconnects, failures, raw data, messages,
 * serial callbacks and found devices.
 */
package unnamed;

import java.util.List;

public class DefaultListener implements BluetoothDeviceManager.DeviceListener {
    @Override
    public void onDeviceReady(QCSDKState state) {

    }

    @Override
    public void onDeviceDisconnected(QCSDKState state) {

    }

    @Override
    public void onConnectionFailed(QCSDKState state) {

    }

    @Override
    public void onDataReceived(byte[] data) {

    }

    @Override
    public void onMessageReceived(QCSDKState state, byte[] packet, String from, String to) {

    }

    @Override
    public void onDeviceSerialCallback(byte[] data) {

    }

    @Override
    public void onDeviceFound(QCSDKState state, List<DeviceInfo> devices) {

    }
}
