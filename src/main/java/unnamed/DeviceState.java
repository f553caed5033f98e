/*
 * Holds one connection status shared by the whole process.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The earbud connection state shared across the app: set to CONNECTING when a connection is
 * started and to CONNECTED or DISCONNECTED when it ends.
 */
public class DeviceState {

    public enum Status {
        DISCONNECTED,
        CONNECTING,
        CONNECTED
    }

    /**
     * An AtomicReference, so every thread sees the latest value and a change can use
     * compareAndSet; it starts as DISCONNECTED.
     */
    public static final AtomicReference<Status> state = new AtomicReference<>(Status.DISCONNECTED);
}
