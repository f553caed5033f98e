/*
 * Turns Bluetooth discovery broadcasts into calls on a DiscoveryListener. Found devices are passed
 * on only when the device extra is present and its type is classic or dual; each is wrapped as a
 * DiscoveredDevice with its name, address and the DISCOVERED state. Discovery started and finished
 * actions map straight to their callbacks. The listener must be assigned before any of these three
 * actions arrive.
 */
package com.qualcomm.qti.gaiaclient.core.bluetooth.discovery;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.util.Pair;

import com.qualcomm.qti.gaiaclient.core.utils.Logger;

import unnamed.DiscoveredDevice;
import unnamed.DiscoveryState;

/**
 * Broadcast receiver which manage the bluetooth discovery.
 *
 */
public class BluetoothDiscoveryReceiver extends BroadcastReceiver {
    /**
     * Listener upon bluetooth discovery receiver.
     *
     */
    public interface DiscoveryListener {
        /**
         * Called when a new device is discovered.
         *
         * @param device
         *            the discovered device
         */
        void onDeviceFound(DiscoveredDevice device);

        /**
         * Called when the discovery is finished.
         */
        void onDiscoveryFinished(Context context);

        /**
         * Called when the discovery is started.
         */
        void onDiscoveryStarted();
    }

    /**
     * Public and assigned by the owner; onReceive calls it without a null check.
     */
    public DiscoveryListener listener;

    @Override
    @SuppressLint("MissingPermission")
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Every broadcast is logged, including ones that are then ignored.
        Logger.log(false, "BluetoothDiscoveryReceiver", "onReceive",
                new Pair[]{new Pair<>("action", action)});
        // Broadcasts with no action or no context are dropped before any callback.
        if (action == null || context == null) {
            return;
        }
        switch (action) {
            case BluetoothDevice.ACTION_FOUND:
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Low-energy-only devices, devices of unknown type and intents without a device
                // extra are skipped.
                if (device != null
                        && (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC || device
                        .getType() == BluetoothDevice.DEVICE_TYPE_DUAL)) {
                    this.listener.onDeviceFound(new DiscoveredDevice(device.getName(), device.getAddress(),
                            DiscoveryState.DISCOVERED));
                }
                break;

            case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                this.listener.onDiscoveryFinished(context);
                break;

            case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                this.listener.onDiscoveryStarted();
                break;

            // Any other action received is ignored.
            default:
                break;
        }
    }
}
