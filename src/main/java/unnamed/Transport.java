package unnamed;

/**
 * What a plugin sends its packets through (GaiaManager). The answer to a command, or its failure,
 * comes back to the plugin that sent it.
 */
public interface Transport {

    /**
     * @param plugin  the plugin that sends the packet and gets its answer.
     * @param packet  the packet to send.
     * @param timeout how long to wait for the answer to a command, in milliseconds.
     */
    void sendPacket(BaseCommandHandler plugin, Packet packet, long timeout);
}
