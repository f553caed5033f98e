package unnamed;

/**
 * Receives link events and state changes. Its default category is CONNECTION. onConnectionEvent
 * gives each new state of the link, onConnectionStateChanged why a link failed or dropped.
 */
public
interface ConnectionEventListener
    extends ThreadBoundTask
{
    @Override
    default EventCategory getTask ()
    {
        return EventType.CONNECTION ;
    }

    void onConnectionEvent (
        DeviceLink connection , ConnectionState event ) ;

    void onConnectionStateChanged (
        DeviceLink connection , LinkStatus state ) ;
}
