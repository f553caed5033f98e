/*
 * Callback invoked with each voice status read from the earbud.
 */
package unnamed;

/**
 * A voice status of the earbud (status types 1 and 2): the type and its value; type 2 value 1 means the secondary earbud is online.
 */
public interface VoiceStatusListener {
    void onVoiceStatus(int type, int value);
}
