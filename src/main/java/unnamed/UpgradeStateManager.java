/*
 * A process-wide singleton. setUpgrading(true) records the current device address and starts
 * listening for connection events; each disconnect then schedules a delayed reconnect to that
 * address, which is checked again before it runs. setUpgrading(false) stops listening. Only the
 * application context is kept, so the singleton holds no activity.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

/**
 * Whether the earbuds are being upgraded: set while the firmware goes to the device, cleared when
 * the upgrade completes or is given up. Meanwhile the GAIA link, which drops when the earbuds
 * restart on their new firmware, is opened again to the same earbuds, so the upgrade can go on
 * to its commit.
 */
public class UpgradeStateManager implements ConnectionEventListener {

    /** How long after the link drops it is opened again. */
    public static final int RECONNECT_DELAY = 1000;

    private static UpgradeStateManager instance;

    private final Context context;

    private volatile boolean upgrading = false;

    private volatile String address = "";

    private UpgradeStateManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UpgradeStateManager getInstance(Context context) {
        if (instance == null) {
            instance = new UpgradeStateManager(context);
        }
        return instance;
    }

    public synchronized void setUpgrading(boolean upgrading) {
        LogHelper.logInfo("升级状态：" + upgrading);
        // Repeated calls with the same value return early, so the listener is subscribed once and
        // the address is taken only when the upgrade starts.
        if (upgrading == this.upgrading) {
            return;
        }
        this.upgrading = upgrading;
        if (upgrading) {
            address = DeviceAddress.getAddress();
            EventBus.getPublicationManager().subscribe(this);
        } else {
            EventBus.getPublicationManager().unsubscribe(this);
        }
    }

    public boolean isUpgrading() {
        return upgrading;
    }

    @Override
    public void onConnectionEvent(DeviceLink connection, ConnectionState event) {
        // The address must be non-empty and DeviceAddress.active set. After RECONNECT_DELAY the
        // same conditions, plus an unconnected device, are checked again, since the state can
        // change while waiting.
        if (event == ConnectionState.DISCONNECTED && upgrading && DeviceAddress.active && !TextUtils.isEmpty(address)) {
            Scheduler.scheduleDelayed(RECONNECT_DELAY, () -> {
                if (upgrading && DeviceAddress.active && !DeviceAddress.isConnected()) {
                    LogHelper.logInfo("升级中重新连接耳机：" + address);
                    DeviceAddress.getInstance(context).start(address);
                }
            });
        }
    }

    @Override
    public void onConnectionStateChanged(DeviceLink connection, LinkStatus state) {
    }
}
