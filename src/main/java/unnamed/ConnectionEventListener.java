package unnamed;

/**
 * Receives link events and state changes. Its default category is CONNECTION.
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
        DeviceLink connection , ConnectionEvent event ) ;

    void onConnectionStateChanged (
        DeviceLink connection , LinkState state ) ;
}
