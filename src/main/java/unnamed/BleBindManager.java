/*
 * Unbinds the signed-in account from the current earbud card and turns the service code into 1 or
 * 0 for the listener.
 */
package unnamed;

import android.content.Context;

/**
 * Ends the signed-in account's binding of the BLE earbuds' card on the key service; the listener
 * hears 1 on success, otherwise 0 with the reason.
 */
public class BleBindManager {

    public static void unbind(Context context, ResultListener listener) {
        // Code "500" with msg "x" gives 0 and "500 : x"; code "200" gives 1 and the bare msg.
        BindApi.updateBinding(SettingsHelper.getAccountToken(context), BleDeviceState.deviceNumber, "unbind",
                (code, msg) -> listener.onResult("200".equals(code) ? 1 : 0, "200".equals(code) ? msg : code + " : " + msg));
    }
}
