/*
 * Connection parameters held in public fields that default to 0 and empty strings rather than
 * null.
 */
package com.sd.quantum.ble.modelv;

public class ConnectData {
    public int bluetoothType = 0;
    public String channelType = "";
    public String macAddress = "";

    public ConnectData() {
    }

    public ConnectData(int bluetoothType, String channelType, String macAddress) {
        this.bluetoothType = bluetoothType;
        this.channelType = channelType;
        this.macAddress = macAddress;
    }

    /**
     * Leaves channelType at its empty-string default.
     */
    public ConnectData(int bluetoothType, String macAddress) {
        this.bluetoothType = bluetoothType;
        this.macAddress = macAddress;
    }
}
