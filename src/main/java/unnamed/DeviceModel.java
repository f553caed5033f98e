/*
 * Reads the name of the device on the classic link.
 */
package unnamed;

import android.text.TextUtils;

/**
 * The name of the classic earbuds on the GAIA link, as the phone knows them.
 */
public class DeviceModel {

    public static String getModelName() {
        DeviceAddress address = DeviceAddress.instance;
        DeviceLink link = address == null ? null : address.link;
        // Returns "" rather than null when there is no DeviceAddress, no link or an empty name.
        return link == null || TextUtils.isEmpty(link.getName()) ? "" : link.getName();
    }
}
