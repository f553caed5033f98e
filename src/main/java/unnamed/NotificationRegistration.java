package unnamed;

/**
 * Tracks a registration for one channel type by passing 29 and the channel's id to the base
 * handler, and holds an integer status that starts at 1. Each status change calls notifyUpdated.
 * Only the NOTIFICATION_REGISTRATION_FAILED error stops the handler and is reported as handled;
 * every other error returns false.
 */
public abstract class NotificationRegistration extends BaseCommandHandler
{
    public final ChannelType device;
    public int status = 1;

    public NotificationRegistration(ChannelType device, Transport connector)
    {
        super(29, device.getId(), connector);
        this.device = device;
    }

    public boolean handleRegistrationFailure(ErrorCode reason)
    {
        if(reason == ErrorCode.NOTIFICATION_REGISTRATION_FAILED)
        {
            stop();
            return true;
        }
        return false;
    }

    public void setStatus(int status)
    {
        this.status = status;
        notifyUpdated();
    }

    public int getStatus()
    {
        return status;
    }

    public ChannelType getDevice()
    {
        return device;
    }
}
