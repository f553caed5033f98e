/*
 * Keeps one running count of silent samples in static state shared by every caller. start resets
 * the count and sets the listener, and analyze is then fed each chunk in order.
 */
package unnamed;

/**
 * Watches the 16 kHz PCM sent for recognition and reports each whole second of continued silence
 * (mean absolute level below a threshold) to the listener set by start.
 */
public class SilenceDetector {

    public interface Listener {
        /**
         * @param silenceDuration seconds of silence so far
         */
        void onSilence(int silenceDuration);
    }

    public static final int SAMPLE_RATE = 16000;
    public static final int LEVEL_THRESHOLD = 500;

    public static Listener listener;
    public static long silentSamples;

    public static synchronized void start(Listener l) {
        listener = l;
        silentSamples = 0;
    }

    public static synchronized void analyze(int count, short[] samples, int byteLength) {
        long sum = 0;
        for (int i = 0; i < count; i++) {
            sum += Math.abs(samples[i]);
        }
        // For example, samples 300 and -700 sum to 1000, giving level 500, which counts as loud
        // and resets the count; an empty chunk has level 0 and counts as silence.
        long level = count == 0 ? 0 : sum / count;
        if (level >= LEVEL_THRESHOLD) {
            silentSamples = 0;
            return;
        }
        long before = silentSamples / SAMPLE_RATE;
        // Halved because each 16-bit sample takes two bytes; for example, 15,360 silent samples
        // plus a 1280-byte chunk reach 16,000, so the whole seconds go from 0 to 1 and
        // onSilence(1) fires.
        silentSamples += byteLength / 2;
        long after = silentSamples / SAMPLE_RATE;
        if (after > before && listener != null) {
            listener.onSilence((int) after);
        }
    }
}
