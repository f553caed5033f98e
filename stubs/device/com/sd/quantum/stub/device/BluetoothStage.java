// Stands in for the Bluetooth radio between the app and the earbud stand-in (FakeEarbud), on
// Robolectric's shadows: the bonded, connected headset on the adapter, and the RFCOMM socket whose
// streams the earbud answers.
package com.sd.quantum.stub.device;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.ParcelUuid;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowBluetoothA2dp;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothHeadset;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Robolectric hands every createRfcommSocketToServiceRecord the same socket (a static of
 * ShadowBluetoothDevice), so a watcher thread takes it over: once the app has connected it, the
 * static is reset (the next connection gets a fresh socket) and a thread of its own serves it,
 * reading the app's frames from the socket's output sink and writing the earbud's into its input
 * feeder (only that thread writes: a piped stream breaks when its writer thread ends). The link
 * ends when the app closes the socket, the earbud drops it (restart, out of range) or is
 * uninstalled. Out of range, the waiting socket is closed, so the app's connect fails.
 */
final class BluetoothStage {

    static final UUID GAIA = UUID.fromString("00001107-D102-11E1-9B23-00025B00A5A5");

    private BluetoothStage() {
    }

    static void attach(FakeEarbud bud) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        shadowAdapter.setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(bud.address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(bud.name);
        shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);
        shadowDevice.setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        shadowDevice.setUuids(new ParcelUuid[]{new ParcelUuid(GAIA),
                ParcelUuid.fromString("0000111E-0000-1000-8000-00805F9B34FB"),   // hands-free
                ParcelUuid.fromString("0000110B-0000-1000-8000-00805F9B34FB")}); // audio sink
        Set<BluetoothDevice> bonded = new HashSet<>();
        if (adapter.getBondedDevices() != null) {
            bonded.addAll(adapter.getBondedDevices());
        }
        bonded.add(device);
        shadowAdapter.setBondedDevices(bonded);

        // The earbud is the connected and active headset and audio device.
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        ((ShadowBluetoothHeadset) Shadow.extract(headset)).addConnectedDevice(device);
        ReflectionHelpers.callInstanceMethod(headset, "setActiveDevice",
                ReflectionHelpers.ClassParameter.from(BluetoothDevice.class, device));
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        ((ShadowBluetoothA2dp) Shadow.extract(a2dp)).addDevice(device, BluetoothProfile.STATE_CONNECTED);
        shadowAdapter.setProfileProxy(BluetoothProfile.HEADSET, headset);
        shadowAdapter.setProfileProxy(BluetoothProfile.A2DP, a2dp);
        shadowAdapter.setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        shadowAdapter.setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        // Its microphone and speaker are the phone's Bluetooth audio input and output (SCO).
        ShadowAudioManager audio = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(AudioManager.class));
        audio.setInputDevices(List.of(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_SCO).build()));
        audio.setOutputDevices(List.of(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_SCO).build()));

        ShadowBluetoothDevice.reset();
        CaseLink.advertise(bud, adapter);
        Thread watcher = new Thread(() -> watch(bud, device, shadowAdapter, headset, a2dp), "FakeEarbud-watcher");
        watcher.setDaemon(true);
        watcher.start();
    }

    private static void watch(FakeEarbud bud, BluetoothDevice device, ShadowBluetoothAdapter adapter,
            BluetoothHeadset headset, BluetoothA2dp a2dp) {
        try {
            while (bud.installed) {
                // Robolectric drops a profile once the app closes its proxy; on a phone the
                // earbud stays connected on it, and the next getProfileProxy finds it again.
                java.util.Map<?, ?> proxies = ReflectionHelpers.getField(adapter, "profileProxies");
                if (!proxies.containsKey(BluetoothProfile.HEADSET)) {
                    adapter.setProfileProxy(BluetoothProfile.HEADSET, headset);
                }
                if (!proxies.containsKey(BluetoothProfile.A2DP)) {
                    adapter.setProfileProxy(BluetoothProfile.A2DP, a2dp);
                }
                // The socket the app gets next.
                BluetoothSocket socket = device.createRfcommSocketToServiceRecord(GAIA);
                ShadowBluetoothSocket shadow = Shadow.extract(socket);
                Object state = ReflectionHelpers.getField(shadow, "state");
                boolean closed = "CLOSED".equals(state.toString());
                if (!bud.inRange) {
                    if (!closed) {
                        shadow.getInputStreamFeeder().close();
                        socket.close();
                    }
                } else if (closed) {
                    ShadowBluetoothDevice.reset();
                } else if (socket.isConnected()) {
                    ShadowBluetoothDevice.reset();
                    Thread link = new Thread(() -> serve(bud, socket), "FakeEarbud-link");
                    link.setDaemon(true);
                    link.start();
                }
                Thread.sleep(5);
            }
        } catch (IOException | InterruptedException e) {
            FakeEarbud.log("watcher stopped: " + e);
        }
    }

    private static void serve(FakeEarbud bud, BluetoothSocket socket) {
        ShadowBluetoothSocket shadow = Shadow.extract(socket);
        PipedInputStream fromApp = shadow.getOutputStreamSink();
        PipedOutputStream toApp = shadow.getInputStreamFeeder();
        GaiaFrames.Reader reader = new GaiaFrames.Reader();
        byte[] buffer = new byte[4096];
        bud.linkOpened();
        try {
            while (bud.installed && bud.inRange && !bud.dropLink && socket.isConnected()) {
                int count = fromApp.available() > 0 ? fromApp.read(buffer, 0, buffer.length) : 0;
                if (count > 0) {
                    // A writer waiting for room in the pipe is only woken by this (else it waits 1 s).
                    synchronized (fromApp) {
                        fromApp.notifyAll();
                    }
                }
                for (byte[] content : reader.add(buffer, Math.max(count, 0))) {
                    bud.receive(content);
                }
                bud.pump();
                boolean idle = count <= 0;
                for (byte[] content = bud.outbox.poll(); content != null; content = bud.outbox.poll()) {
                    toApp.write(GaiaFrames.encode(bud.linkVersion, content));
                    toApp.flush();
                    idle = false;
                }
                if (idle) {
                    Thread.sleep(2);
                }
            }
        } catch (IOException | InterruptedException e) {
            FakeEarbud.log("link broke: " + e);
        } finally {
            bud.linkClosed();
            try {
                toApp.close();
            } catch (IOException ignored) {
                // Nobody reads it any more.
            }
        }
    }
}
