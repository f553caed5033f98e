/*
 * Sets activity.listenerRegistered when built and clears it once the 0x14 case info arrives;
 * subscribing to EventBus is left to the caller. On that event deliver unsubscribes, sets the
 * screen's firmwareType from the version text and refreshes the screen.
 */
package unnamed;

import com.sd.quantum.ble.activity.V5UpgradeZBoxActivity;
import com.sd.quantum.ble.gaia.data.ZKBoxFirmware;

/**
 * Waits for the case information (ZK status 0x14) that the case upgrade screen asks the earbuds
 * for when it does not know the case yet: once it arrives (EarbudController has kept it in
 * AppConfig.boxFirmware), the screen connects to the case and the listener stops listening.
 */
public class ZkBoxDeviceListener implements BudCallback {

    public static final int BOX_INFO = 0x14;

    private final V5UpgradeZBoxActivity activity;

    public ZkBoxDeviceListener(V5UpgradeZBoxActivity activity) {
        this.activity = activity;
        activity.listenerRegistered = true;
    }

    @Override
    public void deliver(int budCode, Object budData) {
        // Other codes, or a 0x14 without a ZKBoxFirmware payload, are ignored and the listener
        // stays subscribed.
        if (budCode == BOX_INFO && budData instanceof ZKBoxFirmware) {
            EventBus.getPublicationManager().unsubscribe(this);
            activity.listenerRegistered = false;
            ZKBoxFirmware firmware = (ZKBoxFirmware) budData;
            // 6 when the version text contains "(f2hw2)", otherwise 2.
            activity.firmwareType = firmware.version.contains("(f2hw2)") ? 6 : 2;
            // The refreshes are posted to the UI thread because they update views.
            activity.runOnUiThread(() -> {
                activity.refreshVersionInfo();
                activity.refreshDevice();
            });
        }
    }
}
