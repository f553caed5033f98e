/*
 * Drives the phone's global Equalizer (audio session 0, which is created once and then reused)
 * from an array of dB values. Each phone band takes one entry of the array, the level is turned
 * into millibels and clamped to the phone's range, and then the effect is switched on.
 */
package unnamed;

import android.media.audiofx.Equalizer;

/**
 * The phone's own equalizer on its audio output (used for earbuds that do the EQ in the app): the
 * 10 band values (dB) go to the phone's bands, each taking the nearest of the 10 values.
 */
public class AudioEqualizer {

    public static Equalizer equalizer;

    public static synchronized void apply(int[] values) {
        if (values == null || values.length == 0) {
            return;
        }
        try {
            if (equalizer == null) {
                equalizer = new Equalizer(0, 0);
            }
            short bands = equalizer.getNumberOfBands();
            short[] range = equalizer.getBandLevelRange();
            for (short band = 0; band < bands; band++) {
                // Index is band * values.length / bands, capped at the last entry. For example, 5
                // phone bands and 10 values pick entries 0, 2, 4, 6 and 8; Math.max guards a zero
                // band count.
                int value = values[Math.min(values.length - 1, band * values.length / Math.max(1, bands))];
                // The dB value times 100 gives millibels (3 dB becomes 300), clamped to the
                // phone's [min, max] range.
                int level = Math.max(range[0], Math.min(range[1], value * 100));
                equalizer.setBandLevel(band, (short) level);
            }
            equalizer.setEnabled(true);
        } catch (Exception | UnsatisfiedLinkError e) {
            LogHelper.logError("AudioEqualizer:" + e);
        }
    }
}
