/*
 * Turns the replies of the EARBUD feature into events. Responses and notifications about the
 * primary earbud both pass through publishPosition. A device error or a send failure for that
 * command is published as a reason instead. The publisher is registered only between start and
 * stop.
 */
package unnamed;

import com.qualcomm.qti.gaiaclient.core.data.EarbudInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;

/**
 * The plugin of the EARBUD feature. Its start and stop tell the LifecycleListener subscribers that
 * the earbuds are connected and ready, or gone. Command 0 reads which earbud is the primary one
 * (payload 0 left, 1 right); notification 1 tells that the primary earbud changed, with the same
 * payload.
 */
public class EarbudPlugin extends NotificationRegistration {

    public static final int GET_PRIMARY_EARBUD = 0;

    public static final int PRIMARY_EARBUD_CHANGED = 1;

    public final EarbudDispatcher publisher = new EarbudDispatcher();

    public EarbudPlugin(Transport transport) {
        super(ChannelType.EARBUD, transport);
    }

    public void fetchInfo(EarbudInfo info) {
        // Only the earbud position is requested; any other info is ignored, and no result is ever
        // published for it.
        if (info == EarbudInfo.EARBUD_POSITION) {
            sendCommand(GET_PRIMARY_EARBUD);
        }
    }

    @Override
    public void onStarted() {
        // The publisher is registered before it sends the start and unregistered only after it
        // sends the stop, so both events go out while it is registered.
        EventBus.getPublicationManager().register(publisher);
        publisher.dispatchStart();
    }

    @Override
    public void onStopped() {
        publisher.dispatchStop();
        EventBus.getPublicationManager().unregister(publisher);
    }

    @Override
    public void onNotification(BinaryMessage notification) {
        if (notification.getCommand() == PRIMARY_EARBUD_CHANGED) {
            publishPosition(notification.getData());
        }
    }

    @Override
    public void onResponse(DataMessage response, CommandPacket sent) {
        if (response.getCommand() == GET_PRIMARY_EARBUD) {
            publishPosition(response.getData());
        }
    }

    @Override
    public void onError(ErrorPacket error, CommandPacket sent) {
        if (error.getCommand() == GET_PRIMARY_EARBUD) {
            // The device's status byte becomes the reason; an empty payload gives code -1.
            publisher.dispatchInfo(EarbudInfo.EARBUD_POSITION, Reason.valueOf(error.getStatusCode()));
        }
    }

    @Override
    public void onFailed(Packet packet, Reason reason) {
        if (packet instanceof CommandPacket && ((CommandPacket) packet).getCommand() == GET_PRIMARY_EARBUD) {
            publisher.dispatchInfo(EarbudInfo.EARBUD_POSITION, reason);
        }
    }

    private void publishPosition(byte[] data) {
        // An empty payload publishes nothing. Otherwise the first byte is read unsigned, so 0x01
        // gives RIGHT and an unknown value gives a null side.
        if (data.length > 0) {
            publisher.dispatchChanged(EarbudInfo.EARBUD_POSITION, EarSide.fromValue(data[0] & 0xFF), false);
        }
    }
}
