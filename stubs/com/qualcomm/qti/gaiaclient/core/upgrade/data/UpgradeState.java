/*
 * A small stand-in for the Qualcomm GAIA client library (com.qualcomm.qti.gaiaclient), written for
 * this project because no package registry serves that library. Only the members the app uses.
 */
package com.qualcomm.qti.gaiaclient.core.upgrade.data;

/**
 * The steps of a GAIA firmware upgrade, in the order they happen; ABORTED ends an upgrade early.
 */
public enum UpgradeState {
    /** Connecting the upgrade and agreeing where to start in the file. */
    INITIALISATION,
    /** Sending the file; the progress says how much went. */
    UPLOAD,
    /** The device checks the file it got. */
    VALIDATION,
    /** The device restarted on the new firmware and waits for the commit. */
    VERIFICATION,
    COMPLETE,
    ABORTED;

    /**
     * A readable name of the state, for the logs.
     */
    public static String parseState(UpgradeState state) {
        if (state == null) {
            return "unknown";
        }
        switch (state) {
            case INITIALISATION:
                return "starting";
            case UPLOAD:
                return "uploading";
            case VALIDATION:
                return "validating";
            case VERIFICATION:
                return "verifying";
            case COMPLETE:
                return "complete";
            default:
                return "aborted";
        }
    }
}
