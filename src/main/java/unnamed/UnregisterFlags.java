/*
 * Holds one static flag for the whole process, which stays false until code sets it.
 */
package unnamed;

/**
 * Set once the account has been deleted in this process.
 */
public class UnregisterFlags {

    public static boolean unregistered = false;
}
