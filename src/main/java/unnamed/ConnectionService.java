/*
 * Inserts or updates one LitePal row for each connected device, keyed by address plus link type,
 * and stamps it with the current time in milliseconds stored as text.
 */
package unnamed;

import com.sd.quantum.ble.table.LocalConnectedDevice;

import org.litepal.LitePal;

import java.util.UUID;

/**
 * Remembers the earbuds the user connected (one LocalConnectedDevice row per address and link
 * type, newest update_time first), so the app connects them again at its next start
 * (BleConnector).
 */
public class ConnectionService {

    /**
     * @param address the earbuds' address
     * @param type    "SPP" (classic GAIA) or "BLE"
     * @param name    the name they showed in the search list
     */
    public static void connect(String address, String type, String name) {
        String now = String.valueOf(System.currentTimeMillis());
        // The match is on exact text, so a different link type, or the same address in other
        // letter case, makes a separate row.
        LocalConnectedDevice device = LitePal.where("mac_address = ? and device_type = ?", address, type)
                .findFirst(LocalConnectedDevice.class);
        // A new row gets a random 32-hex-character id (a UUID with its dashes removed). Its create
        // time is kept on later saves, while name and update time are refreshed each call.
        if (device == null) {
            device = new LocalConnectedDevice()
                    .setUuid(UUID.randomUUID().toString().replaceAll("-", ""))
                    .setMac_address(address)
                    .setDevice_type(type)
                    .setCreate_time(now);
        }
        device.setDevice_name(name).setUpdate_time(now).save();
    }
}
