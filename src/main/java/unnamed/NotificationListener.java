/*
 * One call per notified reading, passed whole.
 */
package unnamed;

/**
 * The contour readings the earbud notifies (EarbudController notification 0x0A).
 */
public interface NotificationListener {
    void onReading(Reading reading);
}
