// Stands in for the YC26-E earbuds the app reaches over BLE (BleGattClient), on Robolectric's GATT
// shadows: it tells its version when the app connects and takes a firmware upgrade (the protocol of
// the app's UpgradeManager). The tests call FakeYc.install().
package com.sd.quantum.stub.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

/**
 * Service 00001100-D102-11E1-9B23-00025B00A5A5: the app writes on 00001101 (without response), the
 * earbuds notify on 00001102 (with a client configuration descriptor).
 * <ul>
 * <li>00 1D 00 05 (vendor 0x1D, feature 0, command 5): its version, 00 1D 01 05 [version];
 * <li>BA 11, BA 15 00: it gets ready for a file, AB 00 15 00;
 * <li>BA 16 / BA 17 [packet LE16][length or 80][bytes]: the file, 128 bytes a packet, in order;
 * <li>BA 18 00 [length LE32][byte sum LE32]: when what it got has that length and sum, it installs
 * it (the FW_VERSION= of the file is its new version), answers AB 00 18 and restarts (the link
 * drops); otherwise AB 01 18.
 * </ul>
 */
public final class FakeYc {

    static final UUID SERVICE = UUID.fromString("00001100-D102-11E1-9B23-00025B00A5A5");
    static final UUID WRITE = UUID.fromString("00001101-D102-11E1-9B23-00025B00A5A5");
    static final UUID NOTIFY = UUID.fromString("00001102-D102-11E1-9B23-00025B00A5A5");

    public volatile String address = "A8:99:DC:5E:00:03", version = "0.1.0";

    /** Makes the earbuds answer the app's GATT connections to their address. */
    public static FakeYc install() {
        FakeYc yc = new FakeYc();
        ShadowBluetoothDevice device = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(yc.address));
        device.setName("YC26-E");
        device.setGattConnectionInterceptor(gatt -> yc.new Link(gatt).open());
        return yc;
    }

    /** One GATT connection of the app. */
    final class Link extends GattLink {
        private ByteArrayOutputStream image;
        private int next;

        Link(BluetoothGatt gatt) {
            super(gatt, SERVICE, WRITE, NOTIFY, false, "FakeYc-link");
        }

        @Override
        void receive(byte[] v) {
            int head = v.length > 1 ? ((v[0] & 0xFF) << 8) | (v[1] & 0xFF) : -1;
            if (head == 0x001D && v.length == 4 && v[2] == 0 && v[3] == 5) {
                send(CipherCommands.concat(new byte[]{0x00, 0x1D, 0x01, 0x05}, FakeEarbud.utf8(version)));
            } else if (head == 0xBA15) {
                image = new ByteArrayOutputStream();
                next = 0;
                send(new byte[]{(byte) 0xAB, 0x00, 0x15, 0x00});
            } else if ((head == 0xBA16 || head == 0xBA17) && v.length > 5 && image != null) {
                int packet = (v[2] & 0xFF) | ((v[3] & 0xFF) << 8);
                if (packet == next++) {
                    image.write(v, 5, v.length - 5);
                } else {
                    image = null;
                }
            } else if (head == 0xBA18 && v.length == 11) {
                byte[] file = image == null ? new byte[0] : image.toByteArray();
                long sum = 0;
                for (byte b : file) {
                    sum += b & 0xFF;
                }
                image = null;
                boolean good = file.length > 0 && le32(v, 3) == file.length && le32(v, 7) == (int) sum;
                send(new byte[]{(byte) 0xAB, (byte) (good ? 0 : 1), 0x18});
                if (good) {
                    version = UpgradeCommands.newVersion(file, version);
                    // It restarts on the new firmware.
                    app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
                } else {
                    FakeEarbud.log("YC: upgrade file does not check out");
                }
            } else if (head != 0xBA11) {
                FakeEarbud.log("YC: ignored " + v.length + " bytes");
            }
        }
    }

    private static int le32(byte[] data, int at) {
        return (data[at] & 0xFF) | ((data[at + 1] & 0xFF) << 8) | ((data[at + 2] & 0xFF) << 16) | ((data[at + 3] & 0xFF) << 24);
    }
}
