/*
 * Static, volatile card state shared across threads, so a write on one thread is seen by the next
 * read on another.
 */
package unnamed;

/**
 * The card of the BLE earbuds (YC26-E): its number and whether the signed-in account bound it
 * (bound), or has just unbound it (unbound).
 */
public class BleDeviceState {

    public static volatile String deviceNumber = "";

    public static volatile boolean bound = false;

    public static volatile boolean unbound = false;
}
