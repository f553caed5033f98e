/*
 * Holds the preference key name shared by code that writes and reads the flag.
 */
package unnamed;

/**
 * Preference key (SettingsHelper) that is true while a live speech-to-text recording runs.
 */
public class RecordFlags {
    public static final String KEY = "stt_recording";
}
