/*
 * Writes upgrade log lines through LogHelper.logInfo with a fixed prefix, and keeps a volatile
 * process-wide upgrading flag for other code to read.
 */
package unnamed;

/**
 * The log of a firmware upgrade, and whether an upgrade is under way (the screens set the flag when
 * one starts and clear it when it ends or fails).
 */
public class UpgradeLog {

    public static volatile boolean upgrading = false;

    public static void log(String message) {
        LogHelper.logInfo("固件升级：" + message);
    }
}
