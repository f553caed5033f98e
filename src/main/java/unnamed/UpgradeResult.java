/*
 * Four upgrade outcomes; all() returns them in declaration order as a new array on each call.
 */
package unnamed;

public enum UpgradeResult {

    SILENT_COMMIT,

    COMPLETE,

    UPGRADE_IN_PROGRESS_WITH_DIFFERENT_ID,

    ABORTED;

    public static UpgradeResult[] all() {
        return new UpgradeResult[]{SILENT_COMMIT, COMPLETE, UPGRADE_IN_PROGRESS_WITH_DIFFERENT_ID, ABORTED};
    }
}
