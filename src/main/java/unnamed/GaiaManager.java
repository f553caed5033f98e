/*
 * Implements Transport for the plugins. sendPacket records each CommandPacket in the shared
 * pending list and schedules its timeout on EventBus's task manager before it hands the bytes to
 * MessageTransport. Each pending entry leaves the list once: by its answer in onDataReceived, a
 * send failure, its timeout or onDisconnected. Only the path that removes it reports to the
 * plugin, so a plugin gets one outcome per command. Received packets go to the plugin found by
 * vendor and feature, together with the command they answer.
 */
package unnamed;

import android.util.Log;

import com.qualcomm.qti.gaiaclient.core.data.Reason;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes the GAIA v3 packets between the plugins and the link: each packet received goes to the
 * plugin of its vendor and feature, with the command it answers; each command sent waits for its
 * answer until the plugin's timeout, and fails with NO_RESPONSE after it.
 */
public class GaiaManager implements Transport {

    public static final String TAG = "GaiaManager";

    /** A command waiting for its answer. */
    public static final class PendingCommand {
        public final BaseCommandHandler plugin;
        public final CommandPacket packet;
        /**
         * Id returned by scheduleDelayed; it is given to the task manager's delayFor whenever the
         * command leaves the list before its timeout runs.
         */
        public long timeoutId;

        public PendingCommand(BaseCommandHandler plugin, CommandPacket packet) {
            this.plugin = plugin;
            this.packet = packet;
        }
    }

    public final MessageTransport transport;

    /** Keyed by vendor id << 16 | feature id. */
    public final Map<Integer, BaseCommandHandler> plugins = new ConcurrentHashMap<>();

    /**
     * Commands in send order. Every access synchronizes on the list itself, because sends,
     * answers, timeouts and disconnects all remove from it.
     */
    public final List<PendingCommand> pending = new ArrayList<>();

    public GaiaManager(MessageTransport transport) {
        this.transport = transport;
    }

    /**
     * E.g. vendor 0x001D and feature 0x0003 give 0x001D0003; keys stay distinct only while feature
     * ids fit in 16 bits.
     */
    public static int keyOf(int vendorId, int featureId) {
        return (vendorId << 16) | featureId;
    }

    public void addPlugin(BaseCommandHandler plugin) {
        // A second plugin with the same vendor and feature replaces the first.
        plugins.put(keyOf(plugin.getVendorId(), plugin.getFeatureId()), plugin);
    }

    public void removePlugins() {
        plugins.clear();
    }

    @Override
    public void sendPacket(BaseCommandHandler plugin, Packet packet, long timeout) {
        // When the link is down the plugin fails at once, and nothing is recorded or scheduled.
        if (!transport.isConnected()) {
            plugin.onFailed(packet, Reason.NOT_CONNECTED);
            return;
        }
        PendingCommand command = null;
        // Only CommandPackets wait for an answer; other packets are sent with no pending entry and
        // no timeout.
        if (packet instanceof CommandPacket) {
            command = new PendingCommand(plugin, (CommandPacket) packet);
            // The entry is added before sending, so an answer that arrives at once still finds it.
            synchronized (pending) {
                pending.add(command);
            }
            PendingCommand waiting = command;
            // command is assigned twice and so cannot be captured; the lambda captures the final
            // copy waiting.
            command.timeoutId = EventBus.getTaskManager().scheduleDelayed(() -> onTimeout(waiting), timeout);
        }
        PendingCommand sent = command;
        // A stopped or reset send counts as a failure; failSending ignores it when the command has
        // already been answered or has timed out.
        long id = transport.sendData(packet.toBytes(), false, new StartStopResetListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
                failSending(plugin, packet, sent);
            }

            @Override
            public void onReset() {
                failSending(plugin, packet, sent);
            }
        });
        // A negative id means the transport did not take the data, so the command is withdrawn and
        // fails at once.
        if (id < 0) {
            failSending(plugin, packet, command);
        }
    }

    private void failSending(BaseCommandHandler plugin, Packet packet, PendingCommand command) {
        // For a command, only the caller that removes the entry reports; a packet that is not a
        // command (command null) always fails here.
        if (command != null && !removePending(command)) {
            // Already answered or timed out.
            return;
        }
        plugin.onFailed(packet, Reason.SENDING_FAILED);
    }

    private boolean removePending(PendingCommand command) {
        boolean removed;
        synchronized (pending) {
            removed = pending.remove(command);
        }
        if (removed) {
            // The timeout is handed to delayFor only when this call did the removal.
            EventBus.getTaskManager().delayFor(command.timeoutId);
        }
        return removed;
    }

    private void onTimeout(PendingCommand command) {
        boolean removed;
        synchronized (pending) {
            // The removal under the lock settles the race with an answer; if the answer took the
            // entry first, the timeout reports nothing.
            removed = pending.remove(command);
        }
        if (removed) {
            command.plugin.onFailed(command.packet, Reason.NO_RESPONSE);
        }
    }

    /**
     * Called by the link for each packet received: vendor id, command word and payload.
     */
    public void onDataReceived(byte[] content) {
        // Fewer than 4 bytes cannot hold the vendor id and command word, so such data is dropped
        // silently.
        if (content == null || content.length < 4) {
            return;
        }
        ProtocolMessage packet = ProtocolMessage.fromContent(content);
        CommandPacket sent = null;
        // Only these two kinds answer a command; any other packet reaches its plugin with sent
        // null.
        if (packet instanceof DataMessage || packet instanceof ErrorPacket) {
            PendingCommand command = null;
            synchronized (pending) {
                // The oldest command of the same vendor, feature and command id.
                for (Iterator<PendingCommand> it = pending.iterator(); it.hasNext(); ) {
                    PendingCommand candidate = it.next();
                    // Equal cached hashes count as a match. Removal under the lock stops the
                    // timeout from reporting the same command as well.
                    if (candidate.packet.getCachedHash() == packet.getCachedHash()) {
                        command = candidate;
                        it.remove();
                        break;
                    }
                }
            }
            if (command != null) {
                EventBus.getTaskManager().delayFor(command.timeoutId);
                sent = command.packet;
            }
        }
        // A packet whose vendor and feature have no plugin is dropped, although its command has
        // already left the pending list.
        BaseCommandHandler plugin = plugins.get(keyOf(packet.getVendorId(), packet.getFeatureId()));
        if (plugin != null) {
            try {
                plugin.onReceived(packet, sent);
            } catch (RuntimeException e) {
                // A payload the plugin cannot read must not close the link.
                Log.w(TAG, "[onDataReceived] " + packet + ": " + e);
            }
        }
    }

    /**
     * The link closed: every command still waiting fails with NOT_CONNECTED.
     */
    public void onDisconnected() {
        List<PendingCommand> failed;
        synchronized (pending) {
            // Copied and cleared under the lock, then failed outside it, so the plugin callbacks
            // run without the lock held.
            failed = new ArrayList<>(pending);
            pending.clear();
        }
        for (PendingCommand command : failed) {
            EventBus.getTaskManager().delayFor(command.timeoutId);
            command.plugin.onFailed(command.packet, Reason.NOT_CONNECTED);
        }
    }
}
