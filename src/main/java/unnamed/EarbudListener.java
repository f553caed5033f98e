/*
 * Callback contract for earbud updates: a changed earbud, disconnection, status with connection
 * flag and battery level, feature values and name; its event category defaults to
 * EventType.CIPHER.
 */
package unnamed;

import com.qualcomm.qti.gaiaclient.core.data.Earbud;

public interface EarbudListener extends ThreadBoundTask {
    @Override
    default EventCategory getTask ()
    {
        return EventType.CIPHER ;
    }
    void onEarbudChanged ( Earbud earbud ) ;
    void onDisconnected () ;
    void onStatusChanged ( int isConnected , int batteryLevel ) ;
    void onValueChanged ( String featureKey , String value ) ;
    void onNameChanged ( String deviceName ) ;
}
