// Stands in for the QB-200CB charging case on its BLE link (Robolectric's GATT shadows): it
// advertises under its model name, serves the upgrade service and takes a firmware upgrade. Part of
// the earbud stand-in (FakeEarbud), whose caseVersion it replaces once it has installed a file.
package com.sd.quantum.stub.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * Service FF12: FF15 the phone writes (without response), FF14 the case notifies; both carry a
 * client configuration descriptor. Every message is a GAIA vendor packet without frame: 00 1D 42 04
 * (ZK_UPGRADE command 4) then [command][sequence][data]. The raw data id 00 1D 42 04 CC AA 55 EE 12
 * 19 E4 resets the sequence; a packet out of sequence is answered [command][seq][0x40].
 * <ul>
 * <li>91 [01]: its version, 91 [seq][01][version];
 * <li>91 [02][FF FF][last 4 bytes of the file's SHA-256]: where to start, 91 [seq][02][offset
 * LE32][block size 1024 LE16][frame 79 LE16][upgrade 1] (offset = what it holds of that file);
 * <li>A0 [offset LE32][length LE32][bytes] then 20 [bytes]... one block: 90 [seq][0] for the next
 * one, 90 [seq][FF] when what it holds has the file's SHA-256 tail (then it installs it: the
 * FW_VERSION= of the file is its new version, which the buds report), 90 [seq][2] for a short last
 * block that does not check out, 90 [seq][33] for a block at another offset.
 * </ul>
 */
final class CaseLink extends GattLink {

    static final UUID SERVICE = UUID.fromString("0000FF12-0000-1000-8000-00805F9B34FB");
    static final UUID WRITE = UUID.fromString("0000FF15-0000-1000-8000-00805F9B34FB");
    static final UUID NOTIFY = UUID.fromString("0000FF14-0000-1000-8000-00805F9B34FB");
    static final byte[] HEAD = {0x00, 0x1D, 0x42, 0x04};
    static final byte[] DATA_ID = {0x00, 0x1D, 0x42, 0x04, (byte) 0xCC, (byte) 0xAA, 0x55, (byte) 0xEE, 0x12, 0x19, (byte) 0xE4};
    static final int BLOCK = 1024;

    private final FakeEarbud bud;

    private int expected;
    private byte[] sha;
    private ByteArrayOutputStream image = new ByteArrayOutputStream();
    private ByteArrayOutputStream block;
    private int blockLength;

    /** Makes the case seen by BLE scans and answers the app's GATT connections to it. */
    static void advertise(FakeEarbud bud, BluetoothAdapter adapter) {
        BluetoothDevice device = adapter.getRemoteDevice(bud.caseAddress);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(bud.caseHardware);
        shadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
        // The app keeps the device a scan found (DeviceFinder) past the install it was made for: it
        // reaches the case of the earbuds installed now.
        shadow.setGattConnectionInterceptor(gatt -> {
            FakeEarbud now = FakeEarbud.current;
            if (now != null && now.installed && now.inRange) {
                new CaseLink(now, gatt).open();
            }
        });
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        ScanResult advertisement = new ScanResult(device, null, -50, 0);
        scanner.addScanResult(advertisement);
        // It goes on advertising: each scan running hears of it twice a second.
        Thread advertiser = new Thread(() -> {
            while (bud.installed) {
                for (ScanCallback callback : new ArrayList<>(scanner.getScanCallbacks())) {
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement);
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "FakeCase-advertiser");
        advertiser.setDaemon(true);
        advertiser.start();
    }

    private CaseLink(FakeEarbud bud, BluetoothGatt gatt) {
        super(gatt, SERVICE, WRITE, NOTIFY, true, "FakeCase-link");
        this.bud = bud;
    }

    /** What the app wrote on FF15 reaches the case here. */
    @Override
    void receive(byte[] value) {
        if (Arrays.equals(value, DATA_ID)) {
            expected = 0;
            return;
        }
        if (value.length < 6 || !Arrays.equals(Arrays.copyOf(value, 4), HEAD)) {
            FakeEarbud.log("case: ignored " + value.length + " bytes");
            return;
        }
        int command = value[4] & 0xFF, seq = value[5] & 0xFF;
        byte[] d = Arrays.copyOfRange(value, 6, value.length);
        if (seq != expected) {
            reply(command, seq, 0x40);
            return;
        }
        expected = (seq + 1) & 0xFF;
        if (command == 0x91 && d.length == 1 && d[0] == 1) {
            reply(command, seq, concat(new byte[]{1}, FakeEarbud.utf8(bud.caseVersion)));
        } else if (command == 0x91 && d.length == 7 && d[0] == 2) {
            byte[] tail = Arrays.copyOfRange(d, 3, 7);
            if (!Arrays.equals(tail, sha)) {
                sha = tail;
                image = new ByteArrayOutputStream();
            }
            block = null;
            int offset = image.size();
            reply(command, seq, new byte[]{2, (byte) offset, (byte) (offset >> 8), (byte) (offset >> 16), (byte) (offset >> 24),
                    (byte) BLOCK, (byte) (BLOCK >> 8), 79, 0, 1});
        } else if (command == 0xA0 && d.length >= 8 && sha != null) {
            if (le32(d, 0) != image.size()) {
                block = null;
                reply(0x90, seq, 33);
                return;
            }
            blockLength = le32(d, 4);
            block = new ByteArrayOutputStream();
            block.write(d, 8, d.length - 8);
            blockDone(seq);
        } else if (command == 0x20 && block != null) {
            block.write(d, 0, d.length);
            blockDone(seq);
        } else {
            FakeEarbud.log("case: command 0x" + Integer.toHexString(command) + " out of order");
        }
    }

    private void blockDone(int seq) {
        if (block.size() < blockLength) {
            return;
        }
        byte[] bytes = block.toByteArray();
        block = null;
        image.write(bytes, 0, Math.min(bytes.length, blockLength));
        byte[] file = image.toByteArray();
        byte[] digest = sha256(file);
        if (Arrays.equals(Arrays.copyOfRange(digest, 28, 32), sha)) {
            bud.caseVersion = UpgradeCommands.newVersion(file, bud.caseVersion);
            sha = null;
            image = new ByteArrayOutputStream();
            reply(0x90, seq, 0xFF);
            // The case is back with the buds: they report it (status 0x14) at once.
            bud.notifyApp(FakeEarbud.CIPHER, 0x02, CipherCommands.sm4(CipherCommands.LINK_KEY, bud.cipher.status(0x14), true));
        } else if (blockLength < BLOCK) {
            FakeEarbud.log("case: upgrade file does not check out");
            image = new ByteArrayOutputStream();
            reply(0x90, seq, 2);
        } else {
            reply(0x90, seq, 0);
        }
    }

    private void reply(int command, int seq, int result) {
        reply(command, seq, new byte[]{(byte) result});
    }

    private void reply(int command, int seq, byte[] data) {
        send(concat(concat(HEAD, new byte[]{(byte) command, (byte) seq}), data));
    }

    private static byte[] concat(byte[] a, byte[] b) {
        return CipherCommands.concat(a, b);
    }

    private static int le32(byte[] data, int at) {
        return (data[at] & 0xFF) | ((data[at + 1] & 0xFF) << 8) | ((data[at + 2] & 0xFF) << 16) | ((data[at + 3] & 0xFF) << 24);
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
