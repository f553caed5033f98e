/*
 * Lists the categories that publishers and subscribers match on; CIPHER carries the earbud
 * plugin's events.
 */
package unnamed;

/**
 * The event categories of the GAIA client core and of the app's own plugins.
 */
public enum EventType implements EventCategory {
    BLUETOOTH,
    CONNECTION,
    TRANSPORT_INFORMATION,
    DEVICE_INFORMATION,
    FEATURES,
    EARBUD,
    AUDIO_CURATION,
    BATTERY,
    UPGRADE,
    CIPHER,
    IM,
    ZK_BUD
}
