/*
 * Global mutable state with no instances. state is volatile and budGeneration atomic, so threads
 * see each other's writes, but the two are never updated together as one step.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * How the earbuds are connected, for the whole app.
 */
public final class ConnectionStatus {

    /**
     * The link in use: 0 none, 1 classic Bluetooth (GAIA over RFCOMM), 2 BLE. The search screen sets
     * it before it connects.
     */
    public static volatile int state = 0;

    /**
     * The earbud generation, set when the GAIA link knows the device's features: 2 for the buds with
     * their own upgrade feature (QB-200, ZK_UPGRADE), whose settings go through the status commands
     * of the CIPHER_DISTRIBUTE feature; 1 for the others (QB-100); 0 while unknown.
     */
    public static final AtomicInteger budGeneration = new AtomicInteger(0);

    /**
     * The private constructor blocks instances.
     */
    private ConnectionStatus() {
    }
}
