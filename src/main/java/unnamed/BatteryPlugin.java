/*
 * Battery feature plugin. When started, it registers its publisher and asks which batteries exist.
 * fetchLevels asks for levels by id. onResponse decodes either answer into sets and publishes them
 * to BatteryListener. Notifications, errors and send failures are ignored.
 */
package unnamed;

import com.qualcomm.qti.gaiaclient.core.data.Reason;

import java.util.HashSet;
import java.util.Set;

/**
 * The plugin of the BATTERY feature. At start it reads the batteries the device has (command 0,
 * answer: one id per byte, see EarbudSide); command 1 reads the levels of the batteries whose ids
 * it carries (answer: an id and a level in percent for each).
 */
public class BatteryPlugin extends NotificationRegistration {

    public static final int GET_SUPPORTED_BATTERIES = 0;

    public static final int GET_BATTERY_LEVELS = 1;

    public final BatteryPublisher publisher = new BatteryPublisher();

    public BatteryPlugin(Transport transport) {
        super(ChannelType.BATTERY, transport);
    }

    public void fetchLevels(Set<EarbudSide> batteries) {
        // Ids are sent in the set's iteration order, one byte each.
        byte[] ids = new byte[batteries.size()];
        int i = 0;
        for (EarbudSide battery : batteries) {
            ids[i++] = (byte) battery.getId();
        }
        sendBytes(GET_BATTERY_LEVELS, ids);
    }

    @Override
    public void onStarted() {
        // The publisher is registered before the first command, so the first answer already has
        // somewhere to go.
        EventBus.getPublicationManager().register(publisher);
        sendCommand(GET_SUPPORTED_BATTERIES);
    }

    @Override
    public void onStopped() {
        EventBus.getPublicationManager().unregister(publisher);
    }

    @Override
    public void onNotification(BinaryMessage notification) {
    }

    @Override
    public void onResponse(DataMessage response, CommandPacket sent) {
        byte[] data = response.getData();
        if (response.getCommand() == GET_SUPPORTED_BATTERIES) {
            Set<EarbudSide> batteries = new HashSet<>();
            for (byte id : data) {
                // Bytes are read as unsigned values; ids with no matching EarbudSide are dropped.
                EarbudSide battery = EarbudSide.fromId(id & 0xFF);
                if (battery != null) {
                    batteries.add(battery);
                }
            }
            publisher.publishSupported(batteries);
        } else if (response.getCommand() == GET_BATTERY_LEVELS) {
            Set<BatteryInfo> levels = new HashSet<>();
            // Reads id and level pairs: {1, 80, 2, 75} gives two entries. A lone trailing byte is
            // skipped.
            for (int i = 0; i + 1 < data.length; i += 2) {
                EarbudSide battery = EarbudSide.fromId(data[i] & 0xFF);
                if (battery != null) {
                    // The level is an unsigned byte, 0 to 255, and is not checked against 100.
                    levels.add(new BatteryInfo(battery, data[i + 1] & 0xFF));
                }
            }
            publisher.publishLevels(levels);
        }
    }

    @Override
    public void onError(ErrorPacket error, CommandPacket sent) {
    }

    @Override
    public void onFailed(Packet packet, Reason reason) {
    }
}
