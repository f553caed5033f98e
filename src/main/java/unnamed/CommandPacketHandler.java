/*
 * Routes incoming command packets by kind. Responses go to the success or failure hook according
 * to their acknowledgement status. Notifications and all other packets go to subclass hooks that
 * return whether they handled them, and anything left unhandled is answered with a
 * COMMAND_NOT_SUPPORTED acknowledgement built from the received packet. Packets that are not
 * CommandPacket instances are ignored. Requests are built from this handler's command type and a
 * serial number, then sent through the inherited sendPacket.
 */
package unnamed;

@SuppressWarnings("unused")
public abstract class CommandPacketHandler extends PacketHandler
{
    public CommandPacketHandler(int type, Connector connector)
    {
        super(type, connector);
    }

    /**
     * Reports a 30-second (30000 ms) timeout to the base handler; subclasses can override it.
     */
    @Override public long getTimeoutMillis()
    {
        return 30000L;
    }

    @Override public final void onPacketReceived(Packet received, Packet sent)
    {
        if (!(received instanceof CommandPacket))
        {
            return;
        }
        CommandPacket _Received = (CommandPacket) received;

        // The sent packet stays null when none was given or when it is not a CommandPacket, so
        // both response hooks must accept a null sent argument.
        CommandPacket _Sent = null;
        if (sent instanceof CommandPacket)
        {
            _Sent = (CommandPacket) sent;
        }

        // 如果是收到了应答包
        if (_Received.isResponse())
        {
            handleResponse(_Received, _Sent);
        }
        // 如果是收到了通告包
        else if (_Received.isNotification())
        {
            final boolean _Managed = handleUnsupportedNotification(_Received);
            if (!_Managed)
            {
                new StringBuilder()
                        .append("Notification not managed by implementation, manager sends COMMAND_NOT_SUPPORTED acknowledgement, received bytes= ")
                        .append(ByteUtils.toHexString(_Received.getData()));
                sendErrorAck(_Received, AckStatus.COMMAND_NOT_SUPPORTED);
            }
        }
        else
        {
            final boolean _Managed = handleUnmanagedPacket(_Received);
            if (!_Managed)
            {
                new StringBuilder()
                        .append("Packet has not been managed by implementation, manager sends COMMAND_NOT_SUPPORTED acknowledgement, received bytes= ")
                        .append(ByteUtils.toHexString(_Received.getData()));
                sendErrorAck(_Received, AckStatus.COMMAND_NOT_SUPPORTED);
            }
        }
    }

    /**
     * 处理一个未知的回复
     */
    public abstract boolean handleUnmanagedPacket(CommandPacket received);

    /**
     * 处理通告包，未处理时返回false
     */
    public abstract boolean handleUnsupportedNotification(CommandPacket received);

    /**
     * 在回应失败时的处理
     *
     * @param received 接收的回应
     * @param sent     发出的包
     */
    public abstract void onResponseFailure(CommandPacket received, CommandPacket sent);

    /**
     * 在回应成功时的处理
     *
     * @param received 接收的回应
     * @param sent     发出的包
     */
    public abstract void onResponseSuccess(CommandPacket received, CommandPacket sent);

    /**
     * 处理回应
     *
     * @param received 接收到的回应
     * @param sent     发出的包
     */
    public final void handleResponse(CommandPacket received, CommandPacket sent)
    {
        // Any acknowledgement other than SUCCESS, including null, is treated as a failure.
        AckStatus _Acknowledgement = received.getAcknowledgement();
        if (_Acknowledgement == AckStatus.SUCCESS)
        {
            onResponseSuccess(received, sent);
        }
        else
        {
            onResponseFailure(received, sent);
        }
    }

    public void sendErrorAck(CommandPacket received, AckStatus ack)
    {
        // The factory builds the acknowledgement from the received packet, so the reply answers
        // that specific packet.
        CommandPacket _AckPacket = CommandPacketFactory.createAck(received, ack);
        sendPacket(_AckPacket);
    }

    public void sendRequest(int serialNumber)
    {
        // The request carries the command type reported by getCommandType().
        CommandPacket _AddrPacket = CommandPacketFactory.createRequest(getCommandType(), serialNumber);
        sendPacket(_AddrPacket);
    }
}
